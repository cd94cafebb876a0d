/*
 * Looks up HP warranty data through a GET URL built from a template and scrapes the text reply for
 * an end date. getPostPath fills {SERIAL_NUMBER} and {PRODUCT_NUMBER} in the vendor "postPath"
 * property from the first hashtable in vendorParams. getResponse fetches that URL, optionally
 * through a configured proxy, and returns the reply with each line ending in "\n". parseDates then
 * scans those lines for the known error messages and for a date on a line after "Warranty end
 * date". Request failures are returned as marker strings like "IOException".
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class InvHPWarrantyScanH10025 implements InvWarrantyScan {

	final String hpDateFormat = "yyyy-MM-dd";
	/**
	 * A two-to-four digit year, then month and day of one or two digits, separated by hyphens.
	 */
	final String hpRegEX = "\\d{2,4}-\\d{1,2}-\\d{1,2}";

	private static Logger logger = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvWarrantyScanUtil";
	private static Exception exception = null;

	public Hashtable parseDates(StringBuilder sb) {
		String sourceMethod = "parseDates-InvHPWarrantyScan-overriden";
		boolean stopParsing = false;
		Hashtable retHash = new Hashtable();
		Hashtable errList = this.getErrorList();
		BufferedReader reader = null;
		Hashtable dates = new Hashtable();
		ArrayList timeStamps = new ArrayList();
		boolean getDate = false;
		Long timeStamp = (long) 0;
		try {
			// Works line by line, so it relies on getResponse keeping the "\n" after each line.
			Scanner scan = new Scanner(sb.toString());
			while (scan.hasNextLine()) {
				String line = scan.nextLine();
				Enumeration errorKeys = errList.keys();
				while (errorKeys.hasMoreElements()) {
					Object elem = errorKeys.nextElement();
					String errorString = (String) errList.get(elem);
					// An error message anywhere in the reply, even after a date was found, wins:
					// the error code goes under "error" and the dates are empty.
					if (line.contains(errorString)) {
						stopParsing = true;
						retHash.put("error", elem);
						retHash.put("dates", new Hashtable());
						return retHash;
					}
					// The continue skips date parsing on this line, so the date must be on a later
					// line.
					if (line.contains("Warranty end date")) {
						getDate = true;
						continue;
					}
					// Once a date is found, stopParsing blocks any further parsing, so later
					// "Warranty end date" sections are ignored.
					if (!stopParsing && getDate) {
						timeStamp = parseDates(this.hpRegEX, this.hpDateFormat, line);
					}
					if (getDate && timeStamp > (long) 0) {
						stopParsing = true;
						getDate = false;
						break;
					}
				}
				// timeStamp keeps its value for the following lines, so the same date is added
				// again for each of them; after sorting, element 0 is still the first date found.
				if (timeStamp > (long) 0) {
					timeStamps.add((Object) timeStamp);
				}
			}
			Object[] dateArray = timeStamps.toArray();
			Arrays.sort(dateArray);
			if (dateArray.length > 0) {
				dates.put("EXPIRY_DATE", dateArray[0]);
				retHash.put("dates", dates);
			}
			retHash.put("dates", dates);
			// On success "dates" is always set, empty when no date was found; if an exception is
			// thrown, the map is returned without it.
			return retHash;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "", e);
			}
		}
		return retHash;
	}

	/**
	 * Uses the last match on the line, since each find overwrites ts; a parse error is printed and
	 * leaves the earlier value or 0.
	 */
	public static Long parseDates(String regEx, String dateFormat, String line) {
		Long ts = (long) 0;
		try {
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(line);
			while (matcher.find()) {
				DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
				Date date = format.parse(matcher.group());
				ts = date.getTime();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ts;
	}

	public String getPostPath(Properties vendorProps, ArrayList vendorParams) {
		String sourceMethod = "getPostPath-InvHPWarrantyScan-overriden";
		String postPath = null;
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorProps : " + vendorProps);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorParams : " + vendorParams);
			// Returns null when the first hashtable is empty.
			Hashtable ht = (Hashtable) vendorParams.get(0);
			if (!ht.isEmpty()) {
				postPath = (String) vendorProps.get("postPath");
				String serviceTag = (String) ht.get("SERVICETAG");
				String productNumber = (String) ht.get("PRODUCT_NUMBER");
				// If the tag or product number is blank, "NA" or "--", the template is returned
				// with its placeholders still in place.
				if (serviceTag == null || serviceTag.trim().length() == 0 || productNumber == null
						|| productNumber.trim().length() == 0 || productNumber.equals("NA") || productNumber.equals("--")) {
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							"postPath cannot be formed since service tag or product number is not available.. ");
				} else {
					if (productNumber.contains("#")) {
						productNumber = productNumber.substring(0, productNumber.indexOf("#"));
					}
					// For example "{SERIAL_NUMBER}/{PRODUCT_NUMBER}" with tag "X1" and product
					// "ABC12A#ABA" becomes "X1/ABC12A".
					postPath = postPath.replace("{SERIAL_NUMBER}", serviceTag);
					postPath = postPath.replace("{PRODUCT_NUMBER}", productNumber);
				}
				SyMLogger.info(logger, sourceClass, sourceMethod, "postPath : " + postPath);
			} else {
				SyMLogger.info(logger, sourceClass, sourceMethod,
						"Post path cannot be constructed since service tag is not available for the hp machine.. Returning null..");
			}

		} catch (Exception ex) {
			// Whatever postPath held when the exception was thrown is returned, for instance the
			// unfilled template.
			SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
		}
		return postPath;
	}

	public StringBuilder getResponse(String postPath, Properties proxyProps, String manufacturer, ArrayList vendorParams) {
		String sourceMethod = "getResponse";
		HttpURLConnection connection = null;
		BufferedReader rd = null;
		StringBuilder sb = new StringBuilder();
		String line = null;
		URL serverAddress = null;
		DataOutputStream dos = null;
		try {
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
			serverAddress = new URL(postPath);
			connection = null;
			connection = (HttpURLConnection) serverAddress.openConnection();
			Properties systemProperties = System.getProperties();
			// The proxy is used only when the parameter "proxy_defined" is "true", ignoring case.
			if (proxyDefined != null && proxyDefined.equalsIgnoreCase("true")) {
				String proxyUser = (String) proxyProps.get("proxyUser");
				String proxyPass = (String) proxyProps.get("proxyPass");
				String proxyHost = (String) proxyProps.get("proxyHost");
				String proxyPort = (String) proxyProps.get("proxyPort");
				// A missing user or password is encoded as the text "null".
				String encodedUserPwd = java.util.Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes());
				if (proxyHost != null && proxyPort != null) {
					// These are JVM-wide system properties, so they stay set for later HTTP
					// connections in the process.
					systemProperties.setProperty("http.proxyHost", (String) proxyProps.get("proxyHost"));
					systemProperties.setProperty("http.proxyPort", (String) proxyProps.get("proxyPort"));
					connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
				}
			}
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setReadTimeout(60000);
			// Asking for the response code sends the GET; an error status then makes
			// getInputStream throw, which becomes the "IOException" marker.
			InvWarrantyScanUtil.updateResponseCode(connection.getResponseCode(), manufacturer);
			connection.connect();
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (MalformedURLException e) {
			exception = e;
			if (e.toString().contains("unknown protocol"))
				sb.append("ProtocolException");
			else
				sb.append("MalformedURLException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "MalformedURLException : ", e);
		} catch (ProtocolException e) {
			exception = e;
			sb.append("ProtocolException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "ProtocolException : ", e);
		} catch (IOException e) {
			exception = e;
			// Unknown-host and unknown-service failures share one marker, so callers can tell them
			// apart from other I/O errors.
			if (e.toString().contains("UnknownHostException") || e.toString().contains("UnknownServiceException"))
				sb.append("UnknownHostException");
			else
				sb.append("IOException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (dos != null) {
					dos.close();
				}
				connection.setRequestProperty("Cookie", "");
			} catch (Exception e) {
				// Cleanup exceptions are logged only and do not change the returned builder.
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
			}
		}
		return sb;
	}

	/**
	 * parseDates matches these message texts against the reply and stores the matching key as
	 * "error".
	 */
	private Hashtable getErrorList() {
		String source = "getErrorList";
		Hashtable errList = new Hashtable();
		errList.put("SERIAL", "Warranty information could not be calculated for this unit");
		errList.put("PRODUCT", "The product number was invalid");
		return errList;
	}
}
