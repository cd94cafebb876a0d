/*
 * Performs a warranty lookup for one vendor through the InvWarrantyScan interface. getPostPath
 * puts the first parameter set's SERVICETAG into the {SERIAL_NUMBER} placeholder of the configured
 * postPath. getResponse sends a GET to that path and returns the body text, or a short error
 * marker in place of the body. parseDates reads the expiry and ship dates from that body's
 * commonBean object as epoch milliseconds. Each method logs its own failures and returns an empty,
 * partial or null result instead of throwing.
 */
package com.adventnet.sym.server.inventory;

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

import org.json.JSONException;
import org.json.JSONObject;

public class InvToshibaWarrantyScan implements InvWarrantyScan{
	
	/**
	 * Pattern used to read the response dates: four-digit year, then month and day, separated by
	 * hyphens.
	 */
	final String toshibaDateFormat = "yyyy-MM-dd";
	final String toshibaRegEX = "\\w[a-zA-Z][a-zA-Z]\\s\\d{1,2}\\,\\s\\d{2,4}";
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvWarrantyScanUtil";
	/**
	 * Static, so every instance and thread shares it; each failure in getResponse overwrites the
	 * previous value.
	 */
	private static Exception exception = null;


	/**
	 * Parses the warranty expiry date and the shipping date from the "commonBean"
	 * entry of the JSON response.
	 */
	@Override
	public Hashtable parseDates(StringBuilder sb) {
		String sourceMethod = "parseDates-InvToshibaWarrantyScan-overriden";
		boolean stopParsing = false;
		// Stays empty when the body is not JSON or has no commonBean, so callers find no "dates"
		// key rather than zero values.
		Hashtable retHash = new Hashtable();
		Hashtable errorList =  getErrorList();
		String regEX = null;
		BufferedReader reader = null;
		Hashtable dates = new Hashtable();
		String currentParsing = "SHIPPING_DATE";
		boolean getDate = false;
		Long timeStamp = Long.valueOf(0);
		try {
			// A body that holds an error marker such as IOException is not JSON, so it ends in the
			// JSONException catch.
			JSONObject responseTocken = new JSONObject(sb.toString());
			JSONObject commonBean = responseTocken.optJSONObject("commonBean");
			if(commonBean != null){
				String warrantyExpiryDate = commonBean.optString("warrantyExpiryDate");
				String shippingDate = commonBean.optString("shipDate");
				// Both values go through the private helper, which yields 0 for any string it
				// cannot parse.
				dates.put("EXPIRY_DATE", warrantyExpiryDate == null ? Long.valueOf(0) : parseDates(toshibaRegEX, toshibaDateFormat, warrantyExpiryDate));
				dates.put("SHIPPING_DATE", shippingDate == null ? Long.valueOf(0) : parseDates(toshibaRegEX, toshibaDateFormat, shippingDate));
				retHash.put("dates", dates);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "retHash : "+retHash);
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while parsing dates for toshiba : ", e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while parsing dates for toshiba : ", e);
		}
		return retHash;
	}

	@Override
	public String getPostPath(Properties vendorProps, ArrayList vendorParams) {
		String sourceMethod = "getPostPath-InvToshibaWarrantyScan-overriden";
		String postPath = null;
		try{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorProps : "+vendorProps);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorParams : "+vendorParams);

			// Only the first parameter set is used; an empty list makes get(0) throw, which is
			// logged, and null is returned.
			Hashtable ht = (Hashtable)vendorParams.get(0);
			if ( !ht.isEmpty() ){
				postPath = (String)vendorProps.get("postPath");
				String serviceTag = (String)ht.get("SERVICETAG");
				String productNumber = (String)ht.get("PRODUCT_NUMBER");
				// A blank tag, or one equal to "--", leaves the {SERIAL_NUMBER} placeholder in the
				// returned path; a tag ABC123 turns "/{SERIAL_NUMBER}" into "/ABC123".
				if( serviceTag != null && serviceTag.trim().length() != 0 && !serviceTag.equals("--") ){
					postPath = postPath.replace("{SERIAL_NUMBER}", serviceTag);
				}
				else{
					SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath cannot be formed since service tag is not available.. ");
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath : "+postPath);
			}
			else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Post path cannot be constructed since service tag is not available for the dell machine.. Returning null..");
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
		}
		return postPath;
	}

	@Override
	public StringBuilder getResponse(String postPath, Properties proxyProps, String manufacturer, ArrayList vendorParams){
		String sourceMethod = "getResponse";
		HttpURLConnection connection = null;
		BufferedReader rd= null;
		StringBuilder sb = new StringBuilder();
		String line = null;
		URL serverAddress = null;
		DataOutputStream dos = null;
		try{
			serverAddress = new URL(postPath);
			//set up out communications stuff
			connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
	                // Reads wait at most 60 seconds.
	                connection.setReadTimeout(60000);
			// getResponseCode already sends the request and the code is recorded for the
			// manufacturer; the connect() that follows has no further effect on a connected
			// connection.
			InvWarrantyScanUtil.updateResponseCode(connection.getResponseCode(),manufacturer);
			connection.connect();
			//Get Response	
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while((line = rd.readLine()) != null) {
				// readLine strips line endings, so each line gets a newline back.
				sb.append(line + '\n');
			}
		}
		catch(MalformedURLException e){
			// On failure the builder holds only a marker word instead of a body; an
			// unknown-protocol URL is reported as ProtocolException.
			exception = e;
			if(e.toString().contains("unknown protocol"))
				sb.append("ProtocolException");
			else
				sb.append("MalformedURLException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "MalformedURLException : ", e);
		}
		catch(ProtocolException e){
			exception = e;
			sb.append("ProtocolException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "ProtocolException : ", e);
		}
		catch(IOException e){
			exception = e;
			// Unknown-host and unknown-service errors both map to the UnknownHostException marker.
			if(e.toString().contains("UnknownHostException") || e.toString().contains("UnknownServiceException") )
				sb.append("UnknownHostException");
			else
				sb.append("IOException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
		}
		finally{
			try{
				// The connection is disconnected whether the read succeeded or failed.
				if(connection != null){
					connection.disconnect();               	
				}
				if (dos != null){
					dos.close();
				}
			}catch(Exception e){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
			}
		}
		return sb;
	}
	/**
	 * This method is used to parse the date string.
	 * @param regEX
	 * @param dateformat
	 * @param dateString
	 * @return
	 */
	private Long parseDates(String regEX, String dateFormat, String dateString){
		String sourceMethod = "parseDates - toshiba";
		Long ts = Long.valueOf(0);
		try {
			// Parses with the given pattern in the default locale; a string that does not match,
			// such as an empty one, is logged and yields 0.
			DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
			Date date = format.parse(dateString);
			ts = Long.valueOf(date.getTime());
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
		}
		return ts;
	}
	
	/**
	 * This method returns the known error messages that can appear in a warranty response.
	 * @return
	 */
	private Hashtable getErrorList() {
		String source = "getErrorList";
		Hashtable errList = new Hashtable();
		errList.put("SERIAL", "\"errorMsg\":\"Invalid Serial Number");
		return errList;
	}
}
