/*
 * Builds zip archives from a list of file paths, either into a file written through the file
 * access API or into a caller-supplied in-memory stream whose bytes are returned. Each path
 * becomes an entry named after its file name. The entry goes under the given folder name, or at
 * the archive root when that name is empty. Known agent file names are cut down to a fixed entry
 * name by substring match. In the multiple-zip mode, existing mac and linux agent files are held
 * back during the main pass and written afterwards as nested zips, each with a readme added. The
 * single-zip mode writes every file directly, and failures on one file are logged without stopping
 * the rest.
 */
package com.adventnet.sym.server.util;

import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCreator 
{
	/**
	 * Separator used only to build the readme paths under the agent directory.
	 */
	private String fs = File.separator;
	private String sourceClass = ZipCreator.class.getName();
	Logger out = Logger.getLogger(sourceClass);

	public ZipCreator() {
	}
	
	/**
	 * Always uses the multiple-zip mode; exceptions are logged rather than thrown, so the caller
	 * gets no failure signal.
	 */
	public void createFolderZip(String folderName, ArrayList filePathList, String zipNamePath)
	{
		out.log(Level.INFO,"Going to zip files => " + filePathList + "\nWith name and path => " + zipNamePath);
		ZipOutputStream streamToWriteInZip = null;
		try
		{
			streamToWriteInZip = new ZipOutputStream(ApiFactory.getFileAccessAPI().writeFile(zipNamePath));
			createMultipleZipWithinZip(folderName, filePathList, streamToWriteInZip);
		}
		catch(Exception e)
		{
			out.log(Level.WARNING,"Exception in createFolderZip.....",e);
		}
		finally
		{
			try
			{
				if(streamToWriteInZip!=null)
				{
					// Closing in finally writes the zip's central directory even when adding files
					// failed partway.
					streamToWriteInZip.close();
				}
			}
			catch(Exception e)
			{
				out.log(Level.WARNING,"Exception while closing the zip output stream",e);
			}
		}
	}
	
	/**
	 * Throws nothing; one loop pass per path, then up to two nested zips appended at the end.
	 */
	private void createMultipleZipWithinZip(String folderName,ArrayList filePathList, ZipOutputStream streamToWriteInZip)
	{
		try
		{
			Iterator fileNameIter = filePathList.iterator();
			// One 1 KB copy buffer reused for every entry in this pass.
			byte buffer[] = new byte[1024];
			
			// Set when at least one existing mac or linux file was deferred; each triggers one
			// nested zip after the loop.
			boolean macEnabled = false;
			boolean linuxEnabled = false;
			ArrayList macAgentFiles = new ArrayList();
			ArrayList linuxAgentFiles = new ArrayList();
			
			int bytesIn=0;
			out.log(Level.INFO,"Writing the following files to "+folderName+"\n "+filePathList);
			while(fileNameIter.hasNext())
			{
				String filePathToRead = (String)fileNameIter.next();
				String fileNameToWrite = null;
				fileNameToWrite = ApiFactory.getFileAccessAPI().getFileName(filePathToRead);
				// Checks run in order and the first match wins, so a name such as
				// "site_computernames.txt" becomes the entry name "computernames.txt".
				if(fileNameToWrite.indexOf(AgentConstants.AGENTMST) != -1)
				{
					fileNameToWrite = AgentConstants.AGENTMST;
				}
				else if(fileNameToWrite.indexOf(AgentConstants.DISTRIBUTIONSERVERAGENTMST) != -1)
				{
					fileNameToWrite = AgentConstants.DISTRIBUTIONSERVERAGENTMST;
				}
				else if(fileNameToWrite.indexOf("computernames.txt") != -1){
					fileNameToWrite = "computernames.txt";
				}
				else if(fileNameToWrite.indexOf(AgentConstants.AGENTJSON) != -1){
					fileNameToWrite = AgentConstants.AGENTJSON;
				}
				InputStream streamToReadFile = null;
				try
				{	
					// Only existing files are deferred; a mac or linux file that does not exist
					// falls through to the direct-write branch.
					if((fileNameToWrite.indexOf("serverinfo.plist")!=-1 || fileNameToWrite.indexOf(AgentConstants.MACAGENTPKG)!= -1) && ApiFactory.getFileAccessAPI().isFileExists(filePathToRead))
					{
						macEnabled = true;
						macAgentFiles.add(filePathToRead);
					}
					else if((fileNameToWrite.indexOf(AgentConstants.LINUXAGENTBIN)!= -1 || fileNameToWrite.indexOf("serverinfo.json") != -1) && ApiFactory.getFileAccessAPI().isFileExists(filePathToRead))
					{
						linuxEnabled = true;
						linuxAgentFiles.add(filePathToRead);
						
					}
					else
					{
						// Agent json and computer-name files are read through the file access API;
						// any other path is opened straight from local disk.
						if(( fileNameToWrite.indexOf(AgentConstants.AGENTJSON) != -1 || fileNameToWrite.indexOf("computernames.txt") != -1 ) && ApiFactory.getFileAccessAPI().isFileExists(filePathToRead))
						{	
							streamToReadFile = ApiFactory.getFileAccessAPI().readFile(filePathToRead);
						}
						else if(new File(filePathToRead).exists())
						{
							streamToReadFile = new FileInputStream(filePathToRead);
						}
						
						// With folder "agent" and file "a.txt" the entry is "agent/a.txt"; with an
						// empty folder it is just "a.txt".
						String zipEntryName = folderName+"/"+fileNameToWrite;
						if(folderName.equals(""))
							zipEntryName = fileNameToWrite;
						
						ZipEntry anEntry = new ZipEntry(zipEntryName);
						streamToWriteInZip.putNextEntry(anEntry);
						
						// read returns -1 at end of stream, so copying stops on the first
						// non-positive count.
						while ((bytesIn = streamToReadFile.read(buffer)) > 0) 
						{
							streamToWriteInZip.write(buffer, 0, bytesIn);
						}
					}
				}
				catch(Exception e)
				{
					out.log(Level.WARNING,"Exception while adding file "+filePathToRead+" to zip....",e);
				}
				finally
				{
					try
					{
						// Runs after every path, including deferred ones; ZipOutputStream ignores
						// closeEntry when no entry is open.
						streamToWriteInZip.closeEntry();
					}
					catch(Exception e)
					{
						out.log(Level.WARNING,"Exception while closing the zip output stream entry");
					}
					try
					{
						if(streamToReadFile!=null)
						{
							streamToReadFile.close();
						}
					}
					catch(IOException ie)
					{
						out.log(Level.WARNING,"Exception while closing the input stream");
					}
					
				}
			}
			// Written after the loop so each nested zip follows all direct entries; the readme is
			// added as the last file inside it.
			if(macEnabled)
			{
				macAgentFiles.add(WANHandler.getInstance().getAgentDir()+fs+"resources"+fs+"macsetup"+fs+"README.html");
				createZipWithinBranchZip(folderName, AgentConstants.MACAGENTZIP,macAgentFiles, streamToWriteInZip);
			}
			if(linuxEnabled)
			{
				linuxAgentFiles.add(WANHandler.getInstance().getAgentDir()+fs+"resources"+fs+"linuxsetup"+fs+"LINUX_README.html");
				createZipWithinBranchZip(folderName, AgentConstants.LINUXAGENTZIP,linuxAgentFiles, streamToWriteInZip);
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING,"Exception while creating zip...",e);
		}
	}
	
	/**
	 * Writes each path as a direct entry, all read through the file access API, and builds no
	 * nested zips.
	 */
	private void createSingleZip(String folderName,ArrayList filePathList, ZipOutputStream streamToWriteInZip)
	{
		try
		{
			Iterator fileNameIter = filePathList.iterator();
			byte buffer[] = new byte[1024];
			
			int bytesIn=0;
			out.log(Level.INFO,"Writing the following files to "+folderName+"\n "+filePathList);
			while(fileNameIter.hasNext())
			{
				String filePathToRead = (String)fileNameIter.next();
				String fileNameToWrite = null;
				fileNameToWrite = ApiFactory.getFileAccessAPI().getFileName(filePathToRead);
				
				// Only serverinfo and mac package names are cut down here; agent json and
				// computer-name files keep their full names.
				if(fileNameToWrite.indexOf("serverinfo.plist")!=-1)
				{
					fileNameToWrite = "serverinfo.plist";
				}
				else if(fileNameToWrite.indexOf("serverinfo.json")!=-1)
				{
					fileNameToWrite = "serverinfo.json";
				}
				else if(fileNameToWrite.indexOf(AgentConstants.MACAGENTPKG)!= -1)
				{
					fileNameToWrite = AgentConstants.MACAGENTPKG;
				}
				InputStream streamToReadFile = null;
				try
				{	
					streamToReadFile = ApiFactory.getFileAccessAPI().readFile(filePathToRead);
					String zipEntryName = folderName+"/"+fileNameToWrite;
					if(folderName.equals(""))
						zipEntryName = fileNameToWrite;
					
					ZipEntry anEntry = new ZipEntry(zipEntryName);
					streamToWriteInZip.putNextEntry(anEntry);
					
					while ((bytesIn = streamToReadFile.read(buffer)) > 0) 
					{
						streamToWriteInZip.write(buffer, 0, bytesIn);
					}
					
				}
				catch(Exception e)
				{
					out.log(Level.WARNING,"Exception while adding file "+filePathToRead+" to zip....",e);
				}
				finally
				{
					try
					{
						streamToWriteInZip.closeEntry();
					}
					catch(Exception e)
					{
						out.log(Level.WARNING,"Exception while closing the zip output stream entry");
					}
					try
					{
						if(streamToReadFile!=null)
						{
							streamToReadFile.close();
						}
					}
					catch(IOException ie)
					{
						out.log(Level.WARNING,"Exception while closing the input stream");
					}
					
				}
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING,"Exception while creating zip...",e);
		}
	}
	
	/**
	 * zipSingleZip picks the mode: false gives nested mac and linux zips, true writes every file
	 * flat.
	 */
	public byte[] createFolderZip(String folderName, ArrayList filePathList, ByteArrayOutputStream zipStream,boolean zipSingleZip)
	{
		out.log(Level.INFO,"Going to zip files => " + filePathList + "\n dynamically ");
		ZipOutputStream streamToWriteInZip = null;
		try
		{
			streamToWriteInZip = new ZipOutputStream(zipStream);
			if(!zipSingleZip)
			{
				createMultipleZipWithinZip(folderName, filePathList, streamToWriteInZip);
			}
			else
			{
				createSingleZip(folderName, filePathList, streamToWriteInZip);
			}
		}
		catch(Exception e)
		{
			out.log(Level.WARNING,"Exception in createFolderZip.....",e);
		}
		finally
		{
			try
			{
				if(streamToWriteInZip!=null)
				{
					streamToWriteInZip.close();
				}
			}
			catch(Exception e)
			{
				out.log(Level.WARNING,"Exception while closing the zip output stream",e);
			}
		}
		// Read after the finally has closed the zip stream, so the bytes include the archive
		// trailer; after a failure they hold whatever was buffered.
		return zipStream.toByteArray();
	}
	
	/**
	 * Adds one outer entry named innerZipFolderName whose content is a complete zip of agentFiles.
	 * The IOException covers opening that outer entry; per-file errors are only logged.
	 */
	private void createZipWithinBranchZip(String folderName, String innerZipFolderName, ArrayList agentFiles, ZipOutputStream streamToWriteInZip) throws IOException
	{
		if(folderName.equals("")){
			streamToWriteInZip.putNextEntry(new ZipEntry(innerZipFolderName));
		}
		else{
			streamToWriteInZip.putNextEntry(new ZipEntry(folderName+"/"+innerZipFolderName));
		}
		// The inner stream writes its bytes into the outer stream, so the whole inner archive
		// becomes the data of the single outer entry.
		ZipOutputStream innerZipOutputStream = new ZipOutputStream(streamToWriteInZip);
		Iterator iterator = agentFiles.iterator();
		InputStream streamToReadFile = null;
		int bytesIn=0;
		byte buffer[] = new byte[1024];
		while(iterator.hasNext())
		{
			try
			{
				String filePath = (String) iterator.next();
				streamToReadFile = ApiFactory.getFileAccessAPI().readFile(filePath);
				String fileNameToWrite = ApiFactory.getFileAccessAPI().getFileName(filePath);
				// A name such as "1_serverinfo.plist" becomes "serverinfo.plist" inside the nested
				// zip; other names are kept.
				if(fileNameToWrite.indexOf("serverinfo.plist")!=-1)
				{
					fileNameToWrite = "serverinfo.plist";
				}
				else if(fileNameToWrite.indexOf("serverinfo.json")!=-1)
				{
					fileNameToWrite = "serverinfo.json";
				}
				innerZipOutputStream.putNextEntry(new ZipEntry(fileNameToWrite));
				while ((bytesIn = streamToReadFile.read(buffer)) > 0) 
				{
					innerZipOutputStream.write(buffer, 0, bytesIn);
				}
				innerZipOutputStream.closeEntry();
			}
			catch(Exception ex)
			{
				out.log(Level.SEVERE,"Exception in creating the dynamic zip file for mac.",ex);
			}
			finally
			{
				try
				{
					if(streamToReadFile!=null)
					{
						streamToReadFile.close();
					}
				}
				catch(IOException ex)
				{
					out.log(Level.SEVERE,"IO Exception in closing the stream",ex);
				}
			}	
		}
		try
		{
			// finish writes the inner central directory without closing the outer stream, which
			// the caller still needs; closeEntry then ends the outer entry.
			innerZipOutputStream.finish();
			streamToWriteInZip.closeEntry();
		}
		catch(IOException ex)
		{
			out.log(Level.SEVERE,"IO Exception in closing the inner zip stream",ex);
		}
	}

}
