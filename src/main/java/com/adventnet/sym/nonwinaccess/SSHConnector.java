/*
 * Runs shell commands and copies files on a remote Unix host over SSH with one stored username,
 * password and hostname. executeCommandAtRemoteMachine opens a CLI-library session through
 * createASshSession when cliSession is null and closes it after the command, so each command runs
 * in a fresh session. Non-root commands get a sudo prefix, and the stored password is sent if a
 * password prompt comes back. copyFileToRemoteMachine uses its own SSH2 connection and SCP, apart
 * from cliSession. Results come back as integer status codes or a Properties holding errorCode and
 * commandOutput.
 */
package com.adventnet.sym.nonwinaccess;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh1.Ssh1Client;
import com.maverick.ssh2.Ssh2Client;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.SocketTransport;
import com.sshtools.scp.ScpClient;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is just a Wrapper around the CLI library's SSH
 * implementation.
 */

public class SSHConnector
{
	private Logger logger = Logger.getLogger("AgentInstallerLogger");
	/**
	 * Null means no open session; createASshSession assigns it and closeExistingSshSession clears
	 * it.
	 */
	public CLISession cliSession=null;;

	SshProtocolOptionsImpl sshProtocolOptionsImpl;
	String username;
	String password;
	String hostname;

	final int totalSessionTimeout=300; // in seconds
	/**
	 * Used for the first send of any command starting with "sudo", in place of the caller's
	 * timeout; for example, a caller timeout of 80 gives 7 seconds for the command and 80 seconds
	 * for the password reply.
	 */
	final int sudoCommandTimeout=7; // in seconds
	final int regularCommandTimeout=80; // in seconds
	final int installCommandTimeout=300; // in seconds

	public SSHConnector(String username, String password, String hostname){
		// Sets the library-wide connection cap to 25 on every construction.
		CLIResourceManager.getInstance().setSystemWideMaxConnections(25);
		this.username=username;
		this.password=password;
		this.hostname=hostname;
	}

	/**
	 * Builds the protocol options from the fields and opens cliSession; returns 0 on success, 1
	 * for an unparsable port and 9 when creating or opening the session throws.
	 */
	private int createASshSession() {
		int errorStatus = 0;

		String options_dedicatedSession = "nd";
		String options_portNumber = null;
		String options_loginPrompt = null;
		String options_debug = "None";

		boolean enablePooling = false;
		boolean isDebug = false;

		sshProtocolOptionsImpl = new SshProtocolOptionsImpl();

		// These option values are fixed, so pooling is always enabled, the port is always 22 and
		// debug stays off.
		if (options_dedicatedSession.toLowerCase().equals("nd")) {
			enablePooling = true;
		}

		// Port Number
		if (options_portNumber != null) {
			try {
				int remotePort = Integer.parseInt(options_portNumber);
				sshProtocolOptionsImpl.setRemotePort(remotePort);
			} catch (Exception e) {
				logger.log(Level.INFO, "Invalid Port: " + e);
				errorStatus = 1;
				return errorStatus;
			}
		} else {
			sshProtocolOptionsImpl.setRemotePort(22);
		}

		if (options_loginPrompt != null) {
			sshProtocolOptionsImpl.setPrompt(options_loginPrompt);
		} else {
			// The prompt marks where command output ends: "#" for root and "$" for other users.
			if(username.equals("root"))
				sshProtocolOptionsImpl.setPrompt("#");
			else
				sshProtocolOptionsImpl.setPrompt("$");
		}
		if (username != null) {
			sshProtocolOptionsImpl.setLoginName(username);
		}
		if (password != null) {
			sshProtocolOptionsImpl.setPassword(password);
		}
		if (options_debug.equals("Set")) {
			isDebug = true;
		}

		sshProtocolOptionsImpl.setRemoteHost(hostname);

		try {
			cliSession = new CLISession(sshProtocolOptionsImpl, enablePooling);

			if (isDebug) {
				CLISession.setDebug(true);
				cliSession.setDebugLevel(2);
			} else {
				CLISession.setDebug(false);
			}
			cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
			// Converts seconds to milliseconds, so 300 becomes 300000.
			cliSession.setRequestTimeout(totalSessionTimeout*1000);
			cliSession.open();
			logger.log(Level.INFO, "CLISession Creation Successful : " + username + "@" + hostname);

		} catch (Exception e) {

			logger.log(Level.INFO, "CLISession Creation Failed : " + username + "@" + hostname);
			if (e instanceof LoginException) {
				logger.log(Level.INFO, "Login Failure: ");
				e.printStackTrace();

			} else if (e instanceof ConnectException) {
				logger.log(Level.INFO, "Connect Failure: ");
				e.printStackTrace();
			} else {
				e.printStackTrace();
			}
			// Login, connect and other failures all give the same code 9.
			errorStatus = 9;
		}

		return errorStatus;
	}

	/**
	 * Returns 0 when both closes succeed, otherwise 1.
	 */
	public int closeExistingSshSession(){
		int errorStatus = 0;
		try{
			cliSession.closeConnection();
			cliSession.close();
			logger.log(Level.INFO, "CLISession Close Successful : " + username + "@" + hostname);
		}catch (Exception e) {
			logger.log(Level.INFO, "CLISession Close Failed : " + username + "@" + hostname);
			logger.log(Level.INFO, "Exception : " + e);
			errorStatus = 1;
		}
		// Cleared even when closing fails, so the next command always opens a new session.
		cliSession = null;
		return errorStatus;
	}

