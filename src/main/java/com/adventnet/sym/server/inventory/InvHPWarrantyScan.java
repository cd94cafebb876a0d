/*
 * Queries the HP product warranty service for one machine and turns its JSON reply into an expiry
 * timestamp. getResponse takes the first hashtable in vendorParams, posts its serial and product
 * number as a JSON array with a bearer token from InvHPWarrantyScanUtil, and returns the reply
 * body as text. On HTTP 429 it rotates to another API key and calls itself again.
 * parseDates(StringBuilder) reads endDate from the first array element and hands it to the static
 * parseDates(String) for conversion. Request failures come back as marker text in the returned
 * builder, such as "IOException", and are not thrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.SyMLogger;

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
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvHPWarrantyScan implements InvWarrantyScan {

	static final String HP_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Matches one or two digits, a space, a three-letter word, a space and a two-to-four digit
	 * year; nothing in this class reads it.
	 */
	static final String HP_DATE_REGEX = "\\d{1,2}\\s\\w[a-zA-Z][a-zA-Z]\\s\\d{2,4}";

	private static Logger logger = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvWarrantyScanUtil";
	/**
	 * Static, so the last exception caught by getResponse in any instance overwrites it.
	 */
	private static Exception exception = null;

	public Hashtable parseDates(StringBuilder sb) {
		Hashtable retHash = new Hashtable();
		Hashtable dates = new Hashtable();
		JSONArray jsonArray;
		JSONObject warrantyData;
		try {
			jsonArray = new JSONArray(sb.toString());
			warrantyData = jsonArray.getJSONObject(0);
			// Only endDate is read from the reply, so the shipping date is always stored as 0.
			dates.put("SHIPPING_DATE", (long) 0);
			// A missing endDate makes get throw, and the outer catch leaves EXPIRY_DATE unset
			// without counting a failure; a present but unparseable value is counted and stored as
			// 0.
			dates.put("EXPIRY_DATE", parseDates(String.valueOf(warrantyData.get("endDate"))));
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "parseDates", "Exception while parsing dates : ", e);
		}

		// The "dates" key is always present, though after an exception it may be empty or hold
		// only SHIPPING_DATE.
		retHash.put("dates", dates);

		return retHash;
	}

	/**
	 * Returns epoch milliseconds at midnight in the default time zone for a "yyyy-MM-dd" string,
	 * or 0 when parsing fails; each failure adds one to the util's failed-machine count.
	 */
	static Long parseDates(String dateString) {
		Long ts = (long) 0;
		try {
			DateFormat format = new SimpleDateFormat(HP_DATE_FORMAT, Locale.getDefault());
			Date date = format.parse(dateString);
			ts = date.getTime();
		} catch (Exception ex) {
			InvHPWarrantyScanUtil.getInstance().setFailedMachines(InvHPWarrantyScanUtil.getInstance().getFailedMachines() + 1);
		}
		return ts;
	}

	public String getPostPath(Properties vendorProps, ArrayList vendorParams) {
		// The arguments are not used, and getResponse builds this same endpoint itself instead of
		// using postPath.
		String postPath = "https://css.api.hp.com/productWarranty/v1/queries";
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
			// The token is fetched again on every call, including each retry after a 429.
			String authToken = InvHPWarrantyScanUtil.getInstance().getAuthToken(proxyProps);
			serverAddress = new URL("https://css.api.hp.com/productWarranty/v1/queries");
			connection = null;
			connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Authorization", "Bearer " + authToken);
			connection.setRequestMethod("POST");
			// vendorParams must hold at least one element; an empty hashtable leaves the body as
			// "" and it is still posted.
			Hashtable ht = (Hashtable) vendorParams.get(0);
			String serviceTag = null;
			String productNumber = null;
			String content = "";
			if (!ht.isEmpty()) {
				serviceTag = (String) ht.get("SERVICETAG");
				productNumber = (String) ht.get("PRODUCT_NUMBER");
				// Only the part of the product number before "#" is sent. For example,
				// "ABC12A#ABA" is sent as "ABC12A". A missing PRODUCT_NUMBER is sent as an empty
				// string.
				if (productNumber != null && productNumber.contains("#")) {
					productNumber = productNumber.substring(0, productNumber.indexOf("#"));
				}
				// A missing SERVICETAG is sent as the text "null"; for example the body becomes
				// [{"sn": "X1","pn": "ABC12A"}].
				content = "[{\"sn\": " + JSONObject.quote(String.valueOf(serviceTag)) + ",\"pn\": " + JSONObject.quote(productNumber) + "}]";
			}
			connection.addRequestProperty("Content-Length", String.valueOf(content.length()));
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setReadTimeout(60000);
			dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes(content);
			dos.flush();
			// Asking for the response code sends the request, so headers and body must be set
			// before this line.
			int responsecode = connection.getResponseCode();
			// 429: the current API key is rate limited, switch to another key and retry
			if (responsecode == 429) {
				InvHPWarrantyScanUtil.getInstance().markKeyAsExpired();
				// Recursion goes on as long as a fresh key loads, and an empty builder is returned
				// once none is left.
				boolean isKeyLoaded = InvHPWarrantyScanUtil.getInstance().loadNewApiKey();
				if (!isKeyLoaded) {
					SyMLogger.info(logger, sourceClass, sourceMethod, "problem in loading key : ");
					return new StringBuilder("");
				} else {
					return getResponse(postPath, proxyProps, manufacturer, vendorParams);
				}
			} else {
				InvWarrantyScanUtil.updateResponseCode(responsecode, manufacturer);
				connection.connect();
				// For error statuses other than 429, getInputStream throws IOException, which the
				// catch below turns into the "IOException" marker.
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (MalformedURLException e) {
			// Callers tell failures apart by these markers; a malformed URL with an unknown
			// protocol is reported as "ProtocolException".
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
			if (e.toString().contains("UnknownHostException") || e.toString().contains("UnknownServiceException"))
				sb.append("UnknownHostException");
			else
				sb.append("IOException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
		} catch (DataAccessException e) {
			// Logged only, so the builder comes back with no marker.
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException : ", e);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
			}
		}
		return sb;
	}

	/**
	 * Maps error codes to the message text HP returns for them.
	 */
	private Hashtable getErrorList() {
		String source = "getErrorList";
		Hashtable errList = new Hashtable();
		errList.put("SERIAL", "Warranty information could not be calculated for this unit");
		errList.put("PRODUCT", "The product number was invalid");
		return errList;
	}
}
