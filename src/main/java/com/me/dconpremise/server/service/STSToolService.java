/*
 * Runs the ServerTroubleShooter tool's start and stop batch scripts on a background thread
 * whenever this service starts or stops, so the lifecycle calls return without waiting for them.
 * Each call creates a new STSToolInvoker thread, and its constant decides whether the thread
 * starts or stops the tool. Starting first runs a full stop if the lock file is present, then runs
 * the start script. Scripts run from the tool's bin folder under the server.home system property.
 * Their combined output goes line by line to the STS logger, and each stop sleeps for an interval
 * read from the tool's conf file.
 */
package com.me.dconpremise.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STSToolService implements Service {
	
	private static final Logger LOGGER = Logger.getLogger(STSToolService.class.getName());
	private static final Logger STSLOGGER = Logger.getLogger("STSLogger");
	
	private static final String BIN_FOLDER_NAME = "bin";
	private static final String CONF_FOLDER_NAME = "conf";
	private static final String SERVERTROUBLESHOOTER_FOLDER_NAME = "ServerTroubleShooter";
	private static final String LOCK_FILE_NAME = "sts.lock";
	private static final String START_BAT_NAME = "startServerTroubleShooter.bat";
	private static final String STOP_BAT_NAME = "stopServerTroubleShooter.bat";
	/**
	 * These select which path an STSToolInvoker takes; run treats any value other than START as a
	 * stop.
	 */
	private static final int START = 1;
	private static final int STOP = 0;
	
	/* (non-Javadoc)
	 * @see com.adventnet.mfw.service.Service#create(com.adventnet.persistence.DataObject)
	 */
	@Override
	public void create(DataObject serviceDO) throws Exception {
		LOGGER.log(Level.INFO, "Creating ServerTroubleShooter service...");
	}

	/* (non-Javadoc)
	 * @see com.adventnet.mfw.service.Service#start()
	 */
	@Override
	public void start() throws Exception {
		LOGGER.log(Level.INFO, "Starting ServerTroubleShooter service...");
		// The thread is never joined, so start returns at once and any script failure appears only
		// in the STS log.
		STSToolInvoker stsToolInvoker = new STSToolInvoker(START);
		stsToolInvoker.start();
	}

	/* (non-Javadoc)
	 * @see com.adventnet.mfw.service.Service#stop()
	 */
	@Override
	public void stop() throws Exception {
		LOGGER.log(Level.INFO, "Stopping ServerTroubleShooter service...");
		STSToolInvoker stsToolInvoker = new STSToolInvoker(STOP);
		stsToolInvoker.start();
	}

	/* (non-Javadoc)
	 * @see com.adventnet.mfw.service.Service#destroy()
	 */
	@Override
	public void destroy() throws Exception {
		LOGGER.log(Level.INFO, "Destroying ServerTroubleShooter service...");
	}

	/**
	 * Each instance runs one start or stop; any exception from either path is caught in run and
	 * logged as a warning, never passed back to the service.
	 */
	private class STSToolInvoker extends Thread {
		
		private int invocationType;

		public STSToolInvoker(int invType) {
			this.invocationType = invType;
		}

		@Override
		public void run() {
			try {
				if(invocationType==START) {
					startTool();					
				} else {
					stopTool();					
				}
			} catch(Exception ex) {
				STSLOGGER.log(Level.WARNING, "Caught exception in STSToolInvoker : ",ex);
			}
		}

		private void startTool() throws Exception {
			STSLOGGER.log(Level.INFO, "Starting STSTool...");
			// If the lock file exists in the bin folder, a full stop runs first, including its
			// sleep, and the start script runs only after that.
			if(isLockFileExists()) {
				STSLOGGER.log(Level.INFO, "lock file exists. Going to stop STSTool");
				stopTool();
			}
			executeCommand(START_BAT_NAME);
			STSLOGGER.log(Level.INFO, "STSTool started");
		}
		
		private void stopTool() throws Exception {
			STSLOGGER.log(Level.INFO, "Stopping STSTool...");
			executeCommand(STOP_BAT_NAME);
			//Wait till the lock is removed
			Thread.sleep(getLockFileCheckInterval());
			STSLOGGER.log(Level.INFO, "STSTool stopped");
		}
		
		private void executeCommand(String command) throws Exception {
			String runningDirPath = System.getProperty("server.home")+File.separator+SERVERTROUBLESHOOTER_FOLDER_NAME+File.separator+BIN_FOLDER_NAME;
			BufferedReader bReader = null;
			InputStreamReader reader = null;
			try {
				ProcessBuilder pb = new ProcessBuilder();
				File runningDir = new File(runningDirPath);
				pb.directory(runningDir);
				pb.redirectErrorStream(true);
				// The command is the script's absolute path with no arguments, so the script must
				// sit directly in the bin folder.
				pb.command(runningDir.getAbsolutePath()+File.separator+command);
				STSLOGGER.log(Level.INFO, "Executing command : {0} in {1} directory",new Object[] {command,runningDir});

				Process process = pb.start();
				reader = new InputStreamReader(process.getInputStream());
				bReader = new BufferedReader(reader);
				String output;
				// Reading to end of stream drains the merged stdout and stderr so the script
				// cannot block on a full pipe, and the exit code is read only after that output
				// ends.
				while ((output = bReader.readLine()) != null) {
					STSLOGGER.log(Level.INFO, output);
				}
				STSLOGGER.log(Level.INFO,"Exit code : "+process.exitValue());
			} finally {
				try {
					if(reader!=null) {
						reader.close();
					}
					if(bReader!=null) {
						bReader.close();
					}
				} catch(Exception e) {
					STSLOGGER.log(Level.WARNING, "Caught exception while closing stream : ", e);
				}
			}
		}

		private long getLockFileCheckInterval() {
			// The 5000 ms default stays in place when the file is missing, the property is absent,
			// or the value is not a number; each of these throws and is logged below.
			long interval = 5000;
			String filePath = System.getProperty("server.home")+File.separator+SERVERTROUBLESHOOTER_FOLDER_NAME+File.separator+
				CONF_FOLDER_NAME+File.separator+"STSTool.conf";
			FileInputStream fileFIS = null;
			Properties props = null;
			try {
				props = new Properties();
				fileFIS = new FileInputStream(filePath);
				props.load(fileFIS);
				// The property is in seconds and is multiplied in int arithmetic, so a value of 5
				// gives 5000 ms.
				interval = Integer.parseInt(props.getProperty("lockfile.check.interval")) * 1000;
			} catch (Exception ex) {
				STSLOGGER.log(Level.WARNING, "Caught exception while reading conf file: ",ex);
			} finally {
				if(fileFIS!=null) {
					try {
						fileFIS.close();
					} catch (IOException e) {
						STSLOGGER.log(Level.WARNING,"Caught exception while closing InputStream: ", e);
					}
				}
			}
			STSLOGGER.log(Level.INFO,"Lock file interval time : "+interval);
			return interval;
		}

		private boolean isLockFileExists() {
			// Same bin folder that executeCommand runs scripts from, with sts.lock appended.
			File lockFile = new File(System.getProperty("server.home")+File.separator+SERVERTROUBLESHOOTER_FOLDER_NAME+File.separator+BIN_FOLDER_NAME+File.separator+LOCK_FILE_NAME);
			return lockFile.exists();
		}
	}
}
