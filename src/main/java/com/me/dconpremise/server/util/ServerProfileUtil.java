/*
 * Chooses a server sizing profile from conf/serverProfiles.xml under the server.home directory and
 * applies it, run as a command-line tool while the server is stopped. A profile is picked either
 * by number or, with "calc", from the machine's physical core count and RAM when these differ from
 * the values recorded in ServerHardware.conf. setServerProfile reads the profile's numbers and
 * writes them into wrapper-arch.conf, websettings.conf, database_params.conf and, on Postgres, the
 * Postgres memory settings, recording the result in the serverProfileSet server parameter. Without
 * overwrite each setting is only raised, and for most of them a larger existing value marks the
 * profile as custom. serverValuesSet reports the current values as one pipe-separated string.
 */
package com.me.dconpremise.server.util;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.DBPostgresOptimizationUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.util.CheckServerStatus;
import com.me.devicemanagement.onpremise.winaccess.WmiAccessProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerProfileUtil extends StandAlonePersistence{
	/**
	 * Keys of the map built by getProfileParameters; each matches the XML attribute name it is
	 * read from.
	 */
	private static final String JREMAX = "JreMax";
	private static final String JREMIN = "JreMin";
	private static final String APACHETHREADS = "ApacheThreads";
	private static final String POSTGRESMEMORY = "PostgresMemory";
	private static final String DBCONNECTIONCOUNT = "MaxConnections";
	private static final String TOMCATMAXTHREADS = "maxThread";
	private static final String TOMCATMAXCONNECTIONS = "maxConnections";
	private static final String TOMCATACCEPTCOUNT = "acceptCount";
	public static final String CHATBOTJREMAX = "chatBoxJreMax";

	/**
	 * Created lazily by getInstance; only main uses the instance, to start and stop persistence.
	 */
	private static ServerProfileUtil serProfile = null;
	private static Logger logger = Logger.getLogger(ServerProfileUtil.class.getName());
	/**
	 * These paths are relative and are always prefixed with the server.home system property before
	 * use.
	 */
	private static String serverProfilesFilePath = File.separator + "conf" + File.separator + "serverProfiles.xml";
	private static String wrapperArchPath = File.separator + "conf" + File.separator + "wrapper-arch.conf";
	private static String websettingsPath = File.separator + "conf" + File.separator + "websettings.conf";
	private static String databaseParamsPath = File.separator + "conf" + File.separator + "database_params.conf";
	/**
	 * Holds the hardware snapshot (physicalCores, RAM, recalculateProfiles) that isHardwareChanged
	 * compares against the live machine.
	 */
	private static String serverHardwareFilePath = File.separator + "conf" + File.separator + "ServerHardware.conf";

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ServerProfileUtil getInstance() {
		if (serProfile == null) {
			serProfile = new ServerProfileUtil();
		}
		return serProfile;
	}

	/**
	 * Takes one argument, either "calc" or a profile number, and exits with status 1 on a missing
	 * argument, a running server or any failure, and with 0 otherwise.
	 */
	public static void main(String[] args) {
		boolean failed = false;
		try {
			// System.exit inside the try ends the JVM without running the finally block, so stopDB
			// is not reached on this path or the server-running path.
			if (args.length < 1) {
				showSyntaxAndExit(true);
			}
			initLogger();
			// Profiles rewrite configuration files that the running server reads, so the tool
			// refuses to continue while the server is up.
			Boolean isServerRunning = Boolean.valueOf(CheckServerStatus.getInstance().isServerRunning());
			if (isServerRunning.booleanValue()) {
				showMsgInConsoleAndLog("\n****************************************************");
				showMsgInConsoleAndLog("SEVERE : Server is running...Please stop the server");
				showMsgInConsoleAndLog("****************************************************");
				showSyntaxAndExit(true);
			}
			String profileNo = args[0];
			if (profileNo.equalsIgnoreCase("calc")) {
				// isHardwareChanged also rewrites ServerHardware.conf with the current values, so
				// a second "calc" run on the same machine finds no change and does nothing.
				if (isHardwareChanged()) {
					getInstance().startServer();
					// false means values are only raised, never lowered, so manual increases
					// survive an automatic recalculation.
					setProfileAutomatic(Boolean.valueOf(false));
				}
				else {
					logger.info("hardware has not been changed");
				}
			}
			else {
				// An explicit profile number is applied with overwrite, so every value is set
				// exactly to the profile's, lowering where needed; a non-numeric argument other
				// than "calc" throws NumberFormatException here and leads to exit status 1.
				getInstance().startServer();
				setServerProfile(Integer.parseInt(profileNo), true);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error in main method ", e);
			failed = true;
		}
		finally {
			try {
				// Runs even when persistence was never started, as on the "hardware not changed"
				// path.
				new StandAlonePersistence().stopDB();
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, "Error in finally  main ", e);
			}
		}
		showSyntaxAndExit(failed);
		System.exit(0);
	}

	/**
	 * Writes the current core count and RAM string as given by the WMI provider, and resets
	 * recalculateProfiles to false so a requested recalculation happens once. If the file exists
	 * but is not writable, nothing is written and only a log line records it.
	 */
	private static void createOrUpdateServerHardwareConf() {
		logger.info("Creating file serverHardware.conf file.");
		FileOutputStream fos = null;
		try {
			File serverHardwareFile = new File(System.getProperty("server.home") + serverHardwareFilePath);
			if (!serverHardwareFile.exists()) {
				serverHardwareFile.createNewFile();
			}
			if (!(serverHardwareFile.canWrite())) {
				logger.info("Cannot write to file");
				return;
			}
			fos = new FileOutputStream(System.getProperty("server.home") + serverHardwareFilePath);
			Properties hardwareProps = new Properties();
			hardwareProps.put("physicalCores", "" + cpuPhysicalCoreCount());
			hardwareProps.put("RAM", WmiAccessProvider.getInstance().getRAMDetails());
			hardwareProps.put("recalculateProfiles", "false");
			hardwareProps.store(fos, null);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error in createOrUpdateServerHardwareConf method ", e);
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error in createOrUpdateServerHardwareConf finally block ", e);
			}
		}
	}

	/**
	 * Returns true, after refreshing the snapshot file, when the file is missing or empty, when
	 * recalculateProfiles is "true", or when the stored cores or RAM differ from the live ones.
	 * Any exception, including a missing recalculateProfiles or physicalCores key, which makes
	 * getProperty return null, is logged and gives false.
	 */
	private static boolean isHardwareChanged() {
		logger.info("checking if hardward is changed.");
		FileInputStream fis = null;
		try {
			File serverHardwareFile = new File(System.getProperty("server.home") + serverHardwareFilePath);
			Properties hardwareProps = new Properties();
			if (!(serverHardwareFile.exists())) {
				logger.info("file does not exist.");
				createOrUpdateServerHardwareConf();
				return true;
			}
			fis = new FileInputStream(System.getProperty("server.home") + serverHardwareFilePath);
			hardwareProps.load(fis);
			if (hardwareProps.isEmpty()) {
				logger.info("file is empty.");
				createOrUpdateServerHardwareConf();
				return true;
			}
			if (hardwareProps.getProperty("recalculateProfiles").equalsIgnoreCase("true")) {
				logger.info("recalculating profiles");
				createOrUpdateServerHardwareConf();
				return true;
			}
			logger.info("Current ram = " + WmiAccessProvider.getInstance().getRAMDetails());
			// Both values are compared as strings, so the RAM must match the provider's text
			// exactly, apart from letter case.
			if (hardwareProps.getProperty("physicalCores").equalsIgnoreCase(Integer.toString(cpuPhysicalCoreCount()))
			    && WmiAccessProvider.getInstance().getRAMDetails().equalsIgnoreCase(hardwareProps.getProperty("RAM"))) {
				logger.info("Hardware not changed");
				return false;
			}
			logger.info("Hardware is changed !!!!!!!!!! ");
			createOrUpdateServerHardwareConf();
			return true;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error in isHardwareChanged method ", e);
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error in isHardwareChanged finally block ", e);
			}
		}
		// Reached only after an exception; an unreadable file counts as unchanged.
		return false;
	}

	/**
	 * Any failure is logged and swallowed, so callers cannot tell whether a profile was applied
	 * except through the serverProfileSet parameter.
	 */
	public static void setProfileAutomatic(Boolean overwriteValues) {
		logger.info("inside setProfileAutomatic ");
		try {
			int profileToBeSet = eligibleProfileBasedOnHardware();
			setServerProfile(profileToBeSet, overwriteValues.booleanValue());
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "error while setProfileAutomatic ", e);
		}
	}

	/**
	 * Returns the index of the highest profile whose criteria the machine meets, or 0 when none
	 * qualifies, RAM is unknown, cores are zero, or parsing fails.
	 */
	private static int eligibleProfileBasedOnHardware() {
		try {
			int computerCores = cpuPhysicalCoreCount();
			String sysRAMMemory = WmiAccessProvider.getInstance().getRAMDetails();
			Float sysRAMMemValue = Float.valueOf(0.0F);
			Float computerRam = Float.valueOf(0.0F);
			if ((sysRAMMemory != null) && (!(sysRAMMemory.isEmpty())) && (computerCores != 0)) {
				// The RAM string is taken as a byte count; for example "17179869184" gives 16.0
				// GiB after the division below.
				sysRAMMemValue = Float.valueOf(sysRAMMemory);
				// bytes to GiB
				computerRam = Float.valueOf(sysRAMMemValue.floatValue() / 1073741824.0F);
				File serverProfilesFile = new File(System.getProperty("server.home") + serverProfilesFilePath);
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// External entities and external DTDs are disabled before parsing the profiles
				// file.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(serverProfilesFile);
				doc.getDocumentElement().normalize();
				NodeList profilesList = doc.getElementsByTagName("profile");
				// highest profile first; profile 0 is the fallback
				for (int profileNumber = profilesList.getLength() - 1; profileNumber >= 1; --profileNumber) {
					// The list is in document order, so index n is the n-th profile element, the
					// same numbering getProfileParameters uses.
					Node profileNode = profilesList.item(profileNumber);
					if (profileNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) profileNode;
						Element criteria = getChild(eElement, "criteria");
						// Each profile from index 1 upward must have a criteria child with integer
						// ReqRam (GiB) and ReqCores; otherwise the exception ends the search and 0
						// is returned.
						int reqRam = Integer.parseInt(criteria.getAttribute("ReqRam"));
						int reqCores = Integer.parseInt(criteria.getAttribute("ReqCores"));
						// Rounding lets slightly less reported memory still qualify: 15.6 GiB
						// becomes 16, so a profile with ReqRam 16 and ReqCores 8 matches a machine
						// with 8 cores.
						computerRam = Float.valueOf((float) Math.round(computerRam.floatValue()));
						logger.info(reqRam + " < " + computerRam + " && " + reqCores + " < "
						    + computerCores);
						if ((reqRam > computerRam.floatValue()) || (reqCores > computerCores)) {
							continue;
						}
						logger.info(" returning profile no = " + profileNumber);
						return profileNumber;
					}
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while eligibleProfileBasedOnHardware ", e);
		}
		return 0;
	}

	/**
	 * Runs the wmic command and sums the number after "NumberOfCores=" on every matching output
	 * line, falling back to the JVM's available processor count when the sum is 0. An exception
	 * before the fallback leaves the result at 0, which makes eligibleProfileBasedOnHardware
	 * return profile 0.
	 */
	public static int cpuPhysicalCoreCount() {
		BufferedReader in = null;
		int numberOfCores = 0;
		try {
			String command = "wmic cpu get NumberOfCores, NumberOfLogicalProcessors/Format:List";
			Process child = Runtime.getRuntime().exec(command);
			// The child process's stdin is closed at once, so the command does not wait for input.
			child.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line;
			while (true) {
				if ((line = in.readLine()) == null) {
					break;
				}
				if (line.contains("NumberOfCores")) {
					// 14 is the length of "NumberOfCores=", so a line "NumberOfCores=4" adds 4.
					numberOfCores += Integer.parseInt(line.substring(14));
				}
			}
			if (numberOfCores == 0) {
				logger.info("Unable to get data from wmic, using runtime instead.");
				numberOfCores = Runtime.getRuntime().availableProcessors();
			}
			logger.info("Number of cores = " + numberOfCores);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception getting CPU count ", e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Exception finally block ", e);
			}
		}
		return numberOfCores;
	}

	/**
	 * Marks the profile as set before applying it; the later updaters may replace serverProfileSet
	 * with "custom", and any exception replaces it with "Exception", while serverProfileNumber
	 * keeps the requested number.
	 */
	public static void setServerProfile(int profileNumber, boolean overwriteValues) {
		logger.info("inside setServerProfile, Setting profile number = " + profileNumber);
		try {
			String dbName = DBUtil.getActiveDBName();
			HashMap<String, Integer> profileParameters = getProfileParameters(profileNumber);
			SyMUtil.updateServerParameter("serverProfileSet", profileNumber + "");
			SyMUtil.updateServerParameter("serverProfileNumber", profileNumber + "");
			// getProfileParameters throws on a bad profile number, so nothing below runs in that
			// case and serverProfileSet becomes "Exception".
			updateJreHeapSize(profileParameters.get("JreMin").intValue(), profileParameters.get("JreMax").intValue(), overwriteValues);
			// The Apache update writes websettings.conf before updateTomcatParameters reads it
			// again, so the Tomcat step keeps the new thread count.
			updateApacheThreadCount(profileParameters.get("ApacheThreads").intValue(), overwriteValues);
			// Postgres memory is applied only when the active database is Postgres;
			// postgresMinValue records the profile's memory value.
			if ((dbName != null) && (dbName.equalsIgnoreCase("postgres"))) {
				updatePsqlMemoryConfigured(profileParameters.get("PostgresMemory").intValue(), overwriteValues);
				SyMUtil.updateServerParameter("postgresMinValue", profileParameters.get("PostgresMemory") + "");
			}
			updateDbConnectionCount(profileParameters.get("MaxConnections").intValue(), overwriteValues);
			updateTomcatParameters(profileParameters.get("maxThread").intValue(), profileParameters.get("maxConnections").intValue(), profileParameters.get("acceptCount").intValue(), overwriteValues);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while setServerProfile ", e);
			SyMUtil.updateServerParameter("serverProfileSet", "Exception");
		}
	}

	/**
	 * Each of the three Tomcat values is raised only when the current one is strictly lower,
	 * unless overwriting; for example current maxThread 200 and profile 150 keeps 200 while the
	 * other two may still change. Unlike the other updaters, a larger current value does not mark
	 * the profile as custom.
	 */
	private static void updateTomcatParameters(int maxThreads, int maxConn, int acceptCount, boolean overwriteValues) throws Exception {
		FileOutputStream fos = null;
		try {
			Properties tomcatProps = getWebsettingsProps();
			// The three tomcat.* keys must exist as integers in websettings.conf; otherwise
			// parseInt throws and the exception is rethrown to setServerProfile.
			int currentMaxThreads = Integer.parseInt(tomcatProps.getProperty("tomcat.maxThread"));
			int currentmaxConn = Integer.parseInt(tomcatProps.getProperty("tomcat.maxConnections"));
			int currentacceptCount = Integer.parseInt(tomcatProps.getProperty("tomcat.acceptCount"));
			boolean isChanged = false;
			if ((currentMaxThreads < maxThreads) || (overwriteValues)) {
				isChanged = true;
				tomcatProps.setProperty("tomcat.maxThread", "" + maxThreads);
			}
			if ((currentmaxConn < maxConn) || (overwriteValues)) {
				isChanged = true;
				tomcatProps.setProperty("tomcat.maxConnections", "" + maxConn);
			}
			if ((currentacceptCount < acceptCount) || (overwriteValues)) {
				tomcatProps.setProperty("tomcat.acceptCount", "" + acceptCount);
				isChanged = true;
			}
			if (!isChanged) {
				return;
			}
			String wsModifiedTime = System.getProperty("server.home") + File.separator + "conf"
			    + File.separator + "ws.modtime";
			File wsModTimeFile = new File(wsModifiedTime);
			// websettings.conf is written only when ws.modtime is absent or can be deleted; if
			// deletion fails nothing is written.
			if (!(wsModTimeFile.exists()) || wsModTimeFile.delete()) {
				fos = new FileOutputStream(System.getProperty("server.home") + websettingsPath);
				tomcatProps.store(fos, null);
				return;
			}
			logger.log(Level.SEVERE, "Unable to delete ws.modtime");
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updateTomcatParameters ", e);
			throw e;
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error while updateTomcatParameters finally block ", e);
			}
		}
	}

	/**
	 * Updates only the first line containing "maxsize=" that the profile may change; the value is
	 * everything after the first '=', as in "maxsize=50". Lines with a larger value and no
	 * overwrite mark the profile custom, and scanning continues. With no matching line the file is
	 * left unchanged.
	 */
	private static void updateDbConnectionCount(int dbconCount, boolean overwritevalues) throws Exception {
		try {
			File dbParamFile = new File(System.getProperty("server.home") + databaseParamsPath);
			List<String> fileContent = new ArrayList<>(Files.readAllLines(dbParamFile.toPath(), StandardCharsets.UTF_8));
			int numberOfContents = fileContent.size();
			for (int i = 0; i < numberOfContents; ++i) {
				if (!(fileContent.get(i).contains("maxsize="))) {
					continue;
				}
				int currentConn = Integer.parseInt(fileContent.get(i).substring(fileContent.get(i).indexOf("=") + 1, fileContent.get(i).length()));
				if ((currentConn <= dbconCount) || (overwritevalues)) {
					fileContent.set(i, "maxsize=" + dbconCount);
					// The whole file is rewritten with the one line replaced, keeping every other
					// line and its order.
					Files.write(dbParamFile.toPath(), fileContent, StandardCharsets.UTF_8);
					return;
				}
				else {
					logger.info("Current DB Conn is greater than profile value");
					SyMUtil.updateServerParameter("serverProfileSet", "custom");
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while updateDbConnectionCount ", e);
			throw e;
		}
	}

	/**
	 * serverProfileSet may hold a number, "custom" or "Exception"; non-numeric values fall back to
	 * the profile the current hardware qualifies for.
	 */
	public static HashMap<String, Integer> getProfileParameters() throws Exception {
		String profileNumberString = SyMUtil.getServerParameter("serverProfileSet");
		int profileNumber = 0;
		if (NumberUtils.isNumber(profileNumberString)) {
			profileNumber = Integer.parseInt(profileNumberString);
		}
		else {
			profileNumber = eligibleProfileBasedOnHardware();
		}
		return getProfileParameters(profileNumber);
	}

	/**
	 * Reads all attributes of the profile at the given index; each of the jvm, apache, postgres,
	 * tomcat and chatbot children and their integer attributes must be present.
	 */
	private static HashMap<String, Integer> getProfileParameters(int profileNumber) throws Exception {
		try {
			HashMap<String, Integer> profileParameters = new HashMap<>();
			File fXmlFile = new File(System.getProperty("server.home") + serverProfilesFilePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("profile");
			// An index past the last profile gives a null node; the exception it leads to is
			// logged and rethrown.
			Node nNode = nList.item(profileNumber);
			Element eElement = (Element) nNode;
			Element jvm = getChild(eElement, "jvm");
			Element apache = getChild(eElement, "apache");
			Element postgres = getChild(eElement, "postgres");
			Element tomcat = getChild(eElement, "tomcat");
			Element chatbot = getChild(eElement, "chatbot");
			profileParameters.put("JreMax", Integer.valueOf(Integer.parseInt(jvm.getAttribute("JreMax"))));
			profileParameters.put("JreMin", Integer.valueOf(Integer.parseInt(jvm.getAttribute("JreMin"))));
			profileParameters.put("ApacheThreads", Integer.valueOf(Integer.parseInt(apache.getAttribute("ApacheThreads"))));
			profileParameters.put("PostgresMemory", Integer.valueOf(Integer.parseInt(postgres.getAttribute("PostgresMemory"))));
			profileParameters.put("MaxConnections", Integer.valueOf(Integer.parseInt(postgres.getAttribute("MaxConnections"))));
			profileParameters.put("maxThread", Integer.valueOf(Integer.parseInt(tomcat.getAttribute("maxThread"))));
			profileParameters.put("maxConnections", Integer.valueOf(Integer.parseInt(tomcat.getAttribute("maxConnections"))));
			profileParameters.put("acceptCount", Integer.valueOf(Integer.parseInt(tomcat.getAttribute("acceptCount"))));
			profileParameters.put("chatBoxJreMax", Integer.valueOf(Integer.parseInt(chatbot.getAttribute("chatBoxJreMax"))));
			return profileParameters;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getProfileParameters ", e);
			throw e;
		}
	}

	/**
	 * Searches direct children only and returns the first element with the given name, or null;
	 * text and comment nodes are skipped.
	 */
	private static Element getChild(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ((!(child instanceof Element)) || (!(name.equals(child.getNodeName())))) {
				continue;
			}
			return ((Element) child);
		}
		return null;
	}

	/**
	 * Loads wrapper-arch.conf; a read failure is logged and rethrown.
	 */
	private static Properties getJreProps() throws Exception {
		FileInputStream fis = null;
		Properties jreProps = new Properties();
		try {
			fis = new FileInputStream(System.getProperty("server.home") + wrapperArchPath);
			jreProps.load(fis);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updateJreHeapSize ", e);
			throw e;
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error in finally ", e);
			}
		}
		
		return jreProps;
	}

	/**
	 * Only the current maximum heap decides whether to update; when it is applied, the initial
	 * heap is set from the profile as well.
	 */
	private static void updateJreHeapSize(int minHeapSize, int maxHeapSize, boolean overwriteValues) throws Exception {
		FileOutputStream fos = null;
		try {
			Properties jreProps = getJreProps();
			// wrapper.java.maxmemory must exist as an integer, or parseInt throws and the error
			// propagates.
			int currentMaxHeap = Integer.parseInt(jreProps.getProperty("wrapper.java.maxmemory"));
			if ((currentMaxHeap <= maxHeapSize) || (overwriteValues)) {
				jreProps.setProperty("wrapper.java.maxmemory", "" + maxHeapSize);
				jreProps.setProperty("wrapper.java.initmemory", "" + minHeapSize);
				StringWriter writer = new StringWriter();
				// Entries are written as plain key=value lines instead of using store, so no
				// escaping is applied and no date comment is written into the wrapper file.
				PrintWriter printWriter = new PrintWriter(writer);
				// Lines follow the property set's iteration order, not the original file order,
				// and comments are lost because Properties.load discards them.
				for (String key : jreProps.stringPropertyNames()) {
					printWriter.println(key + "=" + jreProps.getProperty(key));
				}
				printWriter.flush();
				String propertiesInString = writer.getBuffer().toString();
				fos = new FileOutputStream(System.getProperty("server.home") + wrapperArchPath);
				// getBytes uses the platform default charset.
				byte[] propertiesBytes = propertiesInString.getBytes();
				fos.write(propertiesBytes, 0, propertiesBytes.length);
			}
			else {
				// A larger existing heap is kept and the profile is recorded as custom.
				logger.info("Current jre size is larger than profile value");
				SyMUtil.updateServerParameter("serverProfileSet", "custom");
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updateJreHeapSize " + e.getMessage());
			throw e;
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error while updateJreHeapSize finally block ", e);
			}
		}
	}

	/**
	 * Builds a string such as "EligibleProfile=
	 * 2|JreMax=4096|apacheThreadCount=300|DbConnCount=50|psqlMemory=..." from the configuration
	 * files; on any exception the error is logged and the string is returned as built so far,
	 * which is empty if the failure came before the first part.
	 */
	public static String serverValuesSet() {
		Properties allProps = new Properties();
		String serverinfoString = "";
		String dbName = DBUtil.getActiveDBName();
		try {
			int currentConn = 0;
			File dbParamFile = new File(System.getProperty("server.home") + databaseParamsPath);
			List<String> fileContent = new ArrayList<>(Files.readAllLines(dbParamFile.toPath(), StandardCharsets.UTF_8));
			Iterator<String> iterator = fileContent.iterator();
			// Unlike updateDbConnectionCount, every maxsize line is read and the last one wins;
			// with none, 0 is reported.
			while (iterator.hasNext()) {
				String aFileContent = iterator.next();
				if (!(aFileContent.contains("maxsize="))) {
					continue;
				}
				currentConn = Integer.parseInt(aFileContent.substring(aFileContent.indexOf("=") + 1, aFileContent.length()));
			}
			// Both files are merged into one Properties, so a key present in both takes the
			// wrapper-arch.conf value.
			allProps.putAll(getWebsettingsProps());
			allProps.putAll(getJreProps());

			serverinfoString = "EligibleProfile= " + eligibleProfileBasedOnHardware() + "|JreMax="
			    + allProps.getProperty("wrapper.java.maxmemory") + "|apacheThreadCount="
			    + allProps.getProperty("apache.threadsperchild." + serverDcProductArch()) + "|DbConnCount=" + currentConn;
			if ((dbName != null) && (dbName.equalsIgnoreCase("postgres"))) {
				serverinfoString += "|psqlMemory=" + DBPostgresOptimizationUtil.getInstance().getComputedRAMDetails().get("currtMaxMemoryFile2DeciPt");					
			}
			else {
				// On other databases the read_committed_snapshot setting is reported instead of
				// Postgres memory.
				serverinfoString += "|MssqlSnapShot=" + SyMUtil.getServerParameter("is_read_committed_snapshot_on");
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while serverProfilesSet ", e);
		}
		return serverinfoString;
	}

	/**
	 * Loads websettings.conf; a read failure is logged and rethrown.
	 */
	private static Properties getWebsettingsProps() throws Exception {
		FileInputStream fis = null;
		Properties apacheProps = new Properties();
		try {
			fis = new FileInputStream(System.getProperty("server.home") + websettingsPath);
			apacheProps.load(fis);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getApacheThreadCount ", e);
			throw e;
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error in finally ", e);
			}
		}
		
		return apacheProps;
	}

	/**
	 * Uses the thread key for the product architecture, apache.threadsperchild.64bit or .32bit,
	 * and raises it only when the current value is not larger, unless overwriting.
	 */
	private static void updateApacheThreadCount(int threadCount, boolean overwriteValues) throws Exception {
		FileOutputStream fos = null;
		try {
			String dcProductArch = serverDcProductArch();
			Properties apacheProps = getWebsettingsProps();
			int currentThreadcount = Integer.parseInt(apacheProps.getProperty("apache.threadsperchild." + dcProductArch));
			if ((currentThreadcount <= threadCount) || (overwriteValues)) {
				String wsModifiedTime = System.getProperty("server.home") + File.separator + "conf"
				    + File.separator + "ws.modtime";
				File wsModTimeFile = new File(wsModifiedTime);
				// If ws.modtime exists and cannot be deleted, the method returns without writing
				// and without marking the profile custom.
				if (wsModTimeFile.exists()) {
					if (!(wsModTimeFile.delete())) {
						logger.log(Level.SEVERE, "Unable to delete ws.modtime");
						return;
					}
				}
				apacheProps.setProperty("apache.threadsperchild." + dcProductArch, "" + threadCount);
				fos = new FileOutputStream(System.getProperty("server.home") + websettingsPath);
				apacheProps.store(fos, null);
			}
			else {
				// A larger current thread count is kept and the profile is recorded as custom.
				logger.info("current is greater than profile value");
				SyMUtil.updateServerParameter("serverProfileSet", "custom");
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updateApacheThreadCount " + e.getMessage());
			throw e;
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException e) {
				logger.log(Level.SEVERE, "Error while updateApacheThreadCount finally block " + e.getMessage());
			}
		}
	}

	/**
	 * The current value is read first and must be a string that parses as a float, or the method
	 * throws before changing anything.
	 */
	private static void updatePsqlMemoryConfigured(int ramForPostgres, boolean overwriteValues) {
		float currentPostgresRamConsumed = Float.parseFloat((String) DBPostgresOptimizationUtil.getInstance().getComputedRAMDetails().get("currtMaxMemoryFile2DeciPt"));
		if (overwriteValues) {
			// With overwrite, a profile value of 0 resets the Postgres settings instead of
			// applying 0.
			if (ramForPostgres == 0) {
				DBPostgresOptimizationUtil.getInstance().resetdbPostgresServerProps();
			}
			else {
				DBPostgresOptimizationUtil.getInstance().updatedbPostgresServerProps(ramForPostgres + 0.0F);
			}
		}
		else if (currentPostgresRamConsumed <= ramForPostgres) {
			// Without overwrite, a current value not above the profile's is replaced by the
			// profile value.
			DBPostgresOptimizationUtil.getInstance().updatedbPostgresServerProps(ramForPostgres + 0.0F);
		}
		else if (ramForPostgres != 0) {
			// A profile value of 0 below a larger current value is neither applied nor marked
			// custom; for example current 2.5 with profile 2 is marked custom.
			logger.info("Postgres memory is greater than profile value: " + currentPostgresRamConsumed + "<" + ramForPostgres);
			SyMUtil.updateServerParameter("serverProfileSet", "custom");
		}
	}

	/**
	 * Any architecture string containing "64" maps to "64bit"; null or anything else maps to
	 * "32bit".
	 */
	private static String serverDcProductArch() throws Exception {
		String dcProductArch = StartupUtil.dcProductArch();
		if ((dcProductArch != null) && (dcProductArch.contains("64"))) {
			dcProductArch = "64bit";
		}
		else {
			dcProductArch = "32bit";
		}
		return dcProductArch;
	}

	/**
	 * Keeps at most one older log: the previous serverProfileSetter1.txt is deleted and the
	 * current file renamed to it before logging restarts in serverProfileSetter0.txt.
	 */
	private static void initLogger() {
		try {
			String homeDir = System.getProperty("server.home");
			String logFilePath = homeDir + File.separator + "logs" + File.separator
			    + "serverProfileSetter0.txt";
			File logFile = new File(logFilePath);
			// A missing log file has length 0, so no rotation happens on the first run.
			Long fileSize = Long.valueOf(logFile.length());
			long fileSizeInKB = fileSize.longValue() / 1024L;
			// rotate the log once it grows past about 1 MB
			if (fileSizeInKB > 1000L) {
				String destFilePath = homeDir + File.separator + "logs" + File.separator
				    + "serverProfileSetter1.txt";
				if (new File(destFilePath).exists()) {
					new File(destFilePath).delete();
				}
				logFile.renameTo(new File(destFilePath));
			}
			PersistenceUtil.initLog(logFilePath);
			logger.log(Level.INFO, "\n\n ########################################################### \n\n");
		}
		catch (FileNotFoundException ex) {
			logger.log(Level.WARNING, "serverProfileSetter0.txt File not Found", ex);
		}
	}

	/**
	 * Prints to the console and writes the same text to the log.
	 */
	private static void showMsgInConsoleAndLog(String msg) {
		ConsoleOut.println(msg);
		logger.log(Level.INFO, msg);
	}

	/**
	 * Exits with status 1 only when asked; otherwise it returns and main goes on to exit with 0.
	 */
	private static void showSyntaxAndExit(boolean exit) {
		if (exit) {
			System.exit(1);
		}
	}

	/**
	 * A failed start is only logged, so main continues to the profile step, whose own error
	 * handling then applies.
	 */
	@Override
	public void startServer() throws Exception {
		try{
			super.startServer();
		}catch(Exception e){
			logger.log(Level.SEVERE, "unable to start server", e);
		}
	}
}
