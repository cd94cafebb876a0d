/*
 * Scheduled task that decides whether the .NET Framework installer must be fetched for managed
 * computers and, if so, downloads it into the server's agent-dependencies folder and publishes its
 * path and readiness through agent metadata. executeTask calls checkAndDownloadDotNet, which
 * returns early when a download is flagged as running, when metadata says the installer is ready
 * and its file exists, or when the self service portal is unused. Otherwise it queries computers
 * below the configured .NET version and, if any exist, calls downloadNInstallDotNet. That method
 * checks proxy settings, looks up the URL, file name and checksum with doForDotNetInstall,
 * downloads through downloadDotNetBinaryFile, and records the outcome in server and agent
 * metadata. A static inProgress flag is shared between these steps.
 */
package com.adventnet.sym.server.swpackage.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AsyncronousDotNetDownLoadTask - It schedules the task for the downloading .Net FrameWork into the client location
 *	
 */
public class AsynDotNetDownloadTask implements SchedulerExecutionInterface {
    private static Logger swlog = Logger.getLogger("SWDistributionLogger");
    /**
     * Set true only around the blocking download call, and reset to false there and in
     * executeTask's finally block. Being static, it is shared by every instance of this task in
     * the JVM.
     */
    private static boolean inProgress = false;

    public static boolean isInProgress() {
        return inProgress;
    }
    
    /**
     * executeTask method call for invoking the method to check whether .Net FrameWork has to be downloaded.
     * @param taskProps
     */
    @Override
    public void executeTask(final Properties taskProps) {
        try {
            swlog.log(Level.FINE, "**********Executing AsynDotNetDownloadTask **********");
            checkAndDownloadDotNet();
            	swlog.log(Level.FINE, "**********Finished Executing AsynDotNetDownloadTask **********");
        } catch (final Exception ex) {
            swlog.log(Level.WARNING, "Caught exception while executing AsynDotNetDownloadTask .", ex);
        }finally{
        	// Clears the shared flag after each run, including one that ended in an exception, so
        	// later runs are not skipped because of it.
        	inProgress = false;
        }
    }
    
    
    /**
     * Method to check .Net Installation is required or not and download it if so.
     * @return 
     * always null
     */
    private Boolean checkAndDownloadDotNet(){
    	try {
    		// Checked first so that a run started while a download is underway returns before any
    		// database or file work.
    		boolean checkingNdownloadInProgress = isInProgress();
            if(checkingNdownloadInProgress){
            	swlog.log(Level.INFO,"Downloading process of .Net is in progress");
            	return null;
            }

            // Both conditions must hold to skip: the metadata value must equal "true" ignoring
            // case, and the installer file must exist. If the flag is true but the file is gone,
            // the process continues and may download again.
            String checkIsAlreadyDownloded = SyMUtil.getAgentMetaDataParameter("isdotnet_ready_toinstall");
            Boolean checkIsDotNetExeFileExists = checkDotNetExeFileExists();
            if(checkIsAlreadyDownloded != null && checkIsAlreadyDownloded.equalsIgnoreCase("true") && checkIsDotNetExeFileExists){
            	swlog.log(Level.INFO,".Net has been Already downloaded and stored in the client data location");
            	return null;
            }
            // Downloading is only attempted once the self service portal is in use; otherwise the
            // method returns without querying computers.
            Boolean isSelfServicePortalUsed = SWPackageUtil.getInstance().checkSSPisUsed();
			if (!isSelfServicePortalUsed) 
            {
				swlog.log(Level.FINE,
						"SD Self service portal is not used yet. So skipping dot net download process.");				
				return null;
			}
			else{
				swlog.log(Level.INFO,".Net is not present in the server location. So starting the Process further");
			}
            // A null result from a failed query and an empty result both lead to the no-download
            // branch.
            final DataObject dotNetNotInstalledComputersDo = getDotNetNotInstalledComputersDO();
            if(dotNetNotInstalledComputersDo != null && !dotNetNotInstalledComputersDo.isEmpty()){
            	swlog.log(Level.INFO,".Net Installation is required for some Computers. So starting the Process of Downloading .Net 4.0");
            	// Status is reported through keys in the returned map rather than by exceptions,
            	// so it is only logged here.
            	HashMap msgMap = downloadNInstallDotNet();
            	swlog.log(Level.FINE,"Error code of downloading .net : "+msgMap);
            }else{
            	swlog.log(Level.INFO,"No Managed Computer is possess the .Net FrameWork less than the version 4.0");
            }
        } catch (final Exception e) {
            swlog.log(Level.WARNING, "Exception while checking whether to install .net :: ",e);
        }
    	return null;
    }
    
