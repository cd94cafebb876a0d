/*
 * Looks up one machine's warranty on a Dell web service and turns the JSON reply into shipping and
 * expiry timestamps or an error message. getPostPath fills a URL template with the machine's
 * service tag and a stored API key. getResponse fetches that URL over HTTPS and returns the body,
 * or a short marker word on failure. parseDates then reads either a fault or the entitlement
 * entries. The expiry date favours service levels matching a fixed description list, which
 * getPostPath fills once into static state; until getPostPath has run, no description matches.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvDellWarrantyScan implements InvWarrantyScan
{
	public static final String SHIPPING_DATE = "SHIPPING_DATE";
	public static final String EXPIRY_DATE = "EXPIRY_DATE";
	public static final String ERROR = "ERROR";
	/**
	 * No time zone is given, so parsed times use the JVM's default zone.
	 */
	public static final String DELL_DATE_FORMAT = "yyyy-MM-dd'T'hh:mm:ss";
	private static final String ASSET_HEADER_DATA = "AssetHeaderData";
	
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvWarrantyScanUtil";
	/**
	 * Shared by all calls; holds the last exception that getResponse caught.
	 */
	private static Exception exception = null;
	private static final String ASSET_WARRANTY_RESPONSE = "AssetWarrantyResponse";
	private static final String ASSET_ENTITLEMENT_DATA = "AssetEntitlementData";
	private static final String FAULTS = "Fault";
	private static final String SHIP_DATE = "ShipDate";
	private static final String END_DATE = "EndDate";
	private static final String SERVICE_LEVEL_DESCRIPTION = "ServiceLevelDescription";
	private static final String FAULT_EXCEPTION = "Fault";
	private static final String MESSAGE = "Message";
	
	private static final String NEXT_BUSINESS_DAY = "Next Business Day";
	private static final String NBD = "NBD";
	private static final String COMPLETE_COVERAGE = "Complete Coverage";
	private static final String COMPLETECOVERAGE = "CompleteCoverage";
	private static final String COMPLETE_CARE = "Complete Care";
	private static final String RETURN_TO_DEPOT = "Return To Depot";
	private static final String PROSUPPORT = "ProSupport";
	private static final String PRO_SUPPORT = "Pro Support";
	private static final String DP4 = "DASP Parts Replacement";
	
	/**
	 * Null until the first getPostPath call fills it; checkExistance compares against it
	 * case-insensitively by substring.
	 */
	private static ArrayList dellDesList = null;
	

	@Override
	public Hashtable parseDates(StringBuilder sb)
	{
		// Returns a table whose "dates" entry holds either ERROR, or SHIPPING_DATE and
		// EXPIRY_DATE. If the text is not valid JSON, the returned table has no "dates" key at
		// all.
		String sourceMethod = "parseDates-InvDellWarrantyScan-overriden";
		Hashtable retHash = new Hashtable();
		Hashtable dates = new Hashtable();
		try
		{
			JSONObject jsonObject = new JSONObject(sb.toString());
			if(jsonObject.has(ASSET_WARRANTY_RESPONSE))
			{
				JSONArray getAssetWarrantyResponse = jsonObject.getJSONArray(ASSET_WARRANTY_RESPONSE);
				// Only the first response element is read; optJSONObject gives null for an empty
				// array, hence the null checks below.
				JSONObject warrantyResponseObject = getAssetWarrantyResponse.optJSONObject(0);
				if(warrantyResponseObject != null && warrantyResponseObject.has(FAULTS))
				{
					dates = getErrorDetails(warrantyResponseObject);
				}
				else if(warrantyResponseObject != null && warrantyResponseObject.has(ASSET_ENTITLEMENT_DATA))
				{
					dates = getDates(warrantyResponseObject);
				}
			}
			else if(jsonObject.has(FAULTS))
			{
				dates = getErrorDetails(jsonObject);
			}
			// Stored even when empty, e.g. for a reply carrying neither a fault nor entitlement
			// data.
			retHash.put("dates", dates);
		}
		catch (JSONException e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException while parsing dates", e);
		}
		catch (Exception e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while parsing dates", e);
		}
		return retHash;
	}
	
	@Override
	public String getPostPath(Properties vendorProps, ArrayList vendorParams)
	{
		// Returns null when the parameter table is empty, when no API key is stored, or when any
		// step throws.
		String sourceMethod = "getPostPath-InvDellWarrantyScan-overriden";
		String postPath = null;
		try
		{
			// Built once and kept for the life of the class.
			if(dellDesList == null)
			{
				dellDesList = new ArrayList();
				dellDesList.add(NEXT_BUSINESS_DAY);
				dellDesList.add(NBD);
				dellDesList.add(COMPLETECOVERAGE);
				dellDesList.add(COMPLETE_COVERAGE);
				dellDesList.add(PRO_SUPPORT);
				dellDesList.add(PROSUPPORT);
				dellDesList.add(DP4);
				dellDesList.add(COMPLETE_CARE);
				dellDesList.add(RETURN_TO_DEPOT);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorProps : "+ vendorProps);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorParams : "+ vendorParams);
			// Only the first vendor parameter is used, and it must be a Hashtable.
			Hashtable ht = (Hashtable) vendorParams.get(0);
			if(ht.isEmpty() != true)
			{
				postPath = (String) vendorProps.get("postPath");
				String serviceTag = (String)ht.get("SERVICETAG");
				
				// A blank tag or the "--" placeholder leaves {SERIAL_NUMBER} in the path, but
				// building still goes on.
				if(serviceTag != null && serviceTag.trim().length() != 0 && serviceTag.equals("--") != true){
					postPath = postPath.replace("{SERIAL_NUMBER}", serviceTag);
				}else{
					SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath cannot be formed since service tag is not available.. ");
				}
				String apiKey = InvDBUtil.getInstance().getInvParameter("DELL_API_KEY");
				// A missing or whitespace-only key discards the whole path, so no request can be
				// made without one.
				if(apiKey == null ||  apiKey.trim().equalsIgnoreCase("")){
					postPath = null;
				}else{
					postPath = postPath.replace("{API_KEY}", apiKey);
				}
				// the API key is masked so it does not end up in the log
				SyMLogger.info(logger, sourceClass, sourceMethod, "postPath : "+ (postPath != null ? postPath.replace(apiKey, "****") : null));
			}else{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Post path cannot be constructed since service tag is not available for the dell machine.. Returning null..");
			}
		}
		catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
		}
		return postPath;
	}
	
	@Override
	public StringBuilder getResponse(String postPath, Properties proxyProps,String manufacturer, ArrayList vendorParams)
	{
		// The body comes back with a newline after each line. Failures return a bare marker word
		// such as "IOException" instead, and that word is not JSON.
		String sourceMethod = "getResponse";
		HttpsURLConnection connection = null;
		BufferedReader rd = null;
		StringBuilder sb = new StringBuilder();
		String line = null;
		URL serverAddress = null;
		DataOutputStream dos = null;
		int responseCode = 0;
		try{
			serverAddress = new URL(postPath);
			// The cast means the prepared connection must be HTTPS.
			connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps,serverAddress);
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setReadTimeout(60 * 1000);
			// getResponseCode already sends the request, so the later connect call adds no second
			// request.
			responseCode = connection.getResponseCode();
			// Records the status code against this manufacturer before the body is read.
			InvWarrantyScanUtil.updateResponseCode(responseCode,manufacturer);
			if(responseCode != HttpURLConnection.HTTP_UNAUTHORIZED){
				connection.connect();
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while ((line = rd.readLine()) != null) {
					sb.append(line + '\n');
				}
			}else{
				// A 401 is turned into a Dell-style fault body, so parseDates reports it through
				// getErrorDetails like any other fault.
				sb.append("{\"Fault\": {\"Code\": \"eAPI-40102\",\"Url\": \"http://developer.dell.com/faults#eAPI-40102\",\"Message\": \"Failed to Authenticate User\",\"Reason\": \"User Identification failed in Key Management Service\",\"Source\": \"Gateway\"}}");
			}
		}
		catch (MalformedURLException e) 
		{
			exception = e;
			// An unknown URL scheme is reported with the same marker as a ProtocolException.
			if(e.toString().contains("unknown protocol") == true){
				sb.append("ProtocolException");
			}else{
				sb.append("MalformedURLException");
			}
			SyMLogger.error(logger, sourceClass, sourceMethod, "MalformedURLException : ", e);
		}
		catch (ProtocolException e) 
		{
			exception = e;
			sb.append("ProtocolException");
			SyMLogger.error(logger, sourceClass, sourceMethod, "ProtocolException : " , e);
		} 
		catch (IOException e) 
		{
			exception = e;
			// UnknownServiceException is grouped under the UnknownHostException marker.
			if(e.toString().contains("UnknownHostException") == true || e.toString().contains("UnknownServiceException") == true){
				sb.append("UnknownHostException");
			}else{
				sb.append("IOException");
			}
			SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : " , e);
		}
		finally{
			try{
				if(connection != null){
					connection.disconnect();
				}
				if(dos != null){
					dos.close();
				}
			}catch(Exception e){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : " , e);
			}
		}
		return sb;
	}
	
	
	/**
	 * This method gets error message from server response
	 * @param getAssetWarrantyResult
	 * @return dates
	 */
	public static Hashtable getErrorDetails(JSONObject getAssetWarrantyResult)
	{
		Hashtable dates = new Hashtable();
		String sourceMethod = "getErrorDetails";
		try
		{
			// If Fault is missing or is not an object, this throws; the error is logged and an
			// empty table is returned.
			JSONObject faults = getAssetWarrantyResult.getJSONObject(FAULT_EXCEPTION);
			if(faults.has(MESSAGE))
			{
				// Message may be any JSON value; its string form is stored.
				String errorMessage = faults.get(MESSAGE).toString();
				dates.put(ERROR, errorMessage);
			}
			else
			{
				dates.put(ERROR, "Unknown Error");
			}
		}
		catch (JSONException e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException while getting error details", e);
		}
		catch (Exception e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting error details", e);
		}
		return dates;
	}

	/**
	 * This method gets shipping and expiry date from server response
	 * @param getAssetWarrantyResult
	 * @return Hashtable
	 */
	public static Hashtable getDates(JSONObject getAssetWarrantyResult)
	{
		Hashtable dates = new Hashtable();
		String sourceMethod = "getDates";
		try
		{			
			// Each getter catches its own errors and returns 0, so both keys are normally present,
			// with 0 meaning not found.
			dates.put(SHIPPING_DATE, getShipDate(getAssetWarrantyResult));
			dates.put(EXPIRY_DATE, getExpiryDate(getAssetWarrantyResult));
		}
		catch (Exception e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting dates from server response", e);
		}
		return dates;

	}

	/**
	 * This method gets ship date from server response
	 * @param dellAsset
	 * @return long
	 */
	public static long getShipDate(JSONObject dellAsset)
	{
		long shipDate = 0;
		String sourceMethod = "getShipDate";
		try
		{
			if(dellAsset.has(ASSET_HEADER_DATA))
			{
				// A header that is not an object gives null here, and the failing lookup below
				// leaves the ship date at 0.
				JSONObject jsonObject = dellAsset.optJSONObject(ASSET_HEADER_DATA);
				shipDate = getDateFromLong(jsonObject.get(SHIP_DATE).toString());
			}
		}
		catch (JSONException e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException while getting shipping date", e);
		}
		catch (Exception e1) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting shipping date", e1);
		}
		return shipDate;
	}
	
	/**
	 * This method gets expiry date from server response 
	 * @param warranties
	 * @return long
	 */
	public static long getExpiryDate(JSONObject warranties)
	{
		long expiryDate = 0;
		String serviceLevelDes = "";
		Hashtable warrantyValues = new Hashtable();
		String sourceMethod = "getExpiryDate";
		try
		{
			// With no entitlement array this is null, and the error is caught, so the result stays
			// 0.
			JSONArray warranty = warranties.optJSONArray(ASSET_ENTITLEMENT_DATA);
			JSONObject jsonObject;
			int arrayLength = warranty.length();
			for (int i = 0; i < arrayLength; i++)
			{
				jsonObject = warranty.getJSONObject(i);
				String serviceDes = jsonObject.has(SERVICE_LEVEL_DESCRIPTION) ? jsonObject.get(SERVICE_LEVEL_DESCRIPTION).toString():"";
				long endDate = jsonObject.has(END_DATE) ? getDateFromLong(jsonObject.get(END_DATE).toString()):0;
				// Each entry is passed through getWarrantyValues together with the current choice.
				// On the first entry the old date is 0 and the old description is empty, so the
				// table is always filled, and the reads below cannot meet a missing key.
				warrantyValues = getWarrantyValues(serviceDes, endDate, serviceLevelDes, expiryDate ,warrantyValues);
				expiryDate = (Long)warrantyValues.get(END_DATE);
				serviceLevelDes = warrantyValues.get(SERVICE_LEVEL_DESCRIPTION).toString();
			}
		}
		catch (JSONException e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException while getting expiry date", e);
		}
		catch (Exception e) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting expiry date", e);
		}
		return expiryDate;
	}
	
	private static Hashtable getWarrantyValues(String newServiceDes,long newEndDate, String oldServiceDes, long oldEndDate, Hashtable warrantyValues)
	{
		// The new entry replaces the old one when nothing has been chosen yet, when both match the
		// list and the new one ends later, when the old one does not match and the new one ends
		// later, or when only the new one matches. Example: the old entry is "Next Business Day"
		// ending at 1000 and the new one is "Parts Only" ending at 2000. The old one matches and
		// the new one does not, so 1000 is kept.
		if((oldEndDate == 0 && oldServiceDes.trim().equalsIgnoreCase("")) || (checkExistance(oldServiceDes) && checkExistance(newServiceDes) && newEndDate > oldEndDate) ||(!checkExistance(oldServiceDes) && newEndDate > oldEndDate)|| (!checkExistance(oldServiceDes) && checkExistance(newServiceDes)))
		{
			warrantyValues.put(END_DATE, newEndDate);
			warrantyValues.put(SERVICE_LEVEL_DESCRIPTION, newServiceDes);
		}

		return warrantyValues;

	}

	private static boolean checkExistance(String value)
	{
		boolean flag = false;
		// An unfilled list makes every description count as unmatched.
		if(dellDesList != null)
		{
			for(int i = 0;i<dellDesList.size();i++)
			{
				// Substring test, so "ProSupport Plus" matches "ProSupport". An empty description
				// matches nothing.
				if(value.toLowerCase().contains(dellDesList.get(i).toString().toLowerCase()))
				{ 
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Turns the service's timestamp text into epoch milliseconds.
	 */
	private static long getDateFromLong(String date)
	{
		long endDate = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(DELL_DATE_FORMAT);
		Date newDate;
		String sourceMethod = "getDateFromLong";
		try
		{
			// parse reads from the start of the text and ignores anything after the matched
			// pattern.
			newDate = sdf.parse(date);
			endDate = newDate.getTime();
		}
		catch (ParseException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "ParseException while parsing the date to long", e);
		}
		catch (Exception e1) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while parsing the date to long", e1);
		}
		// 0 on unparsable text; getWarrantyValues treats 0 the same as an entry without an end
		// date.
		return endDate;
	}
}