	/**
	 * errorCode is 0 on success, 1 when no session could be assigned, 9 when sending throws and 6
	 * when the output reports the user is not in the sudoers file.
	 */
	public Properties executeCommandAtRemoteMachine(String command,int commandTimeout){
		Properties commandExecutionStatus = new Properties();
		String commandOutput = "";
		commandExecutionStatus.put("errorCode", 1);
		commandExecutionStatus.put("commandOutput", commandOutput);

		/* for non-root users,"sudo" is prefixed before the command */
		if(!username.equals("root")) {
			command = "sudo "+command;
		}
		logger.log(Level.INFO, "Executing command :" + command);
		if (cliSession == null) {
			// The returned status is ignored; the null check below decides whether to go on.
			createASshSession();
		}
		if (cliSession == null) {
			logger.log(Level.INFO, "No valid SSH Session to execute Commands on.");
			return commandExecutionStatus;
		}
		try
		{
			CLIMessage climsg = new CLIMessage("");
			CLIMessage returnMessage=null;
			int requestTimeout = commandTimeout;
			if(command.startsWith("sudo")){
				requestTimeout=sudoCommandTimeout;
			}	
			climsg.setData(command);
			climsg.setRequestTimeout(requestTimeout*1000);
			climsg.setCLIPrompt(sshProtocolOptionsImpl.getPrompt());
			returnMessage=cliSession.syncSend(climsg);
			commandOutput = returnMessage.getData().toString();
			if(command.startsWith("sudo")){
				// "assword" matches both "Password" and "password"; the trimmed output must also
				// end with ":" before the stored password is sent, this time with the caller's
				// full timeout.
				if (commandOutput.contains("assword") && commandOutput.trim().endsWith(":")){
					logger.log(Level.INFO, "Providing password for the sudo prompt.");
					climsg.setData(password);
					climsg.setRequestTimeout(commandTimeout*1000);
					returnMessage=cliSession.syncSend(climsg);
				}
			}
			// Read again so the output reflects the password reply when one was sent.
			commandOutput = returnMessage.getData().toString();
			// The session is closed after each command whether it succeeds or throws.
			closeExistingSshSession();
			
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, "Exception while executing command (" + command + ") : " + e);			
			closeExistingSshSession();			
			commandExecutionStatus.put("errorCode", 9);
			return commandExecutionStatus;
		}

		commandExecutionStatus.put("commandOutput", commandOutput);
		// Checked only after a successful send, so a failed send keeps errorCode 9.
		if(commandOutput.contains("not in the sudoers file")) {
			commandExecutionStatus.put("errorCode", 6);
			return commandExecutionStatus;
		}

		commandExecutionStatus.put("errorCode", 0);
		return commandExecutionStatus;
	}
	
        public boolean isCurrentUser (String username){
            return (this.username.equals(username));
        }
        
	/**
	 * Returns 0 only when SCP completes; every failure returns 1. Uses port 22 and the stored
	 * credentials.
	 */
	public int copyFileToRemoteMachine (String localFilePath, String remoteFilePath){
		int errorStatus = 0;
		try {
			SshConnector con = SshConnector.getInstance();

			// Accepts every host key without checking it.
			HostKeyVerification skipHostKeyVerification = new HostKeyVerification() {
				@Override
                                public boolean verifyHost(String name, SshPublicKey key) {
					return true;
				}
			};
			// context 2 is the SSH2 context
			con.getContext(2).setHostKeyVerification(skipHostKeyVerification);
			Ssh2Context ssh2Context = con.getContext(2);
			ssh2Context.setPreferredPublicKey("ssh-dss");

			SocketTransport socketTransport = new SocketTransport(hostname,22);
			socketTransport.setTcpNoDelay(true);

			SshClient ssh = con.connect(socketTransport, username);
			// SSH1 servers are disconnected and rejected with status 1.
			if(ssh instanceof Ssh1Client){
				logger.log(Level.INFO, hostname+" is an SSH1 server!! SFTP is not supported");
				ssh.disconnect();
				errorStatus = 1;
				return errorStatus;
			}

			Ssh2Client ssh2 = (Ssh2Client)ssh;
			PasswordAuthentication passwordAuthentication = new PasswordAuthentication();

			// retry until authentication completes or the connection drops
			do {
				passwordAuthentication.setPassword(password);
			} while (ssh2.authenticate(passwordAuthentication) != Ssh2Client.COMPLETE && ssh.isConnected());

			// Checked again because the loop above also ends when the connection drops.
			if(ssh.isAuthenticated()) {
				ScpClient scpClient = new ScpClient(ssh2);
				try{
					logger.log(Level.INFO, "Copying File : "+localFilePath + " -> " + username + "@" + hostname + ":" + remoteFilePath);
					scpClient.put(localFilePath,remoteFilePath,false);
					logger.log(Level.INFO, "Successfully copied");
					return errorStatus;
				}catch (Exception e) {
					logger.log(Level.INFO, "Exception during scp : " + e);
					errorStatus = 1;
					return errorStatus;
				}
			}else{
				logger.log(Level.INFO, "Authentication Failed : " + username + "@" + hostname);
				errorStatus = 1;
				return errorStatus;
			}

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception at copyFileToRemoteMachine : " + e);
			errorStatus = 1;
		}

		return errorStatus;
	}
}