    /**
     * Method to Check the .Net FrameWork installer executable file is Present or not
     * @return
     * True - If .Net exe File is present
     * False - If .Net exe file is not present
     * @throws Exception
     */
    public Boolean checkDotNetExeFileExists() throws Exception{
    	Boolean isFileExists = false;
    	// The stored value is a relative path with forward slashes, as written by
    	// downloadDotNetBinaryFile; a missing parameter leaves the result false.
    	String filePath = SyMUtil.getAgentMetaDataParameter("dotnet_filepath");
    	if(filePath != null ){
    		// For example, client-data/agent-dependencies/setup.exe becomes
    		// client-data\agent-dependencies\setup.exe, which is then appended to the installation
    		// directory's webapps path.
    		filePath = filePath.replace('/', '\\');
    		filePath = SyMUtil.getInstallationDir()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+filePath;
    		if(filePath != null && !filePath.equalsIgnoreCase("")){
    			boolean exists = ApiFactory.getFileAccessAPI().isFileExists(filePath);
    			if (exists) {
    				isFileExists = true;
    			}
    		}

    	}
    	return isFileExists;
    }
    
    /**
     * getDotNetNotInstalledComputersDO Method
     * To get the List of resource Names which does not have .Net FrameWork 4 installed on it
     * @return
     */
    public DataObject getDotNetNotInstalledComputersDO(){
    	DataObject dobj = null;
    	try{

    		// Both properties must parse as numbers; a missing or non-numeric value throws, is
    		// logged below, and leaves null as the result.
    		final String dotnetMajorVersion = SyMUtil.getProductProperty("dotnet_major_version");
    		final String dotnetMinorVersion = SyMUtil.getProductProperty("dotnet_minor_version");
    		final float dotNetMajorVersionFloat = Float.parseFloat(dotnetMajorVersion);
    		final int dotNetMinorVersionInt = Integer.parseInt(dotnetMinorVersion);
    		// Two-stage comparison: first rows with a major version strictly below the target.
    		// With target 4 and minor 5, a row 3/9 matches here.
    		Criteria majorVersionCriteria = new Criteria(new Column(
    				"ResourceToDotNetInfo", "MAJOR_VERSION"),
    				dotNetMajorVersionFloat, QueryConstants.LESS_THAN);

    		dobj = SyMUtil.getPersistence().get(
    				"ResourceToDotNetInfo", majorVersionCriteria);

    		// Only when stage one finds nothing are rows with major at most the target and minor
    		// below it fetched: with target 4/5, a row 4/0 matches, while 4/5 matches neither
    		// stage.
    		if(dobj.isEmpty()){ // no lower major version, so compare the minor version as well
    			majorVersionCriteria = new Criteria(new Column(
    					"ResourceToDotNetInfo", "MAJOR_VERSION"),
    					dotNetMajorVersionFloat, QueryConstants.LESS_EQUAL);
    			Criteria minorVersionCriteria = new Criteria(new Column(
    					"ResourceToDotNetInfo", "MINOR_VERSION"),
    					dotNetMinorVersionInt, QueryConstants.LESS_THAN);
    		    majorVersionCriteria = majorVersionCriteria
    		    		.and(minorVersionCriteria);

    		    dobj = SyMUtil.getPersistence().get(
    		    		"ResourceToDotNetInfo", majorVersionCriteria);
    		}
    		
    	}catch (Exception e) {
    		swlog.log(Level.WARNING,
    				"Caught Exception while getting dataObject for the resource which doesn't have .net : ",e);
		}
    	return dobj;
    }
    
