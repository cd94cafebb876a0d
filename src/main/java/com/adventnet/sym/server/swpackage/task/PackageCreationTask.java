/*
 * Creates software packages from predefined patch templates, run as a scheduled task for one or
 * more comma-separated patch ids. executeTask sets the static progress state and calls addPackage.
 * For each id, addPackage records status in PatchPkgCreationSummary and then takes one of two
 * paths: Linux ids go to DCTaskExecutor, while other ids have their installers and dependency
 * files fetched by downloadPackages, are built into a Package from joined template rows and are
 * added to the repository. Download results are kept per location or file in PkgAppDownloadStatus
 * or PkgFileDownloadStatus, so a file already on disk with a valid checksum is reused instead of
 * fetched again. The static fields are shared by every instance, so other code can poll progress
 * or request cancellation, and executeTask resets them when addPackage returns.
 */
package com.adventnet.sym.server.swpackage.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPkgAutoUpdateHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.SoftwareArguments;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Scheduler entry point. The Properties passed to executeTask must carry PATCHID as a String,
 * USER_ID and CUSTOMER_ID as Longs, and for publishing also servletRequest, mapping and
 * LOGIN_NAME. Optional keys are USERNAME, Is_fromAutoUpdate and isFromTemplates.
 */
public class PackageCreationTask implements SchedulerExecutionInterface {

	public static final String TASK_NAME = "CreatePackage"; 
	
	/**
	 * Deployment and download steps log here; auto-update status changes go to autologger below.
	 */
	Logger logger = Logger.getLogger("SWDeploymentLogger");
	Logger autologger = Logger.getLogger("SWAutoUpdateLogger");
	
	/**
	 * These fields are static, so the getters report the run in progress whichever instance
	 * executes it. executeTask's finally puts them back to idle values.
	 */
	private static boolean inProgress = false;
	private static String packageName = "";
	private static String packageID = "-1";
	private static int platform = 1;
	private static int percentage = 0;
	private static boolean isCancelled = false;
	
	/**
	 * Written to DOWNLOAD_STATUS and CREATION_STATUS of PatchPkgCreationSummary. SUCCESS is also
	 * the value alreadyDownloaded expects in a download status row.
	 */
	public static final int SUCCESS = 0;
	public static final int IN_PROGRESS = 1;
	public static final int FAILED = 2;
	
	/**
	 * Passed as "status" to addorupdateAutoEnablingSW. YETTOUPDATE shares the value 1 with
	 * IN_PROGRESS, so a creation status of 1 is either.
	 */
	public static final int UPTODATE = 0;
	public static final int YETTOUPDATE = 1;
	
	/**
	 * Compared with EPMDataProvider.getPlatformType, with OS_PLATFORM of the created SWPackage row
	 * and with PLATFORM_ID of the template.
	 */
	public static final int WINDOWS = 1;
	public static final int MAC = 2;
	public static final int LINUX = 3;
	/**
	 * INSTALL has the same value as INSTALLER (0), so passing it to getAppLocationDO selects
	 * installer locations.
	 */
	public static final int INSTALL = 0;
	public static final int UNINSTALL = 1;
	/**
	 * Selects the table set in getAppLocationDO, downloadPackages and the download-status helpers:
	 * PMPatchLocation with PkgAppDownloadStatus, or DeploymentFileDetails with
	 * PkgFileDownloadStatus.
	 */
	public static final int INSTALLER = 0;
	public static final int DEPFILE = 1;
	
	/**
	 * Returns the id currently being handled as a string, or "-1" before any run and after
	 * executeTask's cleanup.
	 */
	public static String getPackageID()
	{
		return packageID;
	}
	
	/**
	 * Only sets a flag. addPackage checks it at the start of each id, so the id already being
	 * processed finishes, and the remaining ids are skipped. executeTask clears the flag after the
	 * run.
	 */
	public static void cancel()
	{
		isCancelled = true;
	}
	
	/**
	 * Nothing in this class updates the value, so it stays at its initial 0.
	 */
	public static int getPercentage()
	{
		return percentage;
	}
	
	/**
	 * Empty before the first run and null after any run, because executeTask's finally sets it to
	 * null.
	 */
	public static String getPackageName()
	{
		return packageName;
	}
	
	public static boolean isInProgress()  {
		return inProgress;
	}
	
	public static void setInProgress(boolean value)
	{
		inProgress = value;
	}
	
	@Override
	public void executeTask(Properties prop) {
		// The flag is set before addPackage starts, so a poller sees the task as busy while the
		// delete queries of a multi-id run are still executing.
		inProgress = true;
		try {
			addPackage(prop);
		} catch (Exception ex) {
			this.logger.log(Level.WARNING, "Caught exception while executing PackageCreation task.", ex);
			return;
		}
		finally
		{
			inProgress = false;
			packageName = null;
			isCancelled = false;
			packageID = "-1";
		} 
	}

