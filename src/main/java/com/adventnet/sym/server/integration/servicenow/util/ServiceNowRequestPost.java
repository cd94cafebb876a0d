/*
 * Posts a SOAP message to the ServiceNow instance over HTTPS and returns the response body as a
 * string. Before posting, it loads login data through ServiceNowUtil if needed, builds the full
 * URL from the stored base URI, applies proxy settings from the server settings API and sends the
 * stored authorization header. On failure it returns a JSON string built from the status code or
 * from the SOAP fault in the error stream. In one fault case it instead deletes local records and
 * re-posts the inventory through ServiceNowInvDataHandler. A single instance is created lazily and
 * holds no per-request state.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.soap.SOAPMessage;

import org.json.JSONObject;

/**
 * This class acts as common class for posting inventory related data to ServiceNow
 */

public class ServiceNowRequestPost {

	private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static ServiceNowRequestPost serviceNowRequestPost=null;
			
	private String sourceClass = "ServiceNowRequestPost";
	private ServiceNowRequestPost() {}
	
	public static ServiceNowRequestPost getInstance() {
		if (serviceNowRequestPost == null) {
			serviceNowRequestPost = new ServiceNowRequestPost();
		}
		return serviceNowRequestPost;
	}

	/**
	 * Returns the response lines joined without line breaks, or null when credentials still fail
	 * to load. On an exception it returns an errorResponse JSON string, which is "{}" when no
	 * known case matches. dataPostingNeeded decides whether a missing-record fault on a computer
	 * is reported or triggers delete-and-repost.
	 */
	public String postDataToServiceNow(String uri, SOAPMessage soapMessage,boolean dataPostingNeeded) throws Exception {
		String sourceMethod = "postDataToServiceNow";
		HttpsURLConnection connection = null;
		DataOutputStream dos = null;
		BufferedReader bufferedReader = null;
		try {
			// The flag is checked twice so that a failed load attempt falls through to the null
			// return below.
			if(!ServiceNowUtil.loginDataLoaded){
				SyMLogger.info(logger, sourceClass, sourceMethod, "Since ServiceNow credentials are not loaded, going to load");
				ServiceNowUtil.getInstance().loadLoginData();
				SyMLogger.info(logger, sourceClass, sourceMethod, "Completed loading servicenow credentials");				
			}
			if(ServiceNowUtil.loginDataLoaded){
				// uri is appended to the stored base URI, so callers pass only the path part.
				StringBuilder uriBuilder= new StringBuilder().append(ServiceNowUtil.serviceNowURI).append(uri);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to connect to the following uri "+uriBuilder.toString());
				int proxyType = DownloadManager.getInstance().proxyType;
	            
				Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
	            
	            // When the download manager's proxy type is 4, the settings are resolved again for
	            // this exact URL and replace the general configuration.
	            if((proxyType == 4)){
	                proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(uriBuilder.toString(),proxyProps); //According to the URL given
	            }
	             
	            // Passing the JDK HTTPS handler makes openConnection return an object that can be
	            // cast to HttpsURLConnection.
	            URL serverAddress = new URL(null, uriBuilder.toString(),new sun.net.www.protocol.https.Handler());
				
	            String proxyUser = (String) proxyProps.get("proxyUser");
	            String proxyPass = (String) proxyProps.get("proxyPass");
	            String proxyHost = (String) proxyProps.get("proxyHost");
	            String proxyPort = (String) proxyProps.get("proxyPort");
	            
	            // A proxy is used only when both host and port are present; a non-numeric port
	            // makes parseInt throw, which lands in the catch block.
	            if (proxyHost != null && proxyPort != null) {
	            	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort))); // Step 1: Proxy
					connection = (HttpsURLConnection) serverAddress.openConnection(proxy);
					
					
					// The Basic proxy credentials are sent only when neither the user nor the
					// password equals the empty string.
					if (!("".equalsIgnoreCase(proxyUser)) && !("".equalsIgnoreCase(proxyPass)) ) {
						// Step 2: Proxy Authentication
						String userpassword = proxyUser + ":" + proxyPass;
						String encodedAuthorization = java.util.Base64.getEncoder().encodeToString(userpassword.getBytes());
						connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedAuthorization);
					}
				}
	             
	            // Reached when no proxy is configured, so the connection is opened directly.
	            if(connection == null)
	            	connection = (HttpsURLConnection) serverAddress.openConnection();	            
	            
				connection.setRequestMethod("POST");	
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setReadTimeout(60000);
				connection.setRequestProperty("Authorization", ServiceNowUtil.serviceNowAuthKey);
				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				
				// getOutputStream opens the connection implicitly, so the later connect() call has
				// no further effect.
				dos = new DataOutputStream(connection.getOutputStream());
				soapMessage.writeTo(dos);
				dos.flush();
				// The message is serialized a second time, into memory, only so its content can be
				// logged.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				soapMessage.writeTo(byteArrayOutputStream);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to post the following content to ServiceNow \t" + new String(byteArrayOutputStream.toByteArray()));
				SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully connected to the uri");
				connection.connect();
				StringBuilder stringBuilder = new StringBuilder();
				// For an HTTP error status, getInputStream throws IOException, which sends control
				// to the catch block where the status code and error stream are read.
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));				
				String line= null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				SyMLogger.info(logger, sourceClass, sourceMethod, "Response received from servicenow is \t"+ stringBuilder.toString());
				return stringBuilder.toString();
			}
			else{
				SyMLogger.info(logger, sourceClass, sourceMethod, "ServiceNow credentials are not loaded successfully so going to return null....");
				return null;
			}
		} 
		catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while posting data to servicenow ", e);
			JSONObject errorObject = new JSONObject();
			try {
				JSONObject errorResponse = new JSONObject();
				// For a 401 status only the code is recorded, giving
				// {"errorResponse":{"errorCode":401}}.
				int responseCode = connection.getResponseCode();			
				if("401".equalsIgnoreCase(Integer.toString(responseCode))){
					errorResponse.put("errorCode", responseCode);
					errorObject.put("errorResponse", errorResponse);
				}
				else{
					// getErrorStream returns null when the server sent no error body; the result
					// is then "{}".
					InputStream inputStream = connection.getErrorStream();				
					if(inputStream!=null){
						StringBuilder stringBuilder = new StringBuilder();
						BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
						String line;
						while ((line = rd.readLine()) != null) {
							stringBuilder.append(line);
						}						
						SyMLogger.info(logger, sourceClass, sourceMethod, "Error code from servicenow " + stringBuilder.toString());
						// The parser keys each SOAP body child by its local name, so a fault
						// appears under "Fault" with child texts such as faultstring.
						JSONObject parsedJSONObj = ServiceNowResponseParser.getInstance().processResponse(stringBuilder.toString());
						JSONObject jsonObject = parsedJSONObj.optJSONObject("Fault");
						if (jsonObject != null) {
							String errorString = jsonObject.optString("faultstring");
							// Three fault texts are recognized here; any other fault leaves
							// errorObject empty.
							if (errorString.contains("Insufficient rights for creating new records")) {
								errorResponse.put("errorString", "User successfully authenticated but does not have access to create, modify and delete records using SOAP model.");
								errorObject.put("errorResponse", errorResponse);
							} else if (errorString.contains("Unsupported action: insertMultiple")) {
								errorResponse.put("errorString", errorString);
								errorObject.put("errorResponse", errorResponse);
							} else if (errorString.contains("Web service update called for a missing record") && uri.contains("cmdb_ci_computer")) {
								if (dataPostingNeeded) {
									errorResponse.put("errorString", errorString);
									errorObject.put("errorResponse", errorResponse);
								} else {
									SyMLogger.info(logger, sourceClass, "postDataToServiceNow", "Records in the " + "ServiceNow datbase is removed for the resource, so going to remove the data from DesktopCentral database and try posting the data as new one...");
									// The resource ID and resource object are read from static
									// fields of ServiceNowInvDataHandler. The local mapping is
									// removed and the data is posted as a new record, while
									// errorObject stays empty.
									List list = new ArrayList();
									list.add(ServiceNowInvDataHandler.computerResourceID);
									ServiceNowInvDataHandler.getInstance().deleteServiceNowDataInDC(list);
									ServiceNowInvDataHandler.getInstance().postInventoryDataForResource(ServiceNowInvDataHandler.resourceObject);
								}
							}
						}
					}
				}				
			} catch (Exception ex) {
				// Logs the original posting exception and rethrows the one raised while building
				// the error response.
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while constructing error response..", e);
				throw ex;
			}
            return errorObject.toString();
		}finally{
			// An IOException from closing the reader propagates out of the method, unlike one from
			// closing the output stream below.
			if(bufferedReader != null){
				bufferedReader.close();
			}
			if(dos != null){
				try {
					dos.close();
				} catch (IOException e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing DataOutputStream..", e);
				}
			}
		}
	}		
}
