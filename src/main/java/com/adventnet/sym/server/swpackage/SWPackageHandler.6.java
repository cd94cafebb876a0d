package com.adventnet.sym.server.swpackage;

import com.adventnet.i18n.I18N;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds ordered label-to-value maps for a package summary. Keys are localized labels, so their
 * insertion order is the display order. Each builder catches any exception and returns whatever it
 * added before the failure.
 */
public class SWPackageHandler implements SDConstants
{
	
	private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
	
	/**
	 * Every property read here must be present. A missing key or a wrong type stops the map at
	 * that point, without any error reaching the caller.
	 */
	public LinkedHashMap getPackageInfoMap(Properties packageProps)
	{
	    LinkedHashMap packInfoMap = new LinkedHashMap();
		try{
		    //General Package Information
		    packInfoMap.put(I18N.getMsg("dc.sd.addpackage.application_name"), (String)packageProps.get("PACKAGE_NAME"));
		    String version = (String)packageProps.get("PACKAGE_VERSION");
		    if(version.equals(""))
		        version="-";
			packInfoMap.put(I18N.getMsg("dc.common.VERSION"), version);		
			// Type 1 is MSI, 3 is Mac, 4 is Ubuntu and 8 is Debian. Any other value, including
			// unlisted ones, is labeled as EXE.
			Integer type = (Integer) packageProps.get("PACKAGE_TYPE");
			String packValue = I18N.getMsg("dc.sd.filter.exe_only");
			if(type.intValue() == 1) {
				packValue = I18N.getMsg("dc.sd.filter.msi_only");
			}
			else if(type.intValue() == 3)
			{
				packValue = I18N.getMsg("dc.common.MAC");				
			}
			else if(type.intValue() == 4)
			{
				packValue = I18N.getMsg("dc.common.UBUNTU");				
			}
			else if(type.intValue() == 8)
			{
				packValue = I18N.getMsg("dc.common.DEBIAN");				
			}
			packInfoMap.put(I18N.getMsg("desktopcentral.config.windowsInstaller.addMore.Package_Type"), packValue);
			Integer osType = (Integer) packageProps.get("OS_PLATFORM");

			// Platform 2 is Mac and 3 is Linux. Every other value is shown as Windows.
			String osPlatform = I18N.getMsg("dc.common.WINDOWS");
			if(osType.intValue() == 2) {
				osPlatform = I18N.getMsg("dc.common.MAC");
			} else if(osType.intValue() == 3) { 
				osPlatform = I18N.getMsg("dc.common.LINUX");
			}
			packInfoMap.put(I18N.getMsg("dc.mdm.device_mgmt.platform"), osPlatform);
			
			Integer licType = (Integer) packageProps.get("PACKAGE_LICENSE_TYPE");
			// 1 is commercial and 2 is non-commercial. Any other value is shown as unknown.
			String packLicValue = I18N.getMsg("dc.common.UNKNOWN");
			if(licType.intValue() == 2)
			{
				packLicValue = I18N.getMsg("dc.common.NON_COMMERCIAL");
			}
			else if(licType.intValue() == 1)
			{	
				packLicValue = I18N.getMsg("dc.inv.sw.COMMERCIAL");
			}
			packInfoMap.put(I18N.getMsg("dc.sd.addpackage.package_lic_type"), packLicValue);
			Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
			// Only option 1 is HTTP. Every other value is shown as a network share.
			String pathTypeStr = I18N.getMsg("dc.common.NETWORK_SHARE");
			if(pathType.intValue() == 1)
			{	
				pathTypeStr = I18N.getMsg("dc.sd.addpackage.http_path_summary");
			}
			packInfoMap.put(I18N.getMsg("dc.sd.path_type"), pathTypeStr);
			String manufacturer = (String)packageProps.get("PACKAGE_MANUFACTURER");
			if(manufacturer.equals(""))
			    manufacturer = "-";
		    packInfoMap.put(I18N.getMsg("dc.common.VENDOR"), manufacturer);
		    // Language and description are left out when they are empty, rather than shown as "-".
		    String lang = (String)packageProps.get("PACKAGE_LANGUAGE");
		    if(!lang.equals(""))
		    {
		        packInfoMap.put(I18N.getMsg("dc.common.LANGUAGE"), lang);
		    }
		    String desc = (String)packageProps.get("PACKAGE_DESC");
		    if(!desc.equals(""))
			packInfoMap.put(I18N.getMsg("dc.common.DESCRIPTION"), desc);
			
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting package general Information", ex);
        }
		return packInfoMap;
	}
	/**
	 * Shows the uploaded files for HTTP packages and the root path for every other kind. The
	 * transform file and the install and uninstall properties appear only when they are non-empty.
	 */
	public LinkedHashMap getMSIPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap msiPropsMap = new LinkedHashMap();
		try{
		    String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
		    String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    if(rootPath.equals(""))
		        rootPath = "-";
		    // This is computed before the path-type check, so it runs even when only the root path
		    // will be shown. A failure inside it is logged there and yields "".
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    String packPath = (String)packageProps.get("PACKAGE_PATH");
		    Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.http_filename"), packPath);
			if(pathType.intValue() == 1)
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
			}
			else
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.root_path"), rootPath);
			}
			String mstFile = (String)packageProps.get("TRANSFORMS_FILE");
			if(!mstFile.equals(""))
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.mst_filename"), mstFile);
			}
		    if(!installCmd.equals(""))
		    {
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.install_properties"), installCmd);
		    }
		    if(!uinstallCmd.equals(""))
		    {
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.uninstall_properties"), uinstallCmd);
		    }
			Boolean disableUninstall = (Boolean)packageProps.get("DISABLE_ADDREMOVE_UNINST");
			Boolean enableLog = (Boolean)packageProps.get("ENABLE_LOGGING");
			String trueStr="True";
			// Unboxing throws if the flag is missing. The catch then drops both this entry and the
			// logging entry.
			if(disableUninstall){
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.msi.disable_uninstall"), trueStr);
			}
			if(enableLog){
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.msi.enable_logging"), trueStr);
			}	    
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting MSI package properties", ex);
        }		
		return msiPropsMap;
	}
	// Joins the uploaded file names, each without the root path prefix, separated by ", "
	public String getUploadedFilesAsStr(Properties packageProps)
	{
	    String uploadedFileNames = "";
	    try{
		    ArrayList uploadedFiles = (ArrayList)packageProps.get("URL");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    // The "-" placeholder also sets how many characters line 149 strips, not just what is
		    // shown.
		    if(rootPath.equals(""))
		        rootPath = "-";
			for(int i=0;i<uploadedFiles.size();i++){
				String fileName = (String)uploadedFiles.get(i);
				// Each entry must start with the root path plus one separator character. For root
				// "C:\pkg" and entry "C:\pkg\setup.exe", this keeps "setup.exe". An empty root
				// becomes "-", so one character of length is dropped plus the separator, which is
				// two characters in total.
				String replacedFiles = fileName.substring(rootPath.length()+1);
				if(i==0){
				    uploadedFileNames = replacedFiles;
				}else{
				    uploadedFileNames = uploadedFileNames+", "+replacedFiles;
				}
			}
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting Uploaded files package properties", ex);
        }	

	    return uploadedFileNames;
	}
	/**
	 * Empty install or uninstall commands and an empty list of removal paths are shown as "-", so
	 * these three labels are always present when the method succeeds.
	 */
	public LinkedHashMap getMACPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap macPropsMap = new LinkedHashMap();
	    try
        {
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    macPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
		    ArrayList filePath = (ArrayList)packageProps.get("UNINSTALL_FILE_PATH");
			String filePathStr = "";
			// Removal paths are joined with "," and no space, unlike the ", " used for uploaded
			// files.
			for(int i=0;i<filePath.size();i++){
				String fileName = (String)filePath.get(i);
				if(i==0){
				    filePathStr = fileName;
				}else{
				    filePathStr = filePathStr+","+fileName;
				}
			}
			if(installCmd.equals(""))
			    installCmd = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_installation_command"), installCmd);
			if(uinstallCmd.equals(""))
			    uinstallCmd = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_uninstallation_command"), uinstallCmd);
			if(filePathStr.equals(""))
			    filePathStr = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.mac.path_remove"), filePathStr);
		}catch(Exception ex){
		    swdistributelog.log(Level.WARNING, "Caught Exception while getting Mac package properties", ex);
        }
	    return macPropsMap;
	}
	/**
	 * This matches the Mac builder except for the prefix trimmed from the uploaded-file list, and
	 * it reuses the Mac message keys for labels.
	 */
	public LinkedHashMap getLinuxPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap linuxPropsMap = new LinkedHashMap();
	    try
        {
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    // Drops the first 7 characters of the joined list. If the list is shorter than 7
		    // characters (for example, no files were uploaded), substring throws, and the catch
		    // leaves the map without any entries.
		    uploadedFileNames = uploadedFileNames.substring(7);
		    linuxPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
		    ArrayList filePath = (ArrayList)packageProps.get("UNINSTALL_FILE_PATH");
			String filePathStr = "";
			for(int i=0;i<filePath.size();i++){
				String fileName = (String)filePath.get(i);
				if(i==0){
				    filePathStr = fileName;
				}else{
				    filePathStr = filePathStr+","+fileName;
				}
			}
			if(installCmd.equals(""))
			    installCmd = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_installation_command"), installCmd);
			if(uinstallCmd.equals(""))
			    uinstallCmd = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_uninstallation_command"), uinstallCmd);
			if(filePathStr.equals(""))
			    filePathStr = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.mac.path_remove"), filePathStr);
		}catch(Exception ex){
		    swdistributelog.log(Level.WARNING, "Caught Exception while getting Linux package properties", ex);
        }
	    return linuxPropsMap;
	}
	public LinkedHashMap getEXEPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap exePropsMap = new LinkedHashMap();
		try{
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    if(rootPath.equals(""))
		        rootPath = "-";
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
			Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
			// The install command is always added, even when empty, while the uninstall command is
			// added only when it is non-empty.
			exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.exe.install_command"), installCmd);
			if(pathType.intValue() == 1)
			{
				exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
			}
			else
			{
				exePropsMap.put(I18N.getMsg("dc.sd.addpackage.exe.root_path"), rootPath);
			}
			if(!uinstallCmd.equals(""))
			{
			exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.exe.uninstall_command"), uinstallCmd);
			}
		}catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Caught Exception while getting EXe package properties", ex);
        }
		return exePropsMap;
	}

}
