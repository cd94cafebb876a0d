/*
 * Builds the installation-details Properties from the base class's details and reshapes them. Four
 * validity and country keys are moved into one JSON string under Installation_Details, along with
 * installer values read from logs/systemlog.txt under server.home and the admin user's locale
 * language. Startup_Details and Login_Details JSON strings built from
 * conf/METracking/startupinfo.conf are then added. The working Properties lives in a static field,
 * so every instance, including each one getInstance returns, shares it. getInstallationDetails
 * must fill it from the superclass before the two setters run.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEInstallationDetails;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class MEDCInstallationDetails extends MEInstallationDetails {

	private Logger logger = Logger.getLogger("METrackLog");
	/**
	 * Static, so shared by all instances; it holds whatever object the superclass returned, and
	 * both setters change it in place.
	 */
	private static Properties dcInstallationDetails = null;
	private String sourceClass = MEDCInstallationDetails.class.getSimpleName();

	@Override
	public Properties getInstallationDetails() {
		SyMLogger.info(logger, sourceClass, "getInstallationDetails", "DCInstallationDetail implementation starts...");
		// Must run before the setters, since both read and modify this object in place.
		dcInstallationDetails = super.getInstallationDetails();
		setInsFailureDetails();
		// Runs after the failure details, so any existing keys named Startup_Details or
		// Login_Details are replaced.
		setStartupFailureDetails();
		SyMLogger.info(logger, sourceClass, "getInstallationDetails", "Details Summary : "+ getDcInstallationDetails());
		SyMLogger.info(logger, sourceClass, "getInstallationDetails", "DCInstallationDetail implementation ends...");
		return getDcInstallationDetails();
	}

	private void setInsFailureDetails() {
		try {
			// Each of the four keys below is moved, not copied: it is put in the JSON object and
			// removed from the Properties, and an absent key is simply skipped.
			JSONObject jsonObject = new JSONObject();
			if(dcInstallationDetails.containsKey("IS_Valid_Customer")) {
				jsonObject.put("IS_Valid_Customer",dcInstallationDetails.get("IS_Valid_Customer"));
				dcInstallationDetails.remove("IS_Valid_Customer");
			}
			if(dcInstallationDetails.containsKey("IS_Valid_Remarks")) {
				jsonObject.put("IS_Valid_Remarks",dcInstallationDetails.get("IS_Valid_Remarks"));
				dcInstallationDetails.remove("IS_Valid_Remarks");
			}
			if(dcInstallationDetails.containsKey("OS_Country")) {
				jsonObject.put("OS_Country",dcInstallationDetails.get("OS_Country"));
				dcInstallationDetails.remove("OS_Country");
			}
			if(dcInstallationDetails.containsKey("Usr_Personalize_Country")) {
				jsonObject.put("Usr_Personalize_Country",dcInstallationDetails.get("Usr_Personalize_Country"));
				dcInstallationDetails.remove("Usr_Personalize_Country");
			}
			// Missing or empty log values are left out of the JSON; a value found after ': ' keeps
			// its leading space, so it is never empty.
			String errReadmeExitVal = getValueFromSystemLogFile("ErrReadmeExitVal");
			SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "errReadmeExitVal : " + errReadmeExitVal);
			if(errReadmeExitVal != null && !errReadmeExitVal.equalsIgnoreCase("")){
				jsonObject.put("ErrReadmeExitVal",errReadmeExitVal);
			}
			String installerSelectedLang = getValueFromSystemLogFile("InstallerSelectedLang");
			SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "InstallerSelectedLang : " + installerSelectedLang);
			if(installerSelectedLang != null && !installerSelectedLang.equalsIgnoreCase("")){
				jsonObject.put("InstallerSelectedLang",installerSelectedLang);
			}
			// If anything from here on throws, for example on a null locale, control lands in the
			// catch after the four keys above were already removed, so they are gone and
			// Installation_Details is not written.
			Locale userLocale = DMUserHandler.getUserLocaleFromDB(DBUtil.getUVHValue("AaaUser:user_id:0"));
			jsonObject.put("AdminUserLang",userLocale.getLanguage());
			dcInstallationDetails.put("Installation_Details", jsonObject.toString());
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "setInsFailureDetails", "Exception occurred : ", e);
		}

	}

	/**
	 * Scans the log line by line and returns the text of the first non-blank line whose trimmed
	 * form starts with key; this is a prefix match, so a longer name with the same start also
	 * matches. The value begins just after the colon when the line contains ': ', otherwise just
	 * after the first '='; with neither, indexOf gives -1 and the whole line is returned. Example:
	 * 'InstallerSelectedLang: en' returns ' en' with its leading space, and 'Key=val' returns
	 * 'val'. Returns null when the file is absent, no line matches, or reading fails.
	 */
	public String getValueFromSystemLogFile(String key){
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			File file = new File(System.getProperty("server.home") + File.separator + "logs" + File.separator + "systemlog.txt");
			if(file.exists()){
				fileReader = new FileReader(file);
				bufferedReader = new BufferedReader(fileReader);
				String line	= "";
				while((line = bufferedReader.readLine()) != null){
					if (line.trim().length() > 0) {
						if (line.trim().startsWith(key)) {
							int index = 0;
							if(line.indexOf(": ") != -1) {
								index = line.indexOf(": ") + 1;
							} else {
								index = line.indexOf("=") + 1;
							}
							return line.substring(index);
						}
					}
				}
			}
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getValueFromSystemLogFile", "Exception occurred : ", e);
		} finally {
			try{
				if(fileReader != null){
					fileReader.close();
				}
				if(bufferedReader != null){
					bufferedReader.close();
				}
			} catch(Exception e){
				SyMLogger.error(logger, sourceClass, "getValueFromSystemLogFile", "Exception occurred while closing reader: ", e);
			}
		}
		return null;
	}


	private Properties getDcInstallationDetails() {
		return dcInstallationDetails;
	}


	/**
	 * getStartupDetails always returns both keys, so when it returns they are merged, replacing
	 * any existing keys of the same name.
	 */
	private void setStartupFailureDetails() {
		Properties startUpDetails = getStartupDetails();
		if(startUpDetails != null && !startUpDetails.isEmpty()) {
			dcInstallationDetails.putAll(startUpDetails);
		} 
	}

	/**
	 * Splits the config's properties by name: those beginning LA_ go into the login JSON and the
	 * rest into the startup JSON. Both keys are always present, as '{}' when no property falls in
	 * a group; for example A=1 and LA_x=2 give Startup_Details {"A":"1"} and Login_Details
	 * {"LA_x":"2"}.
	 */
	public Properties getStartupDetails() {
		String confFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "startupinfo.conf";
		JSONObject startupObj = new JSONObject();
		JSONObject loginObj = new JSONObject();
		Properties startupProps  = StartupUtil.getProperties(confFilePath);
		Enumeration e =  startupProps.propertyNames();
		while(e.hasMoreElements()) {
			String keyName = (String) e.nextElement();
			if(keyName.startsWith("LA_")) {
				loginObj.put(keyName, startupProps.getProperty(keyName));
			} else {
				startupObj.put(keyName, startupProps.getProperty(keyName));
			}
		}
		Properties failureProps = new Properties();
		failureProps.put("Startup_Details", startupObj.toString());
		failureProps.put("Login_Details", loginObj.toString());
		return failureProps;
	}

	/**
	 * Creates a new instance on every call, though all instances still share the static details
	 * object.
	 */
	public static MEDCInstallationDetails getInstance() {
		return new MEDCInstallationDetails();
	}
}
