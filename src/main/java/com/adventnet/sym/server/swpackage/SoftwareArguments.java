/*
 * Holds a software package's install and uninstall settings: upload lists, the package path and
 * root path, the source URL and the commands. It is a plain mutable holder whose constructor is
 * package-private, so only this package can create it. String fields start as empty strings and
 * isHTTPUpload starts as true, while the lists and the array stay null until set. toString builds
 * a log summary that doubles backslashes in paths and reports only whether each command is set,
 * never its text.
 */
package com.adventnet.sym.server.swpackage;

import java.util.ArrayList;

public class SoftwareArguments
{
	private boolean isHTTPUpload = true;
	
	private ArrayList<UploadedFile> uploadList;
	
	private ArrayList<UploadedFile> uninstalluploadList;
	
	private ArrayList<UploadedFile> uploadDebList;
	
	private String path = "";
	
	private String rootPath = "";
	
	private String sourceURL = "";
	
	private String installCommand = "";
	
	private String installCommandParams = "";
	
	private String uninstallCommand = "";
	
	private String[] uninstallFileList;
	
	/**
	 * Package-private, so only classes in this package can build instances.
	 */
	SoftwareArguments()
	{
		
	}
	public ArrayList<UploadedFile> getUploadList()
	{
		return uploadList;
	}
	
	public void setUploadList(ArrayList<UploadedFile> uploadList)
	{
		this.uploadList = uploadList;
	}
	
	
	public ArrayList<UploadedFile> getUploadDebList()
	{
		return uploadDebList;
	}
	public void setUploadDebList(ArrayList<UploadedFile> uploadDebList)
	{
		this.uploadDebList = uploadDebList;
	}
	
	public ArrayList<UploadedFile> getUninstallUploadList()
	{
		return uninstalluploadList;
	}
	
	public void setUninstallUploadList(ArrayList<UploadedFile> uninstalluploadList)
	{
		this.uninstalluploadList = uninstalluploadList;
	}
	
	public String[] getUninstallFileList() {
		return uninstallFileList;
	}

	public void setUninstallFileList(String[] uninstallFileList) {
		this.uninstallFileList = uninstallFileList;
	}

	public String getInstallCommand() 
	{
		return installCommand;
	}
	
	public void setInstallCommand(String installCommand) 
	{
		this.installCommand = installCommand;
	}
	
	public String getInstallCommandParams() 
	{
		return installCommandParams;
	}
	
	public void setInstallCommandParams(String installCommandParams) 
	{
		this.installCommandParams = installCommandParams;
	}
	
	public boolean isHTTPUpload() 
	{
		return isHTTPUpload;
	}
	
	public void setIsHTTPUpload(boolean isHTTPUpload)
	{
		this.isHTTPUpload = isHTTPUpload;
	}
	
	public String getPath() 
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getRootPath() 
	{
		return rootPath;
	}
	
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}
	
	public String getSourceURL() 
	{
		return sourceURL;
	}
	
	public void setSourceURL(String sourceURL)
	{
		this.sourceURL = sourceURL;
	}
	
	public String getUninstallCommand() 
	{
		return uninstallCommand;
	}
	
	public void setUninstallCommand(String uninstallCommand)
	{
		this.uninstallCommand = uninstallCommand;
	}
	
	/**
	 * Doubles each backslash in the paths, so C:\pkg prints as C:\\pkg. Setting path, rootPath or
	 * any command to null makes this method throw NullPointerException.
	 */
	public String toString()
	{
		String description="";
		
		description += "\n HTTP_UPLOAD\t = "+isHTTPUpload;
		description += "\n PACKAGE_PATH\t = "+path.replace("\\", "\\\\");
		description += "\n ROOT_PATH\t = "+rootPath.replace("\\", "\\\\");
		
		description += "\n INSTALL_CMD\t = "+(!installCommand.isEmpty());
		description += "\n INSTALL_PARAM\t = "+(!installCommandParams.isEmpty());
		description += "\n UNINSTALL_CMD\t = "+(!uninstallCommand.isEmpty());
		
		return description;
	}
}