    /**
     * downloadNInstallDotNet Method
     * it is to download the .Net FrameWork and to mark it ready for installation on the agents
     * @return
     */
    public HashMap downloadNInstallDotNet(){
    	HashMap msgMap = new HashMap();
    	try{
    		// A null value falls through to the proxy type check; only an explicit "false" ends
    		// the run here.
    		String isProxyDefined = SyMUtil.getSyMParameter("proxy_defined");
    		if(isProxyDefined!=null && isProxyDefined.equalsIgnoreCase("false")){
    			msgMap.put("proxy_defined","false");
    			swlog.log(Level.INFO," Proxy Not Defined to download the .Net FrameWork");
    			return msgMap;
    		}

    		String proxyType = SyMUtil.getSyMParameter("proxyType");
    		// Proxy type "3" ends the run without downloading and without changing agent metadata.
    		if (proxyType.equalsIgnoreCase("3")) {
    			msgMap.put("no_internet_connection","false");
    			swlog.log(Level.INFO," Proxy Defined.But No InternetConnection avail to download the .Net FrameWork");
    			return msgMap;
    		}
    		String dotnetName = SyMUtil.getProductProperty("dotnet_name");
    		final String dotnetMajorVersion = SyMUtil.getProductProperty("dotnet_major_version");
    		final String dotnetMinorVersion = SyMUtil.getProductProperty("dotnet_minor_version");
    		swlog.log(Level.INFO, "Proxy Defined for Downloading Name : " + dotnetName);
    		// Stays "false" unless the download succeeds, and is written to agent metadata on both
    		// outcomes.
    		String isReadyForInstallation = "false";
    		DCMetaDataUtil util = DCMetaDataUtil.getInstance();

    		DataObject doForDotNetInstall = doForDotNetInstall(dotnetName);
    		// Empty when no package row matches dotnetName; this is flagged through
    		// nodotnet_downloadurl and the agent metadata is left unchanged.
    		if (doForDotNetInstall.isEmpty()) {
    			SyMUtil.updateSyMParameter("nodotnet_downloadurl", "true");
    			msgMap.put("nodotnet_downloadurl","true");
    			swlog.log(Level.INFO, "DataObject is empty for .Net Framework");
    			return msgMap;
    		} else {
    			SyMUtil.updateSyMParameter("nodotnet_downloadurl", "false");
    			Row row = doForDotNetInstall.getRow("PMPatchLocation");
    			String downloadUrl = (String) row.get("PATH");
    			String executable = (String) row.get("PATCHNAME");

    			Row checksumrow = doForDotNetInstall.getRow("PMPatchLocationExtn");
    			String checkSumVal = ((String) (checksumrow.get("CHECKSUM"))) ;

    			// downloadDotNetBinaryFile either returns true or throws, so a failed download
    			// normally reaches the catch block below rather than the else branch.
    			Boolean isDownloadSuccess = downloadDotNetBinaryFile(downloadUrl,checkSumVal,executable);
    			if(isDownloadSuccess){
    				isReadyForInstallation = "true";
    				SyMUtil.updateSyMParameter("dotnet_downloadsuccess", "true");
    				msgMap.put("dotnet_downloadsuccess","true");
    				swlog.log(Level.INFO,"Downloading .Net Success");
    			}else{
    				SyMUtil.updateSyMParameter("dotnet_downloadsuccess", "false");
    				msgMap.put("dotnet_downloadsuccess","false");
    				swlog.log(Level.INFO,"Error While Downloading .Net");
    			}
    			// The target version and readiness flag are stored before
    			// generateAgentSettingsXMLsForAllCustomers runs, so it reads the updated metadata.
    			util.addOrUpdateAgentMetaData("dotnet_majorversion", dotnetMajorVersion);
    			util.addOrUpdateAgentMetaData("dotnet_minorversion", dotnetMinorVersion);
    			util.addOrUpdateAgentMetaData("isdotnet_ready_toinstall", isReadyForInstallation);
    			AgentSettingsUtil.generateAgentSettingsXMLsForAllCustomers();
    		}
    	}catch (Exception e) {
    		// A thrown download failure lands here: the success flag becomes "false", the agent
    		// metadata updates above are skipped, and isdotnet_ready_toinstall keeps its previous
    		// value.
    		SyMUtil.updateSyMParameter("dotnet_downloadsuccess", "false");
    		msgMap.put("dotnet_downloadsuccess","false");
    		swlog.log(Level.INFO,"Error While Downloading .Net");
			swlog.log(Level.WARNING,"Caught Exception while downloading .net framework 4.0 version ",	e);
		}
    	return msgMap;
    }
    
