/*
 * Runs file and command operations on a remote non-Windows machine through an SSHConnector, and
 * extracts or rewrites values in text locally. Each remote method builds a shell command from a
 * fixed prefix plus single-quoted arguments and hands it to the connector. It then logs according
 * to the returned errorCode and gives back the connector's Properties unchanged, so callers read
 * the same errorCode and commandOutput keys. All remote calls share the connector passed to the
 * constructor. generateDomainJSONPath writes a small JSON file on the server side and returns its
 * path.
 */
package com.adventnet.sym.nonwinaccess;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NonWinAccessUtil 
{
	/**
	 * Logger.getLogger returns the same logger for the same name, so these lines go wherever that
	 * named logger is configured; successful commands log their full output at INFO.
	 */
	private Logger logger = Logger.getLogger("AgentInstallerLogger");
	/**
	 * Set only by the constructor; every remote method dereferences it, so a null connector fails
	 * with NullPointerException on the first call.
	 */
	SSHConnector sshConnector; 
	/**
	 * Each prefix ends in a space or slash so the quoted argument can be appended directly; the
	 * fields are static and not final, so changing one changes it for every instance.
	 */
	static String lsCommand = "ls " ;
	static String catCommand = "cat " ;
	static String rmCommand = "rm -f "; 
	/**
	 * -r removes directories recursively and -f makes a missing path succeed rather than fail.
	 */
	static String rmDirCommand = "rm -fr "; 
	static String chmodXCommand = "chmod +x ";
	/**
	 * -r lets a directory be copied; -f overwrites a destination that cannot be opened.
	 */
	static String cpCommand = "cp -fr ";
	static String runRelativePathCommand = "./";
	
	public NonWinAccessUtil(SSHConnector sshConnector) {
		this.sshConnector = sshConnector;
	}
	
	public Properties listAgentContent(String path)
	{
		String commandToExecute = NonWinAccessUtil.lsCommand+quoteShellArgument(path);
		// The second argument is 80 for every file command here and 300 only in runAgentFile. The
		// errorCode entry must be an Integer, because the unboxing comparison below throws
		// NullPointerException when it is absent.
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) 
		{
			logger.log(Level.INFO, "Unable to list contents of : "+path+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} 
		else 
		{
			logger.log(Level.INFO, "List Content : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public Properties readAgentFile(String filePath) 
	{
		String commandToExecute = NonWinAccessUtil.catCommand + quoteShellArgument(filePath);
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to read the file : "+filePath+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "File Content : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public Properties removeAgentFile(String filePath) 
	{
		String commandToExecute = NonWinAccessUtil.rmCommand + quoteShellArgument(filePath);
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to remove the file : "+filePath+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "Remove File Output : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public Properties removeAgentDirectory(String filePath) 
	{
		// Same flow as removeAgentFile but recursive, and it reuses that method's log text.
		String commandToExecute = NonWinAccessUtil.rmDirCommand + quoteShellArgument(filePath);
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to remove the file : "+filePath+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "Remove File Output : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}

	public Properties giveExecutablePermissionToAgentFile(String filePath)
	{
		String commandToExecute = NonWinAccessUtil.chmodXCommand + quoteShellArgument(filePath);
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to change permission of file : "+filePath+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "Chmod File Output : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public Properties runAgentFile(String filePathOrCommand, int commandOrFile) 
	{
		String commandToExecute = "";
		// A command is sent unquoted so it can carry its own arguments, and an absolute file path
		// is also sent as-is; a relative file such as install.sh becomes ./install.sh.
		if(commandOrFile == NonWinConstants.COMMAND_OR_FILE_COMMAND || filePathOrCommand.startsWith("/")) {
			commandToExecute = filePathOrCommand;
		} else {
			commandToExecute = NonWinAccessUtil.runRelativePathCommand + filePathOrCommand;
		}
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 300 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to run the file : "+filePathOrCommand+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "Run Output : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public Properties copyFile(String srcPath, String destPath) 
	{
		// Both paths are quoted separately and joined by one space, so spaces inside either path
		// do not split the arguments.
		String commandToExecute = NonWinAccessUtil.cpCommand + quoteShellArgument(srcPath) +" "+ quoteShellArgument(destPath);
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine( commandToExecute, 80 );
		if((Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ) != NonWinConstants.ERROR_SUCCESS ) {
			logger.log(Level.INFO, "Unable to copy file from Source to Destination : "+srcPath+" -> "+destPath+" Error Code : "+(Integer)commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_ERROR_CODE ));
		} else {
			logger.log(Level.INFO, "Cp File Output : "+commandExecutionStatus.get( NonWinConstants.PROP_KEY_CMD_OUTPUT ));
		}
		return commandExecutionStatus;
	}
	
	public int copyFileToAgent(String localFilePath, String remoteFilePath )
	{
		// Returns the connector's int status directly, with no logging and no Properties.
		return sshConnector.copyFileToRemoteMachine(localFilePath, remoteFilePath );
	}
	
	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped quote,
	 * reopen), so the shell sees one literal word; it's becomes 'it'\''s', and null becomes an
	 * empty argument.
	 */
	private static String quoteShellArgument(String argument)
	{
		if (argument == null) {
			return "''";
		}
		return "'" + argument.replace("'", "'\\''") + "'";
	}
	
	public String getPatternMatch(String wholeContent, String patternToMatch)
	{
		String matchedContent = "";
		logger.log( Level.INFO, "Pattern : "+patternToMatch );
		// Compiled outside the try, so an invalid pattern throws PatternSyntaxException to the
		// caller, and a null wholeContent fails at matcher() the same way.
		Pattern pattern = Pattern.compile(patternToMatch);
		Matcher matcher = pattern.matcher(wholeContent);
		try {
			// Only the first match counts, and the pattern must have a group 1. With no match,
			// group(1) throws IllegalStateException and the result stays "". For example,
			// "\"serverport\": \"(.+?)\"" on {"serverport": "8020"} yields 8020.
			matcher.find();
			matchedContent = matcher.group(1);
		} catch (Exception e) {
			logger.log( Level.INFO, "Exception at getPatternMatch : "+e );
		}
		return matchedContent;
	}
	
	public String replacePatternMatch(String wholeContent, String patternToMatch, String contentToReplace)
	{
		String replacedContent = "";
		logger.log( Level.INFO, "Pattern : "+patternToMatch );
		Pattern pattern = Pattern.compile(patternToMatch);
		Matcher matcher = pattern.matcher(wholeContent);
		try {
			// $ and \ in the replacement are read as group references and escapes. If that reading
			// fails, the replacement is applied again as literal text.
			replacedContent = matcher.replaceAll(contentToReplace);
		} catch (Exception e) {
			logger.log( Level.INFO, "Exception at replacePatternMatch : "+e );
			// replaceAll resets the matcher first, so the retry scans from the start. A null
			// replacement makes the first call throw, skips the retry and returns "".
			if (contentToReplace != null) {
				replacedContent = matcher.replaceAll(Matcher.quoteReplacement(contentToReplace));
			}
		}
		return replacedContent;
	}
	
	/**
	 * Builds <client data parent dir>/server-data-temp/<current millis>.json and writes the domain
	 * name and its AD domain name into it. Any failure, including the lookup or the write, is
	 * logged and turns into a null return.
	 */
	public String generateDomainJSONPath(String nameSpace) 
	{
		try
		{
			String serverTempFolder = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+ "server-data-temp" + File.separator + System.currentTimeMillis() + ".json";
			JSONObject domainJSON = new JSONObject();
			domainJSON.put("DomainName", nameSpace);
			domainJSON.put("ADDomainName", SoMUtil.getInstance().getADDomainName(nameSpace));
			// toString(4) pretty-prints the JSON with four-space indentation before it is written
			// as bytes.
			ApiFactory.getFileAccessAPI().writeFile(serverTempFolder,domainJSON.toString(4).getBytes());
			return serverTempFolder;
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE,"Exception in generating the domain json path",ex);
		}
		return null;
	}

}
