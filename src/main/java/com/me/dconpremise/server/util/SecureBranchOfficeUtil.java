/*
 * Command-line tool that switches one remote office between HTTP and HTTPS communication. main
 * builds the object, and the constructor sets up the log and the database home.
 * validateAndChangeCommunication then checks the setup and an argument of the form name=mode,
 * starts the persistence server, and passes the name and mode to changeCommunication.
 * changeCommunication looks up the office and applies the mode. Each failure path prints a message
 * and ends the process with status 1.
 */
package com.me.dconpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.SecurityUtil;
import com.me.devicemanagement.onpremise.start.DCConsoleOut;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureBranchOfficeUtil extends StandAlonePersistence {

	private static Logger logger=Logger.getLogger(SecureBranchOfficeUtil.class.getName());

	/**
	 * Sets up the log and the database home before validateAndChangeCommunication can start the
	 * server.
	 */
	public SecureBranchOfficeUtil() {
		initLog();
		BackupRestoreUtil.setDBHome();
	}

	private static void showMsgInConsoleAndLog(String msg) {
		DCConsoleOut.println(msg);
		logger.log(Level.INFO, msg);
	}

	/**
	 * To start the PersistenceServer:
	 * @throws Exception
	 */
	@Override
	public void startServer() throws Exception {
		try {
			// Any startup failure is rethrown unchanged, so changeCommunication is never reached
			// and main prints the stack trace.
			super.startServer();
		}
		catch(Exception e) {
			throw e;
		}
	}

	public void validateAndChangeCommunication(String[] parameters) throws Exception{
		// MSP setups are refused before the arguments are read, because notApplicableException
		// exits the JVM.
		if (CustomerInfoUtil.getInstance().isMSP()) {
			notApplicableException();
		}
		DCConsoleOut.println(parameters.length + "");
		if(parameters.length < 1) {
			invalidCommandException(parameters);
		} else {
			String passedInput = parameters[0];
			// Only the first argument is used. For example, Branch1=https splits into the name
			// Branch1 and the mode https, and the mode is matched ignoring case.
			if(passedInput.contains("=")) {
				String []inputs = passedInput.split("=");
				String communicationMode = inputs[1];
				if(communicationMode.equalsIgnoreCase("HTTP") || communicationMode.equalsIgnoreCase("HTTPS")){
					DCConsoleOut.println("Parameter Checks Passed");
					// The persistence server starts only after the arguments pass, so bad input
					// never reaches the database.
					startServer();
					changeCommunication(inputs[0],inputs[1]);
				} else {
					invalidCommandException(parameters);
				}
			} else {
				invalidCommandException(parameters);
			}
		}
	}

	public void changeCommunication(String remoteOfficeName, String mode) throws Exception {
		DCConsoleOut.println("change communication called");
		Criteria branchOfficeCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOfficeName, QueryConstants.EQUAL); 
		DataObject remoteOffice = DataAccess.get("BranchOfficeDetails",branchOfficeCriteria);
		// The office name must match exactly. No matching row means invalidROException ends the
		// process.
		if(remoteOffice.isEmpty()) {
			invalidROException(remoteOfficeName);
		}
		else {
			Long remoteOfficeId = (Long)remoteOffice.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
			showMsgInConsoleAndLog("Going to enable "+mode+" for remote office " + remoteOfficeId);
			// Any mode other than HTTP gives secure = true, which after the earlier check means
			// HTTPS.
			Boolean secure = mode.equalsIgnoreCase("HTTP") ? false : true;
			// The offices' agents are regenerated for the new mode; their access log names why.
			MSTLogHandler.getInstance().setSource("Remote Office Communication Changed");
			SecurityUtil.secureSingleRemoteOffice(secure, remoteOfficeId);
			showMsgInConsoleAndLog("Successfully updated");
		}
	}

	/**
	 * To initialize the Log feature:
	 */
	private static void initLog() {
		try {
			String homeDir = System.getProperty("server.home");
			String logFilePath = homeDir + File.separator + "logs" + File.separator + "changeRemoteOfficeCommunication0.txt";
			File logFile = new File(logFilePath);
			Long fileSize = logFile.length();
			long fileSizeInKB = fileSize / 1024L;
			// The branch runs only for files over 1000 KB. Because of integer division, a file of
			// 1,025,023 bytes gives 1000 KB and is left as it is.
			if (fileSizeInKB > 1000L) {
				String destFilePath = homeDir + File.separator + "logs" + File.separator + "changeRemoteOfficeCommunication0.txt";
				if (new File(destFilePath).exists())
					new File(destFilePath).delete();
				logFile.renameTo(new File(destFilePath));
			}
			PersistenceUtil.initLog(logFilePath);
			logger.log(Level.INFO, "\n\n ########################################################### \n\n");
		} catch (FileNotFoundException ex) {
			logger.log(Level.WARNING, "changeRemoteOfficeCommunication0.txt File not Found", ex);
		}
	}

	/**
	 * Each of the three helpers logs a warning, prints the same text and calls System.exit(1). The
	 * JVM stops there and never returns to the caller or runs main's finally block.
	 */
	private void invalidCommandException(String []command) throws Exception{
		String Exception = "Unable to process the command: \n"+
		"The command should be like: changeROCommunication.bat <Remote-Office-Name>=<HTTP/HTTPS>";
		logger.log(Level.WARNING,Exception);
		DCConsoleOut.println(Exception);
		System.exit(1);
	}

	private void notApplicableException() throws Exception{
		String Exception = "Communication Mode cannot be changed for MSP setup";
		logger.log(Level.WARNING,Exception);
		DCConsoleOut.println(Exception);
		System.exit(1);
	}

	private void invalidROException(String remoteOfficeName) throws Exception {
		String Exception = "Remote Office - "+remoteOfficeName+ " does not exist";
		logger.log(Level.WARNING,Exception);
		DCConsoleOut.println(Exception);
		System.exit(1);
	}

	/**
	 * Main method to execute this utility
	 * @param args
	 * @throws java.lang.Exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			SecureBranchOfficeUtil secureROObject = new SecureBranchOfficeUtil();
			secureROObject.validateAndChangeCommunication(args);
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
				// A fresh StandAlonePersistence is used only to stop the database, on both the
				// normal and exception paths.
				StandAlonePersistence stopServer = new StandAlonePersistence();
				stopServer.stopDB();
		}
		// Status 0 is returned even when an exception was printed above.
		System.exit(0);
	}
}