    /**
     * doForDotNetInstall Method
     * Prepare SelectQuery to get URL location, checkSum value, patchName for the corresponding dotNetName
     * @param dotNetName
     * @return
     */
    public DataObject doForDotNetInstall(String dotNetName){
    	DataObject dobj = null;
    	try{
    		// Inner joins from PackageExtn to PMPatchLocation on PATCHID and on to
    		// PMPatchLocationExtn on PMLOCATIONID drop packages that lack a location or checksum
    		// row.
    		SelectQuery selectQuery = new SelectQueryImpl(new Table("PackageExtn")); 
    		Join patchlocationRelJoin = new Join("PackageExtn", "PMPatchLocation", new String[] {"PATCHID"}, new String[] {"PATCHID"},Join.INNER_JOIN);
    		Join patchlocationExRelJoin = new Join("PMPatchLocation", "PMPatchLocationExtn", new String[] {"PMLOCATIONID"}, new String[] {"PMLOCATIONID"},Join.INNER_JOIN);
    		Column c1 = new Column("PackageExtn", "PATCHID");
    		Column c2 = new Column("PMPatchLocation", "PMLOCATIONID");
    		Column c3 = new Column("PMPatchLocationExtn", "PMLOCATIONID");
    		Column c4 = new Column("PMPatchLocationExtn", "CHECKSUM");
    		Column c5 = new Column("PMPatchLocation", "PATH");
    		Column c6 = new Column("PMPatchLocation", "PATCHNAME");

    		ArrayList colList = new ArrayList();
    		colList.add(c1);
    		colList.add(c2);
    		colList.add(c3);
    		colList.add(c4);
    		colList.add(c5);
    		colList.add(c6);
    		selectQuery.addSelectColumns(colList);
    		selectQuery.addJoin(patchlocationRelJoin);
    		selectQuery.addJoin(patchlocationExRelJoin);

    		Criteria nameCriteria = new Criteria(new Column("PackageExtn", "PACKAGE_NAME"),dotNetName, QueryConstants.EQUAL,false);
    		// Accepts locations whose language id is 0 or the patch default language id.
    		Criteria langIdCriteria = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"),new Integer[]{0,PatchUtil.getInstance().getPatchDefaultLanguageId()},QueryConstants.IN);
    		selectQuery.setCriteria(nameCriteria.and(langIdCriteria));

    		dobj = SyMUtil.getPersistence().get(selectQuery);
    		
    	}catch (Exception e) {
			// failures are ignored; null is returned
		}
    	// downloadNInstallDotNet calls isEmpty on this result, so a null from a failed query
    	// surfaces there as an exception handled by its catch block.
    	return dobj;
    }
    
    /**
     * downloadDotNetBinaryFile Method
     * Download the .Net FrameWork version available into the client data location. Also Store values in the Database
     * @param downloadURL
     * @param checkSumVal
     * @param executable
     * @return
     * @throws Exception
     */
    private Boolean downloadDotNetBinaryFile(String downloadURL,String checkSumVal,String executable) throws Exception{
        Boolean isDownloaded = false;
        // The destination folder is client-data/agent-dependencies under the installation
        // directory's webapps path, created when absent.
        String serverPath = SyMUtil.getInstallationDir()  +File.separator+ "webapps"+File.separator+"DesktopCentral";
        String clientDataPathFile = "client-data"+File.separator+"agent-dependencies";
        String destinationFile = serverPath + File.separator + clientDataPathFile;
		boolean exists = ApiFactory.getFileAccessAPI().isFileExists(destinationFile);

		if (!exists) {
			boolean success = ApiFactory.getFileAccessAPI().createDirectory(destinationFile);
			if (success) {
				swlog.log(Level.INFO,"{0} directory created", destinationFile.replace("\\","\\\\"));
			}
		}

        DownloadManager downloader = DownloadManager.getInstance();
        // Proxy settings from the patch configuration are applied to the shared DownloadManager
        // before each download.
        Properties proxyDetails = PatchUtil.getInstance().getProxyConfiguration();
        downloader.setProxyConfiguration(proxyDetails);
        
        destinationFile = destinationFile+File.separator+executable;
        
		// The flag and the "inProgress" parameter bracket the blocking download; the flag is
		// cleared right after, while the parameter is later overwritten with "true" or "false" by
		// downloadNInstallDotNet.
		inProgress = true;
		SyMUtil.updateSyMParameter("dotnet_downloadsuccess", "inProgress");
		DownloadStatus status = downloader.downloadBinaryFile(downloadURL,destinationFile, checkSumVal);
		inProgress = false;
		// A status other than 0 is rethrown with the manager's message, so callers see failure as
		// an exception and never as false.
		int downloadStatus = status.getStatus();
		//Download Unsuccessful
		if (downloadStatus != 0) {
			String msg = status.getErrorMessage();
			throw new Exception(msg);
		}
		isDownloaded = true;
		// The path saved to metadata is relative and uses forward slashes, e.g.
		// client-data\agent-dependencies\setup.exe becomes
		// client-data/agent-dependencies/setup.exe; checkDotNetExeFileExists reverses this.
		clientDataPathFile = clientDataPathFile+File.separator+executable;
		String download_url = clientDataPathFile.replace('\\', '/');
		
		DCMetaDataUtil.getInstance().addOrUpdateAgentMetaData("dotnet_filepath", download_url);
		ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, clientDataPathFile, destinationFile);
		swlog.log(Level.INFO, "Downloaded .Net framework successfully with checksum validation ");

        return isDownloaded;
    }
}
