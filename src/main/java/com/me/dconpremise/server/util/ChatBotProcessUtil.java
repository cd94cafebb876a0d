/*
 * Starts, stops and checks an external chat bot process whose pid is kept in a properties file
 * under the server's bin folder. Starting is refused for MSP, PMP, Professional edition and
 * TOOLSADDON setups, or when the DisableChatBot parameter is true. Otherwise any process recorded
 * in the pid file is terminated and the file removed before a batch script is launched through
 * cmd. Shutdown and the running check both read the pid from that file, and exceptions inside the
 * try blocks are logged, with false or null returned instead.
 */
package com.me.dconpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatBotProcessUtil {

	private static Logger logger = Logger.getLogger("ChatBotClientLogger");

	/**
	 * Relative to the server home; callers prepend DCWebServerUtil.getServerHomeCanonicalPath()
	 * before opening or deleting it.
	 */
	public static final String CHATBOTPIDFILE = File.separator + "bin" + File.separator + "chatBot.pid";

	private static final String CHATBOTBAT = "ChatBotProcess.bat";

	public static final String CHATBOTPID = "pid";

	public static final String CHATBOTPORT = "port";

	public static final String CHAT_BOT_UNABLE_TO_START = "ChatBotUnableToStart";

	public static void shutdownChatBotProcess() {
		try {
			logger.info("Shutting down chat bot process.");
			Properties props = readChatBotPIDFile();
			StartupUtil.terminatePID(props.getProperty(CHATBOTPID));
			// The pid file is deleted only after termination returns without an exception.
			new File(DCWebServerUtil.getServerHomeCanonicalPath() + ChatBotProcessUtil.CHATBOTPIDFILE).delete();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while shutdownChatBotProcess", e);
		}
	}

	public static boolean startChatBotProcess() {
		logger.info("attempting to startChatBotProcess");
		String productType = LicenseProvider.getInstance().getProductType();
		if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.isPMP() || isChatBotDisabled() || new DCLicenseImpl().isProfessionalEdition() || productType.equalsIgnoreCase("TOOLSADDON")){
			logger.info("Chat bot is disabled here");
			return false;
		}
		BufferedReader reader = null;
		try {
			Properties props = readChatBotPIDFile();
			// A pid left from an earlier run is terminated only if it is still alive, and the pid
			// file is deleted in either case.
			if (props != null && !props.isEmpty()) {
				String pid = (String) props.get(CHATBOTPID);
				if (StartupUtil.isPidRunning(pid)) {
					StartupUtil.terminatePID(pid);
				}
				new File(DCWebServerUtil.getServerHomeCanonicalPath() + ChatBotProcessUtil.CHATBOTPIDFILE).delete();
			}
			// The profile's chatBoxJreMax value becomes the first script argument, followed by the
			// start command.
			int chatBotJre = ServerProfileUtil.getProfileParameters().get("chatBoxJreMax");
			ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "ChatBotProcess.bat", chatBotJre + "", "start");
			// The script runs with server.home/bin as its working directory, where
			// ChatBotProcess.bat is found by its relative name.
			File dir = new File(System.getProperty("server.home") + File.separator + "bin");
			pb.directory(dir);
			Process process = pb.start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Only the first output line is examined, and success means it contains Starting
			// ChatBotProcess. No output at all leaves line null, which the catch treats as a
			// failure.
			String line = reader.readLine();
			return line.contains("Starting ChatBotProcess");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while starting chatBot process", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Issue while starting chatBot process finally", e);
			}
		}
		// Reached only after an exception, so a failed launch logs the same message as a disabled
		// setup.
		logger.info("Chat bot is disabled here");
		return false;
	}

	public static boolean isChatBotProcessRunning() {
		try {
			Properties props = readChatBotPIDFile();
			return StartupUtil.isPidRunning(props.getProperty(CHATBOTPID));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while isChatBotProcessRunning", e);
		}
		return false;
	}

	/**
	 * Loads the pid file as key=value properties. If the file is missing or unreadable, the error
	 * is logged and null is returned.
	 */
	public static Properties readChatBotPIDFile() {
		FileInputStream fis = null;
		try {
			File lockFile = new File(DCWebServerUtil.getServerHomeCanonicalPath() + CHATBOTPIDFILE);
			Properties props = new Properties();
			fis = new FileInputStream(lockFile);
			props.load(fis);
			return props;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while readChatBotPIDFile",  e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Issue while finally readChatBotPIDFile",  e);
				}
			}
		}
		return null;
	}

	public static boolean isAndroidAppBeingUsed() {
		try {
			// Matches rows of MobileAppAPILoginExtn whose ANDROID_APP column equals true; any
			// matching row makes the result true.
			Criteria criteria = new Criteria(new Column("MobileAppAPILoginExtn", "ANDROID_APP"), true, QueryConstants.EQUAL, false);
			DataObject qmdDO = SyMUtil.getPersistence().get("MobileAppAPILoginExtn", criteria);
			return !qmdDO.isEmpty(); 
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while isAndroidAppBeingUsed", e);
		}
		return false;
	}
	
	public static boolean isChatBotDisabled() {
		try {
			String value = SyMUtil.getSyMParameter("DisableChatBot");
			// Boolean.parseBoolean ignores case, so TRUE disables the bot while yes or 1 do not.
			return value != null && !value.isEmpty() && Boolean.parseBoolean(value);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Issue while isAndroidAppBeingUsed", e);
		}
		return false;
	}
}