	/**
	 * Synchronized on this instance only, so two calls on the same task object run one after the
	 * other. The static progress fields are still shared with other instances.
	 */
	public synchronized void addPackage(Properties prop) {
		SWPackageUtil util = SWPackageUtil.getInstance();
		try {
			// PATCHID may hold several ids, e.g. "101,102". CUSTOMER_ID is unboxed into a long, so
			// a missing value throws here and ends the run through the catch at the bottom.
			String pkgID = (String)prop.get("PATCHID");
			Long userID = (Long) prop.get("USER_ID");
			long customer_id = (Long)prop.get("CUSTOMER_ID");
			
			/*
			 * For several package ids, clear the earlier download status rows
			 * of their installers and dependency files.
			 */
			if(pkgID.contains(","))
			{
				// INSTALL selects installer locations. Removing their status rows makes
				// alreadyDownloaded judge each file again from disk and checksum alone, rewriting
				// the row when the file is valid. A single id keeps its earlier rows.
				DataObject deleteAppLocationDO = getAppLocationDO(pkgID, INSTALL);
				Iterator iter = deleteAppLocationDO.get("PMPatchLocation", "PMLOCATIONID");
				ArrayList<Long> id = new ArrayList<Long>();
				while(iter.hasNext()) {
					id.add((Long) iter.next());
				}
				// The delete runs only when at least one location id was found.
				if(id.size() > 0) {
					Criteria deleteCriteria = new Criteria(Column.getColumn("PkgAppDownloadStatus", "APP_LOCATION_ID"), id.toArray(),QueryConstants.IN);
					DataAccess.delete(deleteCriteria);
				}
				
				// Same clean-up for dependency files, keyed by FILE_ID in PkgFileDownloadStatus.
				DataObject deleteAppLocationDODepFile = getAppLocationDO(pkgID, DEPFILE);
				Iterator iterUninst = deleteAppLocationDODepFile.get("DeploymentFileDetails", "FILE_ID");
				ArrayList<Long> idUninst = new ArrayList<Long>();
				while(iterUninst.hasNext()) {
					idUninst.add((Long) iterUninst.next());
				}
				if(idUninst.size() > 0) {
					Criteria deleteCriteria = new Criteria(Column.getColumn("PkgFileDownloadStatus", "FILE_ID"), idUninst.toArray(),QueryConstants.IN);
					DataAccess.delete(deleteCriteria);
				}
			}
			
			// Starts as WINDOWS so the package tracker is updated if the loop cancels on its first
			// id. After the loop it holds the platform of the last id handled.
			int platForm = WINDOWS;
			SWPackageHandler handler = SWPackageHandler.getInstance();
			String successKey = "dc.sd.swpackage.new_package_added_from_templates";
			String[] packID = pkgID.split(",");
			for(String pack:packID)
			{
				// The static id and name are updated before the cancel check, so for a moment
				// pollers see an id that is about to be skipped. getPackageName throws when no
				// PackageExtn row exists, which aborts every remaining id.
				packageID = pack;
				packageName = getPackageName(pack);
				if(isCancelled)
				{
					this.logger.log(Level.INFO,"Package creation has been cancelled.. Returning..");		
					break;
				}
				logger.log(Level.INFO, "++++++++++++++++++++ Add Package (Templates) :: {0} ++++++++++++++++++++++", packageName);
				
				// This local long shadows the static String packageID; below this line, packageID
				// means the parsed value.
				long packageID = Long.parseLong(pack);
				boolean isDemoMode = Boolean.parseBoolean(SyMUtil.getSyMParameter("isDemoMode"));
				// Marks both download and creation as in progress before anything is fetched, so a
				// failure later leaves a row that can be overwritten.
				updateCreationStatus(packageID, IN_PROGRESS, IN_PROGRESS, "In progress");				
				platForm = EPMDataProvider.getInstance().getPlatformType(packageID);
				// Linux ids are handed to DCTaskExecutor with their own property set. A failure
				// there is only logged, and this class leaves the creation status at IN_PROGRESS
				// for that id.
				if(platForm == LINUX)
				{
					String username  = (String)prop.get("USERNAME");
					ArrayList patchArrList = new ArrayList();
					patchArrList.add(packageID);
					Properties props = new Properties();
					props.put("operationType",3);
					props.put("downloadAgain","false");
					props.put("patches", patchArrList);
					props.put("userName", username);
					props.put("userID", userID);
					props.put("isSWTab", "true");
					props.put("customer_id", customer_id);
					DCTaskExecutor scheduler = new DCTaskExecutor();
					try
					{
					scheduler.executeNow(props);
					}
					catch(Exception ex)
					{
						this.logger.log(Level.INFO,"Exception in Linux Package Creation: ",ex);
					}
				}
				else
				{
					// Installers and dependency files are fetched separately. Each list is either
					// complete or empty, because downloadPackages discards partial results.
					this.logger.log(Level.INFO,"Downloading packages.. ");

					ArrayList<UploadedFile> fileList = downloadPackages(packageID, INSTALLER);
					ArrayList<UploadedFile> depFileList = downloadPackages(packageID, DEPFILE);
					SWPkgAutoUpdateHandler autohandler = SWPkgAutoUpdateHandler.getInstance();

					/**
					 * Find the software of this patch and whether auto update is enabled for it,
					 * so that its auto update status can be updated below.
					 */
					long latestPatchID = packageID;
					// The software and its auto-update flag are looked up for both the failure and
					// success branches below.
					Long softwareID = autohandler.getSoftwareIdForPatchId(latestPatchID);
					boolean isEnabledForUpdate = SWPkgAutoUpdateHandler.getInstance().isSWEnabledForUpdate(softwareID);
					// Fails when the installer list is empty, even if dependency files downloaded.
					// Demo mode always goes to the success branch.
					if(fileList.isEmpty() && !isDemoMode) {
						if(fileList.isEmpty())
						{
							this.logger.log(Level.WARNING, " !!!!!--  PACKAGE CREATION FAILED --!!!!!");
							updateCreationStatus(packageID, FAILED, FAILED, "Failed");
							
							if(isEnabledForUpdate){
								autologger.log(Level.INFO, "Updating the Status of the Auto update Enabled Software while package creation is failed :: "+softwareID);
								Properties autoprops = new Properties();
								// Remarks depend on whether the software already has packages.
								// With a count of 0 the creation-failed message is used; otherwise
								// the message naming the current package is used.
								int packageCount = autohandler.getPkgCountForSoftware(softwareID);
								String remarks = I18N.getMsg("dc.sd.package.autoupdate_failed_updation", new Object[] {packageName});
								if(packageCount == 0){
									remarks = I18N.getMsg("dc.sd.package.autoupdate_failed_creation", new Object[0]);
								}
								autoprops.put("remarks",remarks);
								autoprops.put("status",YETTOUPDATE);
								autoprops.put("userID",userID);
								autohandler.addorupdateAutoEnablingSW(softwareID,autoprops);
							}
						}
					}
					else {
						// Download is recorded as SUCCESS while creation gets YETTOUPDATE until
						// the repository insert below succeeds.
						updateCreationStatus(packageID, SUCCESS, YETTOUPDATE, "Download Success");
						// Exceptions while building or storing the package reach the outer catch,
						// which ends the loop for any ids not yet handled.
						DataObject preDefinedPackage = getPreDefinedPackageDO(packageID);
						com.adventnet.sym.server.swpackage.Package automatedPackage = getAutomatedPackage(preDefinedPackage);
						// The downloaded file lists are put into the package's arguments after
						// getAutomatedPackage, which sets no upload lists.
						automatedPackage.getArguments().setUploadList(fileList);
						automatedPackage.getArguments().setUploadDebList(depFileList);
						this.logger.log(Level.FINE, "Automated package :: Install Type :: " + automatedPackage.toString());
						this.logger.log(Level.INFO, "Adding package to repository..");
						// The returned DataObject must hold the SWPackage row. For Windows and Mac
						// packages it must also hold SWPkgLicenseDetails, which is read below
						// without a null check.
						DataObject packageDO = handler.addPackageToRepository(automatedPackage, userID, packageID);
						Row swPackageRow = packageDO.getRow("SWPackage");
						long swPackageID = (Long) swPackageRow.get("PACKAGE_ID");
						updateCreationStatus(packageID, SUCCESS, SUCCESS, "Success");
						// These locals shadow the static packageName and platform fields. platform
						// is kept as text and parsed again for the event remark.
						String packageName = swPackageRow.get("PACKAGE_NAME").toString();
						String platform = swPackageRow.get("OS_PLATFORM").toString();
						Integer osPlatform = (Integer)swPackageRow.get("OS_PLATFORM");
						HttpServletRequest request = (HttpServletRequest)prop.get("servletRequest");
						// Publishing, auto-update bookkeeping and group upgrades apply only to
						// Windows and Mac packages.
						if(osPlatform.intValue() == WINDOWS || osPlatform.intValue() == MAC)
						{
							Row swPkgLicRow = packageDO.getRow("SWPkgLicenseDetails");
							Integer packLic = (Integer) swPkgLicRow.get("PACKAGE_LICENSE_TYPE");
							// The Struts mapping from the caller is stored through SYMConfigUtil
							// before publishing, which receives the same request and properties.
							ActionMapping mapping = (ActionMapping)prop.get("mapping");
							SYMConfigUtil.setActionMapping(mapping);
							SWPublishPkgHandler publishHandler = SWPublishPkgHandler.getInstance();
							publishHandler.checkAutoSettingsAndPublish(swPackageID, packLic, prop, request);
							
							/**
							 * If enabled for auto update, record the newly created version in its auto update status
							 */
							if(isEnabledForUpdate){
								autologger.log(Level.INFO , "Updating the Status of the Auto update Enabled Software in PAckage Settings for the SWID  :: "+softwareID);
								Properties autoprops = new Properties();
								autoprops.put("remarks", "Successfully created latest version "+packageName); //No I18N
								Long packageCreatedTime = (Long)swPackageRow.get("CREATION_TIME");
								autoprops.put("updatedTime",packageCreatedTime);
								autoprops.put("status",UPTODATE);
								autoprops.put("userID",userID);
								autohandler.addorupdateAutoEnablingSW(softwareID,autoprops);
							}
							
							// The professional edition turns off the group auto-upgrade step;
							// every other edition keeps it.
							boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
							boolean needautoupdate = true;
							if(isProfEdition) needautoupdate = false;
							
							if(needautoupdate){
								// A missing flag counts as false. When the flag is true, prop is
								// marked as coming from templates, which makes the source page
								// recorded below 2.
								Boolean isFromAutoUpdate = (Boolean) prop.get("Is_fromAutoUpdate");
								if(isFromAutoUpdate != null && isFromAutoUpdate.booleanValue()){
									prop.put("isFromTemplates", "true"); //No I18N
									successKey = "dc.sd.swpackage.new_package_added_from_templates_autoupdate";
									autohandler.checkAndAutoUpgradeInGroups(swPackageID, latestPatchID ,prop,request);
								}
							}
						}
						// The source page is 2 when isFromTemplates is any case of "true" (e.g.
						// "TRUE"); otherwise, including null, it is 1.
						String isFromTemplates = (String)prop.get("isFromTemplates");
						DataObject swPkgExtObj = SyMUtil.getPersistence().constructDataObject();
						Row swPkgExtnRow = new Row("SWPackageExtn");
						swPkgExtnRow.set("PACKAGE_ID", swPackageID);
						
						if(!"true".equalsIgnoreCase(isFromTemplates))
						{
							swPkgExtnRow.set("PKG_CREATED_SOURCE_PAGE", 1);
						}
						else
						{
							swPkgExtnRow.set("PKG_CREATED_SOURCE_PAGE", 2);
						}
						swPkgExtObj.addRow(swPkgExtnRow);
						SyMUtil.getPersistence().add(swPkgExtObj);
						// The remark joins the readable platform name and the package name with
						// "@@@", e.g. a Windows package "App" gives the platform text followed by
						// "@@@App".
						String remarksArgs = util.getPlatformInStr(Integer.parseInt(platform)) + "@@@" + packageName;
						DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) prop.get("LOGIN_NAME"), null, "dc.sd.swpackage.new_package_added_from_templates", remarksArgs, true , (Long)prop.get("CUSTOMER_ID"));
						this.logger.log(Level.INFO, "+++++++++++++++++++++++++++++ Package added ++++++++++++++++++++++++++++++++++++++");
					}
				}
			}
			// Uses the platform of the last id handled. When that id was Linux, the tracker is not
			// updated even if earlier ids were Windows or Mac.
			if(platForm != LINUX)
				util.updatePackageTracker();
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception while creating package.", e);
			// The event uses the static packageName, which is the name last set in the loop. If
			// the failure came before the first name was set, it holds the value left by the
			// previous run.
			util.addSWEventEntry("dc.sd.swpackage.add_package_error", new Object[] {packageName},EventConstant.SWPACKAGE_ACTION_FAILURE, prop);
		}
	}

	/**
	 * Reads PACKAGE_NAME of the PackageExtn row for this id. With no matching row, the missing row
	 * is dereferenced and the exception goes to the caller.
	 */
	private String getPackageName(String packageID) throws Exception {
		Criteria pkgIDCrit = new Criteria(Column.getColumn("PackageExtn", "PATCHID"), packageID, QueryConstants.EQUAL);
		DataObject preDefDO = SyMUtil.getPersistence().get("PackageExtn",pkgIDCrit);
		String name = (String)preDefDO.getRow("PackageExtn").get("PACKAGE_NAME");
		return name ;
	}

	/**
	 * Returns an UploadedFile for every location of the package, or an empty list if any single
	 * file fails, the lookup finds nothing, or an exception occurs. Each file is first checked
	 * with alreadyDownloaded, and its status row is written before and after a real download.
	 */
	private ArrayList<UploadedFile> downloadPackages(long packageID, int installType) {
		boolean downloadSuccess = false;
		ArrayList<UploadedFile> uploadedList = new ArrayList<UploadedFile>();

		try {
			DataObject location_DO = getAppLocationDO(""+packageID, installType);
			if (!location_DO.isEmpty()) {
				String package_Name = location_DO.getRow("PackageExtn").get("PACKAGE_NAME").toString();
				// The folder name gets the same "(1)" adjustment that getAutomatedPackage applies.
				// The download folder and the package's root path match as long as the SWPackage
				// table does not change between the two calls.
				package_Name = getValidPackageName(package_Name);
				String destLocation = getDownloadDestination(package_Name);
				// The on-disk destination and the HTTP path are built from the same adjusted name;
				// the HTTP path uses '/' separators.
				String rootPathURL = getHTTPRootPath(package_Name).replace(File.separatorChar,'/');
				Iterator locationsIter = null;
				Row appLocationExtnRow = null;
				
				if(installType == INSTALLER)
				{
					locationsIter = location_DO.getRows("PMPatchLocation");
				}
				else if (installType == DEPFILE)
				{
					locationsIter = location_DO.getRows("DeploymentFileDetails");
				}
				// The inner joins in getAppLocationDO mean a non-empty result holds at least one
				// location row, which the first next() depends on.
				do{
					String downloadURL;
					String executable;
					String checkSum;
					String size;
					int isValReqd;
					Long appLocationID;
					Row appLocationRow = (Row)locationsIter.next();
					if(installType == INSTALLER)
					{
						appLocationID = (Long)appLocationRow.get("PMLOCATIONID");
						downloadURL = appLocationRow.get("PATH").toString();
						executable = appLocationRow.get("PATCHNAME").toString();
						// The extension row for this location is picked out of the same DataObject
						// and supplies the checksum, the validation flag and the size.
						Criteria cri = new Criteria(Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"), appLocationID, QueryConstants.EQUAL);
						Iterator locationsExtnIter = location_DO.getRows("PMPatchLocationExtn",cri);
						appLocationExtnRow = (Row)locationsExtnIter.next();
						checkSum = appLocationExtnRow.get("CHECKSUM").toString();
						isValReqd = (Integer)appLocationExtnRow.get("ISVALREQUIRED");
						size = appLocationExtnRow.get("SIZE").toString();
					}
					else
					{
						// Dependency files have no validation flag here, so their checksum is
						// always validated.
						appLocationID = (Long)appLocationRow.get("FILE_ID");
						downloadURL = appLocationRow.get("DOWNLOAD_URL").toString();
						executable = appLocationRow.get("FILE_NAME").toString();
						checkSum = appLocationRow.get("CHECKSUM").toString();
						long fileSize = (Long)appLocationRow.get("FILE_SIZE");
						size = Long.toString(fileSize);
						isValReqd = 1;
					}
					// A null checksum means no validation both in alreadyDownloaded and in the
					// call to downloadInstaller.
					if(isValReqd == 0) checkSum = null;
					
					String destFile = destLocation + File.separator + executable;
					// The relative path is stored in the status row and later joined to the
					// repository base dir. For package "App(1)" and file "setup.exe" it is
					// "/swuploads/App(1)/setup.exe" on a '/' system.
					String relativeLoc = File.separator + "swuploads" + File.separator + package_Name + File.separator + executable;

					if(!alreadyDownloaded(appLocationID, checkSum, relativeLoc, installType))// not downloaded yet
					{
						this.logger.log(Level.INFO, "\tDownload URL \t\t : {0}", downloadURL);
						this.logger.log(Level.INFO, "\tValidate checksum?\t : {0}", isValReqd);
						if(isValReqd == 1)
							this.logger.log(Level.INFO, "\tCheck sum\t\t : {0}", checkSum);
						this.logger.log(Level.INFO, "\tDestination\t\t : {0}", destLocation.replace("\\", "\\\\"));
						this.logger.log(Level.INFO, "\tSize (in bytes)\t\t : {0}", size);
						
						// The row is written before the transfer with the text "Download in
						// progress", so an interrupted download does not leave a status of
						// SUCCESS.
						DownloadStatus status = new DownloadStatus(20000, "Download in progress");
						updateDownloadStatus(appLocationID, relativeLoc, status, installType);

						// Create the destination directory if it is missing
						if(!ApiFactory.getFileAccessAPI().isFileExists(destLocation))
						{
							ApiFactory.getFileAccessAPI().createDirectory(destLocation);
						}
						if(isValReqd == 1) status = downloadInstaller(downloadURL, destFile, checkSum);
						else status = downloadInstaller(downloadURL, destFile, null);
						downloadSuccess = status.getStatus()==DownloadStatus.SUCCESS;

						// The same row is overwritten with the final outcome, whether success or
						// failure.
						updateDownloadStatus(appLocationID, relativeLoc, status, installType);
						this.logger.log(Level.INFO, "\tDownload Status\t\t : {0}", downloadSuccess? "Success" : "Failed");
						
						if(!downloadSuccess) this.logger.log(Level.INFO,"\tReason\t\t\t : {0}",status.getErrorMessage());
					}
					else{
						this.logger.log(Level.INFO, " {0} is already downloaded.", executable);
						// A file that passed alreadyDownloaded counts as a success without any
						// transfer.
						downloadSuccess = true;
					}

					if(downloadSuccess)
					{
						// The package refers to each file through its HTTP path plus the file
						// name, together with its checksum, which may be null.
						String localURL = rootPathURL + '/'  + executable;

						UploadedFile uploadedFile = new UploadedFile(localURL,checkSum);
						uploadedList.add(uploadedFile);
					}
					this.logger.log(Level.INFO, "	-----------------------------------------------------------------");
				}while(locationsIter.hasNext() && downloadSuccess);

				// A partial list is discarded; for installers, addPackage then treats the empty
				// list as a failed creation.
				if(!downloadSuccess) uploadedList.clear();
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in downloading packages for packageID :: "+packageID, e);
			downloadSuccess = false;
			uploadedList.clear();
		}

		return uploadedList;
	}

	/**
	 * Loads all template rows for one patch in one query. Left joins cover optional data
	 * (switches, executable file, uninstall details, software), and inner joins cover rows that
	 * must exist (details, type, patch, vendor, flavor). With no match the DataObject is empty,
	 * and getAutomatedPackage fails when it reads the rows.
	 */
	public DataObject getPreDefinedPackageDO(long patchid) throws Exception {
		DataObject packageDataObj;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		Join joins[] = new Join[13];
		joins[0] = new Join("PackageExtn", "PatchToSwitchRel", new String[] {
				"PATCHID" }, new String[] { "PATCHID" },
				Join.LEFT_JOIN);
		joins[1] = new Join("PatchToSwitchRel", "ISwitch", new String[] {
				"SWITCHID" }, new String[] { "SWITCHID" },
				Join.LEFT_JOIN);
		joins[2] = new Join("PackageExtn", "PatchExecutableFile", new String[] {
				"PATCHID" }, new String[] { "PATCHID" },
				Join.LEFT_JOIN);
		joins[3] = new Join("PackageExtn", "UninstallPatchRel", new String[] {
				"PATCHID" }, new String[] { "PATCHID" },
				Join.LEFT_JOIN);
		joins[4] = new Join("UninstallPatchRel", "PatchUninstallDetails",
				new String[] { "UNINSTALL_TYPE_ID" },
				new String[] { "UNINSTALL_TYPE_ID" },
				Join.LEFT_JOIN);
		joins[5] = new Join("PackageExtn", "PatchDetails", new String[] {
				"PATCHID" }, new String[] { "PATCHID" },
				Join.INNER_JOIN);
		joins[6] = new Join("PackageExtn", "PMPatchType",
				new String[] { "PATCHID" }, new String[] { "PATCHID" },
				Join.INNER_JOIN);
		joins[7] = new Join("PackageExtn", "Patch", new String[] { "PATCHID" },
				new String[] { "PATCHID" },
				Join.INNER_JOIN);
		joins[8] = new Join("Patch", "Vendor",
				new String[] { "VENDORID" }, new String[] {
						"VENDORID" }, Join.INNER_JOIN);
		joins[9] = new Join("PackageExtn", "PatchToFlavor",
				new String[] { "PATCHID" }, new String[] { "PATCHID" },
				Join.INNER_JOIN);
		joins[10] = new Join("PatchToFlavor", "Flavor", new String[] {
				"FLAVORID" }, new String[] { "FLAVORID" },
				Join.INNER_JOIN);
		joins[11] = new Join("PackageExtn", "PatchToSoftwareRel",
				new String[] { "PATCHID" }, new String[] { "PATCHID" },
				Join.LEFT_JOIN);
		joins[12] = new Join("PatchToSoftwareRel", "Software", new String[] {
				"SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
				Join.LEFT_JOIN);
		for (Join join : joins)
			selectQuery.addJoin(join);
		Criteria criteria = new Criteria(Column.getColumn("PackageExtn",
				"PATCHID"), patchid, QueryConstants.EQUAL);
		// Only rows with ISSUPERCEDED 0 and PMPatchType STATUS 0 are kept.
		Criteria sbidCriteria = new Criteria(Column.getColumn("Patch",
				"ISSUPERCEDED"), new Integer(0), QueryConstants.EQUAL);
		criteria = criteria.and(sbidCriteria);
		Criteria statusCriteria = new Criteria(Column.getColumn("PMPatchType",
				"STATUS"), new Integer(0), QueryConstants.EQUAL);
		criteria = criteria.and(statusCriteria);
		// The LANGUAGEID filter of 0 or 1 on executable files is added for every platform except
		// id 3, the value of LINUX.
		int platformId = SWPackageUtil.getInstance().getPlatformType(patchid);
		if (platformId != 3) {
		Criteria patchExecutFile = new Criteria(Column.getColumn(
				"PatchExecutableFile", "LANGUAGEID"), new Integer[] { 0, 1 },
				QueryConstants.IN);
		criteria = criteria.and(patchExecutFile);
		}
		selectQuery.setCriteria(criteria);
		packageDataObj = SyMUtil.getPersistence().get(
				selectQuery);
		return packageDataObj;
	}

	/**
	 * Clears only the progress flag. A running addPackage keeps going, because its loop checks
	 * isCancelled, which only cancel sets.
	 */
	public void stopTask() throws Exception {
		inProgress = false;
	}
	
	/**
	 * Maps the template rows to a Package: name, type, platform, architecture, version, vendor,
	 * license, software id, install and uninstall commands, and path. The path depends on the
	 * mapped type. The name goes through getValidPackageName, so it can differ from the template's
	 * name.
	 */
	public com.adventnet.sym.server.swpackage.Package getAutomatedPackage(
			DataObject preDefinedPackage) throws Exception {
		com.adventnet.sym.server.swpackage.Package swPackage = null;
		swPackage = new com.adventnet.sym.server.swpackage.Package();

		Row preDefRow = preDefinedPackage.getRow("PackageExtn");
		String packageName = getValidPackageName(preDefRow.get("PACKAGE_NAME")
				.toString());
		// EXTENSION and ARCHITECTURE are unboxed, so a null in either throws.
		int packageType = (Integer) preDefRow.get("EXTENSION");
		int architecture = (Integer) preDefRow.get("ARCHITECTURE");
		// Map the template extension to the package type used by SWPackage.
		if (packageType == 0) {
			packageType = 2;
		} else if (packageType == 2) {
			packageType = 3;
		} else if (packageType == 3) {
			Row flavorRow = preDefinedPackage.getRow("Flavor");
			int flavorId = (Integer) flavorRow.get("FLAVORID");
			if (flavorId == 4) {
				packageType = 4;// For rpm mapping value of 4 for SWPackage.
			} else {
				packageType = 8; // For deb mapping value of 8 for SWPackage.
			}
		}

		Row descRow = preDefinedPackage.getRow("PatchDetails");
		String packageDesc = descRow.get("DESCRIPTION").toString();

		Row platformRow = preDefinedPackage.getRow("PMPatchType");
		int platform = (Integer) platformRow.get("PLATFORM_ID");
		
		Row swRow = preDefinedPackage.getRow("ISwitch");
		// Packages are always created for all languages
		int isForAllLang = 1;
		String packageVersion = preDefRow.get("VERSION").toString();
		int packageLicense = (Integer)preDefRow.get("SOFTWARE_TYPE");
		
		// Stays -1 when the left join found no PatchToSoftwareRel row.
		Long softwareID = (long)-1;
		Row softwareRow = preDefinedPackage.getRow("PatchToSoftwareRel");
		if (softwareRow != null){
			softwareID = (Long) softwareRow.get("SOFTWARE_ID");	
		}
			
			
		Row vendorRow = preDefinedPackage.getRow("Vendor");
		String packageManufacturer = vendorRow.get("NAME").toString();

		String installCommand = getCommandWithArguments(preDefinedPackage,
				"ISwitch");
		String uninstallCommand = getCommandWithArguments(preDefinedPackage,"PatchUninstallDetails");

		String storeDir = SyMUtil.getSyMParameter("storedir");//No I18N
		Long patchid = (Long) preDefinedPackage.getRow("Patch").get("PATCHID");
		// Install path is the executable file name if present, else the patch name
		String installPath = "";
		// An executable row whose file name is empty counts as absent, so the patch name is used.
		if ((preDefinedPackage.size("PatchExecutableFile") > 0)
				&& !(preDefinedPackage.getRow("PatchExecutableFile").get("EXECUTABLEFILENAME").toString()
						.equalsIgnoreCase(""))) {
			installPath = preDefinedPackage.getRow("PatchExecutableFile").get("EXECUTABLEFILENAME").toString();
		} else {
			installPath = preDefinedPackage.getRow("Patch").get("PATCHNAME").toString();
		}
		
		String rootPath = getHTTPRootPath(packageName);
		String packagePath = "";
		// Types 2 and 3 use the HTTP root path. Types 4 and 8 point at storedir, e.g.
		// "/store/101-tool.rpm" for patch 101 and install path "tool.rpm", and also move the root
		// path to storedir. Other types use the install path with "${sharedPath}" removed.
		if (packageType == 2 || packageType == 3) {
			packagePath = rootPath;
		} else if(packageType == 4 || packageType == 8){
				packagePath = storeDir+File.separator+patchid.toString() + "-"+ installPath;
				rootPath = storeDir;
		} else {
			packagePath = getExecutableFileName(installPath);
		}

		SoftwareArguments arguments = swPackage.getArguments();
		arguments.setIsHTTPUpload(true);
		arguments.setInstallCommandParams(installCommand);
		arguments.setUninstallCommand(uninstallCommand);
		// For Mac, every PATH in the uninstall rows becomes the uninstall file list. With no rows
		// the list is not set.
		if(platform == MAC) {
			Iterator itr = preDefinedPackage.getRows("PatchUninstallDetails");
			List uninstallDetails = new ArrayList();
			while(itr.hasNext()) {
				Row preUninstRow = (Row) itr.next();
				uninstallDetails.add((String) preUninstRow.get("PATH")); //No I18N
			}
			if(!uninstallDetails.isEmpty()) {
				String[] uninstallVal = new String[uninstallDetails.size()]; //No I18N
				for(int i=0;i<uninstallDetails.size();i++) {
					uninstallVal[i] = (String)uninstallDetails.get(i);
				}
				arguments.setUninstallFileList(uninstallVal);
			}
		}

		arguments.setPath(packagePath);
		arguments.setRootPath(rootPath);
		// package template
		swPackage.setName(packageName);
		swPackage.setType(packageType);
		swPackage.setPlatform(platform);
		swPackage.setIsForAllLang(isForAllLang);
		swPackage.setArchitecture(architecture);
		swPackage.setDescription(packageDesc);
		swPackage.setVersion(packageVersion);

		swPackage.setManufacturer(packageManufacturer);
		swPackage.setLicenseType(packageLicense);
		swPackage.setSoftwareId(softwareID);
		// path to the application
		swPackage.setArguments(arguments);
		// Creation and modification times are set to the same value.
		long currentTime = SyMUtil.getCurrentTime();
		swPackage.setCreatedTime(currentTime);
		swPackage.setModifiedTime(currentTime);

		return swPackage;
	}

	/**
	 * Adds "(1)" once when an SWPackage with exactly this name exists. It does not check the
	 * suffixed name, so "App" gives "App(1)" even if "App(1)" also exists. On a query error the
	 * name is returned unchanged.
	 */
	public String getValidPackageName(String name) {

		String packageName = name;
		try {

			SelectQuery selectQuery = new SelectQueryImpl(Table
					.getTable("SWPackage"));
			Column packageNameCol = Column.getColumn("SWPackage", "PACKAGE_NAME");
			Criteria nameCriteria = new Criteria(packageNameCol, name,
					QueryConstants.EQUAL);
			SortColumn sortColumn = new SortColumn(packageNameCol, false);
			selectQuery.addSelectColumn(new Column(null, "*"));
			selectQuery.setCriteria(nameCriteria);
			selectQuery.addSortColumn(sortColumn);
			DataObject swPackageDO = SyMUtil.getPersistence().get(selectQuery);

			if (!swPackageDO.isEmpty()) {
				packageName = packageName + "(1)";
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in getting valid package name for :: " + name, e);
		}

		return packageName;
	}

	/**
	 * Returns "" when the table has no row, when the extension rules below produce no command, or
	 * when any lookup throws.
	 */
	private String getCommandWithArguments(DataObject preDefinedPackage,
			String tableName) {

		String command = "";

		try {
			Row argumentRow = preDefinedPackage.getRow(tableName);
			if (argumentRow == null)
				return command;
			// The install command is the executable name with "${sharedPath}" removed, plus the
			// switch value. For example, "${sharedPath}setup.exe" with "/S" gives "setup.exe /S".
			// When EXTENSION is 1 the command stays empty.
			if (tableName.equals("ISwitch")) {
				Row patchRow = preDefinedPackage.getRow("PatchExecutableFile");
				String executableFile = patchRow.get("EXECUTABLEFILENAME").toString();
				String argument = argumentRow.get("VALUE").toString();

				executableFile = getExecutableFileName(executableFile);

				boolean isMsi = ((Integer) preDefinedPackage.getRow("PackageExtn").get("EXTENSION")) == 1;
				if (!isMsi)
					command = executableFile + (executableFile.equals("") ? "" : " ") + argument; //No I18N
			} else if (tableName.equals("PatchUninstallDetails")) {
				// When EXTENSION equals the MAC constant, no uninstall command is built.
				boolean isMac = ((Integer) preDefinedPackage.getRow("PackageExtn").get("EXTENSION")) == MAC;
				if (!isMac) {
					String executableFile = "";//No I18N
					String argument = "";//No I18N
					Row uninstallRow = preDefinedPackage.getRow("PatchUninstallDetails");
					if (uninstallRow != null) {
						executableFile = uninstallRow.get("PATH").toString();
						argument = uninstallRow.get("SWITCH").toString();
					}

					boolean isMsi = ((Integer) preDefinedPackage.getRow("PackageExtn").get("EXTENSION")) == 1;
					// For EXTENSION 1 only the switch is used; otherwise the path and switch are
					// joined with a space, with no space when the path is empty.
					if (!isMsi)
						command = executableFile + (executableFile.equals("") ? "" : " ") + argument;//No I18N
					else
						command = argument;
				}
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in getting command and arguments from : " + tableName, e);
		}

		return command;
	}

	/**
	 * Removes every "${sharedPath}" placeholder and leaves the rest of the path as it is.
	 */
	private String getExecutableFileName(String path) {
		return path.replace("${sharedPath}","");//No I18N
	}

	/**
	 * Absolute folder on disk where files are written; getHTTPRootPath gives the matching path
	 * under the web context.
	 */
	private String getDownloadDestination(String packageName) {

		SWPackageUtil util = SWPackageUtil.getInstance();
		return (util.getSWRepositoryBaseDir() + File.separator + util.getSWUploadDirRelative(packageName));
	}

	private String getHTTPRootPath(String packageName) {

		SWPackageUtil util = SWPackageUtil.getInstance();
		return (util.getContextPath() + File.separator + util.getSWUploadDirRelative(packageName));
	}

	/**
	 * Function to check if an installer with checksum as checksum and relative path as relativeLoc is already downloaded.
	 * Function assumes that all the files under relativeLoc are present in the corresponding status table.
	 *
	 * @param appLocationID
	 * @param checkSum
	 * @param relativeLoc
	 * @param installType
	 * @return True if the corresponding file is already downloaded
	 * @throws Exception
	 */
	private boolean alreadyDownloaded(long appLocationID, String checkSum, String relativeLoc, int installType) throws Exception
	{
		// A null statusDO from a failed lookup throws below, and downloadPackages treats that as a
		// failed download.
		DataObject statusDO = getDownloadStatusDO(appLocationID,installType);
		SWPackageUtil util = SWPackageUtil.getInstance();
		String tablename;
		String columnName;
		
		if(installType == INSTALLER)
		{
			tablename = "PkgAppDownloadStatus";
			columnName = "DOWNLOAD_STATUS";
		}
		else
		{
			tablename = "PkgFileDownloadStatus";
			columnName = "DOWNLOAD_STATUS";
		}
		// The expected file location, rebuilt from the relative path this call received.
		String destFile = util.getSWRepositoryBaseDir() + File.separator + relativeLoc;
		if(!statusDO.isEmpty()  && (Integer)statusDO.getRow(tablename).get(columnName) == SUCCESS && ApiFactory.getFileAccessAPI().isFileExists(destFile))
		{ // the file was already downloaded and is still present; validate its checksum if needed.
			// The stored path already starts with a separator, so it is appended without one. It
			// may differ from destFile when the row was written under another package folder name.
			String localPath = util.getSWRepositoryBaseDir() + statusDO.getRow(tablename).get("LOCAL_FILE_PATH").toString();
			this.logger.log(Level.FINE, "File {0} already present.	CheckSum Validation Reqd? 	 : {1}", new Object[]{localPath.replace(File.separatorChar,'/'),checkSum != null});
			boolean returnStatus = checkSum == null? true: ChecksumProvider.getInstance().ValidateFileCheckSum(localPath,checkSum);;
			return returnStatus;
		}
		else
		{
			// Nothing valid is recorded, or the recorded file is gone. If a file is on disk at
			// destFile, it is checked here directly.
			boolean validationSuccess = false;
			// file is not downloaded completely...but if the file is present, then validate the checksum.
			if(ApiFactory.getFileAccessAPI().isFileExists(destFile)){
				if(checkSum != null){
					validationSuccess = ChecksumProvider.getInstance().ValidateFileCheckSum(destFile,checkSum);
				}
				else
				{
					validationSuccess = true;
				}
				if(validationSuccess) // file was downloaded already but the status in the DB wasn't updated.
				{
					// Code 0 is recorded, the value the first branch compares against SUCCESS, so
					// the next check takes that branch.
					DownloadStatus status = new DownloadStatus(0, "");
					updateDownloadStatus(appLocationID,relativeLoc,status,installType);
					return true; // file was already downloaded
				}
			}
			else
			{
				return false;
			}
		}
		// Reached only when the file exists but fails checksum validation. If statusDO is empty,
		// there is no stored path, so the file is treated as not downloaded and fetched again.
		if(statusDO.isEmpty()) return false;
		// As in the first branch, the file named by the stored row is validated, and no checksum
		// means it is accepted.
		String localPath = util.getSWRepositoryBaseDir() + statusDO.getRow(tablename).get("LOCAL_FILE_PATH").toString();
		this.logger.log(Level.FINE, "File {0} already present.	CheckSum Validation Reqd? 	 : {1}", new Object[]{localPath.replace(File.separatorChar,'/'),checkSum != null});
		boolean returnStatus = checkSum == null? true: ChecksumProvider.getInstance().ValidateFileCheckSum(localPath,checkSum);;
		return returnStatus;
	}

	/**
	 * Inserts a status row for this location or file on first use, and updates the existing row on
	 * later calls. Errors are logged and not rethrown, so a download continues even when its
	 * status cannot be saved.
	 */
	private synchronized void updateDownloadStatus(long appLocationID, String localFilePath, DownloadStatus downloadStatus, int installType) {

		DataObject downloadStatusDO = getDownloadStatusDO(appLocationID,installType);
		try {
			if (downloadStatusDO.isEmpty()) {
				downloadStatusDO = SyMUtil.getPersistence().constructDataObject();
				String tableName;
				String columnName;
				if (installType == INSTALLER) {
					tableName = "PkgAppDownloadStatus";
					columnName = "APP_LOCATION_ID";
				} else {
					tableName = "PkgFileDownloadStatus";
					columnName = "FILE_ID";
				}
				Row downloadStatusRow = new Row(tableName);
				downloadStatusRow.set(columnName, appLocationID);

				setDownloadStatusRow(downloadStatusRow, localFilePath,
						downloadStatus, installType);
				downloadStatusDO.addRow(downloadStatusRow);
				SyMUtil.getPersistence().add(downloadStatusDO);
			} else {
				String tableName;
				String columnName;
				if (installType == INSTALLER) {
					tableName = "PkgAppDownloadStatus";
					columnName = "APP_LOCATION_ID";
				} else {
					tableName = "PkgFileDownloadStatus";
					columnName = "FILE_ID";
				}
				// Rows are keyed by location or file id, so the first row is the one for this id.
				Row downloadStatusRow = downloadStatusDO.getFirstRow(tableName);
				setDownloadStatusRow(downloadStatusRow, localFilePath,
						downloadStatus, installType);
				downloadStatusDO.updateRow(downloadStatusRow);
				SyMUtil.getPersistence().update(downloadStatusDO);
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in updating download status in PkgAppDownloadStatus for locationID :: " + appLocationID,e);
			e.printStackTrace();
		}
	}

	/**
	 * Both branches write the same three columns.
	 */
	private void setDownloadStatusRow(Row downloadStatusRow,
			String localFilePath, DownloadStatus downloadStatus, int installType) {
		if (installType == INSTALLER) {
			downloadStatusRow.set("LOCAL_FILE_PATH", localFilePath);
			downloadStatusRow.set("DOWNLOAD_STATUS", downloadStatus.getStatus());
			downloadStatusRow
					.set("REMARKS", downloadStatus.getErrorMessage());
		} else {
			downloadStatusRow.set("LOCAL_FILE_PATH", localFilePath);
			downloadStatusRow.set("DOWNLOAD_STATUS", downloadStatus.getStatus());
			downloadStatusRow
					.set("REMARKS", downloadStatus.getErrorMessage());
		}
	}

	/**
	 * The proxy settings are read again on each call and applied to the shared DownloadManager
	 * before the transfer. Calls on this instance are serialized.
	 */
	private synchronized DownloadStatus downloadInstaller(String downloadURL, String destinationFile,String checkSum)
		throws Exception
	{
		DownloadManager downloader = DownloadManager.getInstance();

		Properties proxyDetails = PatchUtil.getInstance().getProxyConfiguration();
		downloader.setProxyConfiguration(proxyDetails);

		DownloadStatus downloadStatus = downloader.downloadBinaryFile(downloadURL, destinationFile, checkSum);

		return  downloadStatus;
	}

	/**
	 * Returns the location rows for every id in the comma list, or null when the query throws.
	 * Installers join PMPatchLocation, its extension and PMPatchType, and are limited to
	 * LANGUAGEID 0 or 1. Dependency files join PatchToDepFiles and DeploymentFileDetails, with no
	 * language filter.
	 */
	public DataObject getAppLocationDO(String packageID, int installType) {

		DataObject appLocationDO = null;
		Criteria langIdCriteria = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			Join joins[] = new Join[3];
			if(installType == INSTALLER)
			{
				joins[0] = new Join("PackageExtn", "PMPatchLocation",new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
				joins[1] = new Join("PMPatchLocation", "PMPatchLocationExtn", new String[] { "PMLOCATIONID" }, new String[] { "PMLOCATIONID" }, Join.INNER_JOIN);
				joins[2] = new Join("PMPatchLocation", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
				langIdCriteria = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{new Integer(0), new Integer(1)}, QueryConstants.IN);
			}
			else if(installType == DEPFILE)
			{
				joins[0] = new Join("PackageExtn", "PatchToDepFiles",new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
				joins[1] = new Join("PatchToDepFiles", "DeploymentFileDetails", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, Join.INNER_JOIN);
			}
			for (Join join : joins)
				selectQuery.addJoin(join);
			
			// splitting the id string matches every listed id through IN.
			Criteria criteria = new Criteria(Column.getColumn("PackageExtn", "PATCHID"), packageID.split(","), QueryConstants.IN);
			Criteria cri = criteria.and(langIdCriteria);
			selectQuery.setCriteria(cri);

			appLocationDO = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in getting AppLocation rows for package-id :: " + packageID);
		}

		return appLocationDO;
	}

	/**
	 * Returns null when the query throws, which the callers then hit as an exception when they use
	 * it.
	 */
	private DataObject getDownloadStatusDO(long appLocationID, int installType) {
		DataObject statusDO = null;
		try {
			if(installType == INSTALLER)
			{
				Column locationIDColumn = Column.getColumn("PkgAppDownloadStatus",
						"APP_LOCATION_ID");
				Criteria criteria = new Criteria(locationIDColumn, appLocationID,
						QueryConstants.EQUAL);
				statusDO = SyMUtil.getPersistence().get("PkgAppDownloadStatus",
						criteria);
			}
			else
			{
				Column locationIDColumn = Column.getColumn("PkgFileDownloadStatus",
						"FILE_ID");
				Criteria criteria = new Criteria(locationIDColumn, appLocationID,
						QueryConstants.EQUAL);
				statusDO = SyMUtil.getPersistence().get("PkgFileDownloadStatus",
						criteria);
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in getting download status for APP_LOCATION_ID :: " + appLocationID,e);
		}
		return statusDO;
	}
	
	
	/**
	 * Inserts or updates the single PatchPkgCreationSummary row for the patch id. Errors are
	 * logged only, so addPackage continues even when the status is not saved.
	 */
	public void updateCreationStatus(long preDefPkgID, int downloadStatus, int creationStatus, String remarks) {
		DataObject creationStatusDO = getCreationStatusDO(preDefPkgID);
		try {
			if (creationStatusDO.isEmpty()) {
				creationStatusDO = SyMUtil.getPersistence().constructDataObject();
				Row creationStatusRow = new Row("PatchPkgCreationSummary");
				creationStatusRow.set("PATCHID", preDefPkgID);
				setCreationStatusRow(creationStatusRow, downloadStatus,creationStatus, remarks);
				creationStatusDO.addRow(creationStatusRow);
				SyMUtil.getPersistence().add(creationStatusDO);
			} 
			else
			{
				Row creationStatusRow = creationStatusDO.getFirstRow("PatchPkgCreationSummary");
				setCreationStatusRow(creationStatusRow,downloadStatus,creationStatus,remarks);
				creationStatusDO.updateRow(creationStatusRow);
				SyMUtil.getPersistence().update(creationStatusDO);
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in updating creation status in PatchPkgCreationSummary for locationID :: "+ preDefPkgID,e);
		}
	}

	private void setCreationStatusRow(Row statusRow, int downloadStatus, int creationStatus, String remarks) {
		statusRow.set("DOWNLOAD_STATUS", downloadStatus);
		statusRow.set("CREATION_STATUS", creationStatus);
		statusRow.set("REMARKS", remarks);
	}

	/**
	 * Returns null when the query throws; updateCreationStatus then fails on isEmpty inside its
	 * own try and logs it.
	 */
	private DataObject getCreationStatusDO(long patchid) {
		DataObject statusDO = null;
		try
		{
			Column locationIDColumn = Column.getColumn("PatchPkgCreationSummary","PATCHID");
			Criteria criteria = new Criteria(locationIDColumn, patchid,QueryConstants.EQUAL);
			statusDO = SyMUtil.getPersistence().get("PatchPkgCreationSummary",criteria);
		}
		catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception in getting creation status for PATCHID :: "+ patchid,e);
		}
		return statusDO;
	}
}
