/*
 * Builds and sends help-desk requests for two integration modes, SDPOD and SDP, which are picked
 * on each call from SolutionUtil's isSDPODIntegrationMode and isIntegrationMode flags. The SDPOD
 * server address and base-encoded key are read from SolutionUtil's HelpDeskOD settings and turned
 * into query strings. createSDPODURLConnection opens a form-encoded connection and sets JVM-wide
 * proxy system properties as it does so. The request methods chain together: appendJSONElement
 * wraps fields in an operation envelope, requestSDP posts it with the key and returns the raw
 * reply, and retrieveStatusFromJSONResponse extracts status, message and work order ID, deletes
 * trial tickets and bumps usage counters. Other methods create the local data directories, write a
 * fixed-width access log with a header, and map numeric status codes onto tracking counters.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;


/**
 * Used through getInstance. The only per-instance state is the fixed sourceClass tag, so each
 * method reads its settings afresh from SolutionUtil on every call.
 */
public class SDPODIntegrationUtil implements SdpRequestConstants{

	/**
	 * Created on the first getInstance call and returned on every later call. The null check has
	 * no locking around it.
	 */
	private static SDPODIntegrationUtil sdpodIntegrationUtil=null;
	/**
	 * Settings key that every method reading the SDPOD server, protocol or key passes to
	 * SolutionUtil.getServerSettings.
	 */
	static final String APPNAME_SDPOD = "HelpDeskOD";
	
	 /**
	  * SDPOD-mode messages go here and SDP-mode messages go to sdplogger. Methods that serve both
	  * modes test each flag separately, so when both flags are on, both logs get the entry.
	  */
	 private static Logger sdpodlogger=Logger.getLogger("SDPODIntegrationLog");
	 private static Logger sdplogger=Logger.getLogger("SDPIntegrationLog");
	 /**
	  * Receives the header written by doSDPODAccessFileHandling and the fixed-width rows built by
	  * doSDPODAccessLogEntries.
	  */
	 private static Logger sdpodaccesslogger = Logger.getLogger("SDPODAccessLog");
	 /**
	  * Class tag passed to the SyMLogger info and error calls in the directory and access-log
	  * methods.
	  */
	 private String sourceClass = "SDPODIntegrationUtil";
	 /**
	  * Compared case-insensitively with the request type in appendJSONElement and with
	  * OPERATION_NAME in retrieveStatusFromJSONResponse.
	  */
	 private static final String ADD_REQUEST = "ADD_REQUEST";
	
	public static SDPODIntegrationUtil getInstance(){
		if(sdpodIntegrationUtil == null)
		{
			sdpodIntegrationUtil = new SDPODIntegrationUtil();
		}
		return sdpodIntegrationUtil;
	}
	
	public String getServiceDeskODBaseURL() throws Exception
	{
		String baseURL = ""; 
		try{
			Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
			
			if(props.getProperty("SERVER")!=null){
				baseURL=props.getProperty("PROTOCOL")+"://"+props.getProperty("SERVER");
			}
		}
		catch(Exception e){
			sdpodlogger.log(Level.WARNING, "Problem while getting SERVER URL", e);
		}
		return baseURL;
	}
	
	
	 /**
	  * Builds the path and query that follow the base URL. The key is base-decoded, and the scope
	  * is always sdpodapi. Example: type GET_REQUEST with decoded key K gives
	  * /api/json/request/10?OPERATION_NAME=GET_REQUEST&authtoken=K&scope=sdpodapi. Any other type
	  * gets the /api/asset? path instead.
	  */
	 public String getServiceDeskODURLParams(String typeofRequest) throws Exception
		{
			String apiURL = ""; 
			String sdpAuthKey = ""; 
			String params = ""; 
			String URLParams = "";
			try{
				Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
				// The path is chosen only when SERVER is set. Without SERVER, apiURL stays empty
				// and the result starts directly with OPERATION_NAME=.
				if(props.getProperty("SERVER")!=null){
					if(typeofRequest.equalsIgnoreCase("GET_REQUEST")) {
						apiURL="/api/json/request/10?";
					}
					else {
						apiURL="/api/asset?";
					}
				}
				// The stored key is base-encoded and is decoded with Encoder before use. A missing
				// key leaves an empty authtoken value in the query.
				if(props.getProperty("AUTHENDICATION_KEY")!=null){
					sdpAuthKey=props.getProperty("AUTHENDICATION_KEY");
					sdpAuthKey = Encoder.convertFromBase(sdpAuthKey);
				}
			}
			catch(Exception e){
				sdpodlogger.log(Level.WARNING, "Problem while getting SERVER PARAMETERS of SDPOD Server ", e);
			}
			
			/**
			 * URL formation for SDPOD Server
			 
			 * params for SDP: TECHNICIAN_KEY:&OPERATION_NAME:&format:
			 * params for SDP OD:OPERATION_NAME:&authtoken:&scope:
			 */
		
				 params="OPERATION_NAME="+typeofRequest.trim()+"&"+"authtoken="+sdpAuthKey.trim()+"&"+"scope=sdpodapi";
				 
			 // The query is joined straight onto apiURL, whose trailing '?' acts as the separator.
			 URLParams=apiURL+params;
			
			 return URLParams;
		}
	 
	 /**
	  * Like getServiceDeskODURLParams, but the caller supplies the path, and the query shape
	  * depends on the type. IMPORT_DATA gets OPERATION_NAME, authtoken and scope. Every other type
	  * gets only ?authtoken=K.
	  */
	 public String getSDPODURLParams(String typeofRequest,String apiURL) throws Exception
		{
			String sdpAuthKey = ""; 
			String params = ""; 
			String URLParams = "";
			try{
				Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
				if(props.getProperty("AUTHENDICATION_KEY")!=null){
					sdpAuthKey=props.getProperty("AUTHENDICATION_KEY");
					sdpAuthKey = Encoder.convertFromBase(sdpAuthKey);
				}
			}
			catch(Exception e){
				sdpodlogger.log(Level.WARNING, "Problem while getting SERVER PARAMETERS of SDPOD Server ", e);
			}
			
			/**
			 * URL formation for SDPOD Server
			 
			 * params for SDP: TECHNICIAN_KEY:&OPERATION_NAME:&format:
			 * params for SDP OD:OPERATION_NAME:&authtoken:&scope:
			 */
			
				if(typeofRequest.equalsIgnoreCase("IMPORT_DATA")){
				 // Example: apiURL /x? with type IMPORT_DATA and decoded key K gives
				 // /x?OPERATION_NAME=IMPORT_DATA&authtoken=K&scope=sdpodapi. No separator is
				 // added, so the caller's apiURL must already end where the query can begin.
				 params="OPERATION_NAME="+typeofRequest.trim()+"&"+"authtoken="+sdpAuthKey.trim()+"&"+"scope=sdpodapi";
				}
				else{
					 params="?authtoken="+sdpAuthKey.trim();
				}
				 
			 // For types other than IMPORT_DATA, apiURL /x with key K gives /x?authtoken=K.
			 URLParams=apiURL+params;
			
			 return URLParams;
		}
	
		/**
		 * Returns the stored key only trimmed, still base-encoded, unlike the two URL builders,
		 * which decode it. Returns an empty string when the key is absent or the lookup fails.
		 */
		public String getServiceDeskODAuthKey() throws Exception
		{
			
			String sdpAuthKey = ""; 
			try{
				Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
				if(props.getProperty("AUTHENDICATION_KEY")!=null){
					sdpAuthKey=props.getProperty("AUTHENDICATION_KEY");
					sdpAuthKey=sdpAuthKey.trim();
				}
			}
			catch(Exception e){
				sdpodlogger.log(Level.WARNING, "Problem while getting Authentication Key of SDPOD Server ", e);
			}
			
			
			 return sdpAuthKey;
		}
		
		/**
		 * Returns a URLConnection with input and output enabled, caching off, and the User-Agent,
		 * charset and form Content-Type headers set. Any exception during setup is logged and
		 * turned into a null return, and a null URL returns null at once. Callers must check for
		 * null before use.
		 */
		public URLConnection createSDPODURLConnection(URL url,boolean isItForDataPost)
		{
			
			URLConnection conn = null;
			
			try
			{   
				if(url==null)
				{
					return null;
				}
				// Besides returning the Basic credentials, this call writes the configured proxy
				// host and port into JVM-wide system properties whenever proxy_defined is true.
				// Those properties then apply to every connection the JVM opens, not only this
				// one.
				String encodedUserPwd=getInstance().getProxySettingsSDPOD();
				Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
				DownloadManager.getInstance();
				int proxyType = DownloadManager.proxyType;
				// When DownloadManager.proxyType is 4, the proxy is looked up for this specific
				// URL, and its host and port replace the JVM-wide http.proxyHost and
				// http.proxyPort.
				if (proxyType == 4)
				{
					Properties pacProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url.toString(), proxyProps);
					Properties systemProperties = System.getProperties();
					if(systemProperties.containsKey("http.proxyHost"))
						systemProperties.remove("http.proxyHost");
					if(systemProperties.containsKey("http.proxyPort"))
						systemProperties.remove("http.proxyPort");
					// Properties.setProperty rejects a null value. If the per-URL lookup returns
					// no proxyHost or proxyPort, this throws, and the method returns null.
					systemProperties.setProperty("http.proxyHost", (String) pacProps.get("proxyHost"));
					systemProperties.setProperty("http.proxyPort", (String) pacProps.get("proxyPort"));
				}
				conn = url.openConnection();
				// With output enabled, requestSDP writes its form body here. For an HTTP URL,
				// opening the output stream makes the request a POST.
				conn.setDoOutput(true);
			    conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.addRequestProperty("User-Agent", "Desktopcentral");
				conn.setRequestProperty("Accept-Charset","UTF-8");
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
				// The header is added only for a non-empty value. getProxySettingsSDPOD returns an
				// empty string when no proxy is defined and null when it fails.
				if(encodedUserPwd !=null && !encodedUserPwd.isEmpty())
				{
					conn.setRequestProperty("Proxy-Authorization", "Basic "
				            + encodedUserPwd);
				}
			}
			catch(Exception e)
			{
				sdpodlogger.log(Level.WARNING, "Exception while Creating URL Connection for the URL:   " +  url,e);
				return null;
			}
			
			 return conn;
		} 
		
		/**
		 * Returns base64 of proxyUser:proxyPass when the proxy_defined parameter is "true"
		 * (case-insensitive), an empty string otherwise, and null if anything throws.
		 */
		public String getProxySettingsSDPOD() throws Exception
		{
			
			try{
				
				PatchUtil.getInstance();
				String proxyDefined =SyMUtil.getSyMParameter("proxy_defined");
				Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
				Properties systemProperties = System.getProperties();
				String encodedUserPwd="";
				// Any value other than "true", including a missing parameter, leaves system
				// properties untouched and returns an empty string.
				if (proxyDefined!=null && proxyDefined.equalsIgnoreCase("true")) //No I18N
				{
					String proxyUser=(String)proxyProps.get("proxyUser");
					String proxyPass=(String)proxyProps.get("proxyPass");
					String proxyHost=(String)proxyProps.get("proxyHost");
					String proxyPort=(String)proxyProps.get("proxyPort");
					
					 // getBytes uses the platform default charset. If a user or password entry is
					 // absent, String concatenation encodes the literal text null in its place.
					 encodedUserPwd  = java.util.Base64.getEncoder().encodeToString((proxyUser+":"+proxyPass).getBytes());
					 systemProperties.setProperty("http.proxyHost", (String)proxyProps.get("proxyHost"));
					 systemProperties.setProperty("http.proxyPort", (String)proxyProps.get("proxyPort"));
				}
				return encodedUserPwd;
			}
			catch(Exception e){
				sdpodlogger.log(Level.WARNING, "Problem while confguring Proxy Settings for Sending Zip File to SDPOD Server  ",e);
				   return null;
			}
			
			
			
		}
		
		
		/**
		 * Sends the full URL, with key and operation already in the query, and returns the message
		 * field of the reply. Failure returns two fixed values: "unknownhostException" when the
		 * host cannot be resolved, and a single space for any other exception, including a null
		 * connection.
		 */
		public String validateKeySDPOD(String baseURL)
		{
			String responseSDPOD=" ";
			URL servlet;
			DataOutputStream dataOutStream = null;
			BufferedReader bufferRead = null;
			try
			{
				 servlet = new URL(baseURL);
				// Expects at least one '&' in baseURL. Everything from the first '&' on is removed
				// and &scope=sdpodapi is re-added, so the authtoken is dropped from the logged
				// URL. Example: ...?OPERATION_NAME=X&authtoken=K&scope=sdpodapi is logged as
				// ...?OPERATION_NAME=X&scope=sdpodapi.
				String params=baseURL.substring(baseURL.indexOf("&"));
				 params=baseURL.replace(params, "");
				 params=params+"&"+"scope=sdpodapi";
				 
				 sdpodlogger.log(Level.INFO, "URL (With Parameters for Validating SDPOD Key) is: " +  params);
				
				URLConnection conn = createSDPODURLConnection(servlet,false);
				
				
				
				// Nothing is written to this stream. It is opened before the input stream is read.
				dataOutStream = new DataOutputStream(conn.getOutputStream());
				String dataResponse = "";
				
				bufferRead = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				StringBuffer strbuff = new StringBuffer();
				{
					while((dataResponse = bufferRead.readLine()) != null)
					{
						strbuff.append(dataResponse);
					}
				}
				
				bufferRead.close();
				sdpodlogger.log(Level.FINE, "################## The Response From SDPOD Server is (Before Converting to JSON Object):  " +strbuff.toString() +"   ##################");
				
				// The reply must have the shape
				// {"operation":{"result":{"status":..,"message":..}}}. A missing level or a
				// non-string value throws and ends in the generic catch.
				JSONObject  responseJSON= new JSONObject(strbuff.toString());
						
				JSONObject operationResponse = responseJSON.getJSONObject("operation");
				
				JSONObject resultofResponse = operationResponse.getJSONObject("result");
			
				String status =(String) resultofResponse.get("status");
				
				String  message =(String) resultofResponse.get("message");
				sdpodlogger.log(Level.INFO, "################## The Response From SDPOD Server is:  " +responseJSON +" Status:   " +status +"  Message is:   " +message +"##################");
				
				responseSDPOD=message;
				
				return responseSDPOD;
				
				
			}
			catch(UnknownHostException e1)
			{
				// Rebuilds the same key-free URL for the warning so that the token is not logged.
				String  params=baseURL.substring(baseURL.indexOf("&"));
				 params=baseURL.replace(params, "");
				 params=params+"&"+"scope=sdpodapi";
				sdpodlogger.log(Level.WARNING, "Exception while Validating SDPOD KEY with URL:   " +  params);
				responseSDPOD="unknownhostException";
				return responseSDPOD;
			}
			catch(Exception e)
			{
				
				// After logging, responseSDPOD still holds its initial single space, and that
				// value is returned after the finally block.
				String  params=baseURL.substring(baseURL.indexOf("&"));
				 params=baseURL.replace(params, "");
				 params=params+"&"+"scope=sdpodapi";
				sdpodlogger.log(Level.WARNING, "Exception while Validating SDPOD KEY with URL:   " +  params);
			}
			finally
			{
				// Closes both streams here so they are released on the failure paths too. The
				// reader was already closed on the success path, and closing it again is harmless.
				try 
				{
					if (bufferRead!=null) 
					{
						bufferRead.close();
					}
					if (dataOutStream!=null) 
					{
						dataOutStream.close();
					}
				} 
				catch (Exception e) 
				{
					sdpodlogger.log(Level.WARNING, "Exception while Closing Stream during Validation of SDPOD Server Settings :",e);
				}
			}
			
			      return responseSDPOD;
		}
		
		/**
		 * Returns "Server Unreachable" only when new URL rejects baseURL. createSDPODURLConnection
		 * catches its own failures and returns null, and a null connection still leaves the result
		 * empty.
		 */
		public String validateSDPODServerSettings(String baseURL)
		{
			URL servlet;
			String errorMessage = "";
			try
			{
				servlet = new URL(baseURL);
				
				
				sdpodlogger.log(Level.INFO, "Server Settings Check:  URL (With Parameters) is: " +  servlet);
				
				
				// Creating the connection object alone does not contact the server, so an empty
				// result shows only that the URL parsed and the connection could be set up.
				URLConnection conn = createSDPODURLConnection(servlet,false);
				if(conn != null)
				{
					errorMessage ="";
				}
			}
			catch(Exception e)
			{
				errorMessage = "Server Unreachable";
				sdpodlogger.log(Level.WARNING, "Exception while Validating SDPOD Server Settings with URL:   " +  baseURL,e);
				return errorMessage;
			}
			 
			      return errorMessage;
		}
		
		/**
		 * Resolves server.home/webapps/DesktopCentral/server-data/sdpod-data, creates it with any
		 * missing parents, and returns its canonical path. Returns null if anything throws. If
		 * server.home is unset, String concatenation makes the path begin with "null".
		 */
		public  String getSaveDir()
		{
			final String sourceMethod = "getSaveDir";
			try{
				String saveXML = File.separator + "webapps" + File.separator +"DesktopCentral" + File.separator + "server-data" + File.separator+"sdpod-data";
				String saveDirPath = System.getProperty("server.home")+ saveXML;
				File saveDir = new File(saveDirPath);
				
				if(!saveDir.exists())
				{
					// The mkdirs result is only logged. A directory that could not be created
					// still has its canonical path returned.
					boolean result = saveDir.mkdirs();
					
					SyMLogger.info(sdpodlogger,sourceClass,sourceMethod,"Directory to save XML Files is created. Dir Name: "+saveDirPath + "\t return value: "+result); 
				}
				return saveDir.getCanonicalPath();
			} 
			catch (Exception e) 
			{

				SyMLogger.error(sdpodlogger,sourceClass,sourceMethod,"Exception in getting SaveDiretory Path for XML File in SDPODInvDataPopulator  ",e); 
			}
			
			return null;
						
		}
		
		/**
		 * Same as getSaveDir, but for the sdpod-data-zip directory under server-data. It returns
		 * the canonical path, or null on an exception.
		 */
		public  String getSaveZipDir()
		{
			final String sourceMethod = "getSaveZipDir";
			try{
				String saveZip = File.separator + "webapps" + File.separator +"DesktopCentral" + File.separator + "server-data" + File.separator+"sdpod-data-zip";
				String saveZipDirPath = System.getProperty("server.home")+ saveZip;
				File saveZipDir = new File(saveZipDirPath);
				
				if(!saveZipDir.exists())
				{
					boolean result = saveZipDir.mkdirs();
					
					SyMLogger.info(sdpodlogger,sourceClass,sourceMethod,"Directory to save ZIP Files is created. Dir Name: "+saveZipDirPath + "\t return value: "+result); 
				}
				return saveZipDir.getCanonicalPath();
			} 
			catch (Exception e) 
			{

				SyMLogger.error(sdpodlogger,sourceClass,sourceMethod,"Exception in getting SaveDiretory Path for ZIP File in SDPODInvDataPopulator  ",e); 
			}
			
			return null;
						
		}
		
		/**
		 * Wraps the iterator's map entries into {"operation":{<detailKey>:{...}}}. The detail key
		 * is "details" in SDP mode and "Details" in SDPOD mode. Returns null if any entry fails to
		 * convert, for example when an element is not a Map.Entry or has a null value.
		 */
		public JSONObject appendJSONElement(Iterator itr, String type){		
			  boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			  boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
			   
			  JSONObject addRequest = new JSONObject();
			  String jsonDetail= new String();
			  String jsonOperation="operation";
			  if(bServiceDeskEnabled){
				  jsonDetail = "details";
				  sdplogger.log(Level.INFO,"appendJSONElement() for '"+type+"'");
			  }
			  // This test comes second, so when both modes are on, the SDPOD key "Details" is the
			  // one used.
			  if(bserviceDeskODEnabled){
				  jsonDetail= "Details";
			      sdpodlogger.log(Level.INFO,"appendJSONElement() for '"+type+"'");
			  }
			  try{
				 
				  JSONObject requestDetails = new JSONObject();
				  JSONObject details = new JSONObject(); //For SDP Exact Format
				  // ADD_REQUEST, GET_REQUEST, EDIT_REQUEST and CLOSE_REQUEST put the fields
				  // directly under the detail key. Any type not listed here or under ADD_WORKLOG
				  // leaves the detail object empty and does not consume the iterator.
				  if(type.equalsIgnoreCase(ADD_REQUEST) || type.equalsIgnoreCase("GET_REQUEST") || type.equalsIgnoreCase("EDIT_REQUEST") || type.equalsIgnoreCase("CLOSE_REQUEST")) { 
					  populateJSON(itr,requestDetails);
				  }
				  else if(type.equalsIgnoreCase("ADD_WORKLOG")) {
					  // ADD_WORKLOG nests the fields twice, giving
					  // {"operation":{<detailKey>:{"worklogs":{"worklog":{...}}}}}.
					  JSONObject worklogs = new JSONObject();
					  JSONObject worklog = new JSONObject();
					  populateJSON(itr,worklog);
					  worklogs.put("worklog",worklog);
					  requestDetails.put("worklogs",worklogs);
				  }
				  details.put(jsonDetail,requestDetails);
				  addRequest.put(jsonOperation, details);
				  if(bserviceDeskODEnabled){
					  sdpodlogger.log(Level.FINE, "-----------------------------JSON Object contains-----------------------"+addRequest);
				  }
				  if(bServiceDeskEnabled){
					  sdplogger.log(Level.FINE, "-----------------------------JSON Object contains-----------------------"+addRequest);
				  }
			  }
			  catch(Exception e){
				  
				  if(bserviceDeskODEnabled)
			  	  { sdpodlogger.log(Level.WARNING, "-----------------------------SDPOD appendJSONElement Method Exception-----------------------",e); }
				  if(bServiceDeskEnabled)
			  	  { 
					  sdplogger.log(Level.WARNING, "-----------------------------SDP appendJSONElement Method Exception-----------------------",e);}
				  return null;
			}
			return addRequest;
			  
		  }
		
		/**
		 * Posts the form body built from the operation properties and the JSON request, and
		 * returns the raw reply text. The key is sent only in params, while urlParams carries the
		 * same fields without the key and is used only for logging. The AUTHENTICATION_KEY
		 * property is expected to be base-encoded.
		 */
		public String requestSDP(URLConnection conn, JSONObject addRequest, Properties operationProp){
			
			String params="";
			String line="";
			String urlParams = "";
			StringBuffer strbuff= new StringBuffer();
			// String.valueOf turns a missing property into the text "null", so operationName is
			// never null here and the null checks below pass for it.
			String authenticationKey = String.valueOf(operationProp.getProperty("AUTHENTICATION_KEY"));
	      	String operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
			boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
	      try{
	    	  authenticationKey= Encoder.convertFromBase(authenticationKey);
	      			if(authenticationKey!=null && operationName!=null) {
	      				if(bserviceDeskODEnabled){
	      					// params for SDP OD Server:OPERATION_NAME&authtoken&scope
	      					 params="OPERATION_NAME="+operationName.trim()+"&"+"authtoken="+authenticationKey.trim()+"&"+"scope=sdpodapi";
	      					 // SDPOD mode sends OPERATION_NAME, authtoken and scope=sdpodapi. SDP
	      					 // mode sends TECHNICIAN_KEY, OPERATION_NAME and format=json. If both
	      					 // modes are on, the SDP assignment runs last and replaces params.
	      					 urlParams="OPERATION_NAME="+operationName.trim()+"&"+"scope=sdpodapi";
	      					 sdpodlogger.log(Level.INFO,"---------------------Request PARAMETERS send to SDPOD SERVER------  "+operationName+"------------------"+ urlParams);
	      				}
	      				if(bServiceDeskEnabled){
	      					// params for SDP Server:TECHNICIAN_KEY:&OperationName&format
	      					 params="TECHNICIAN_KEY="+authenticationKey.trim()+"&"+"OPERATION_NAME"+"="+operationName.trim()+"&"+"format"+"=json";  
	      					 urlParams="OPERATION_NAME="+operationName.trim()+"&"+"format"+"=json";
	      					 sdplogger.log(Level.INFO,"---------------------Request PARAMETERS send to SDP SEVER----"+operationName+"------------------"+ urlParams);
	      				}
	      			}
	      			if(addRequest != null) {
	      				
	    				// The JSON is URL-encoded so that its braces, quotes and ampersands
	    				// survive inside a form field.
	    				String strAddRequest = URLEncoder.encode(addRequest.toString(),"UTF-8");
	    			
	    				if(authenticationKey!=null && operationName!=null && strAddRequest!=null){
	    					// params for SDP Server:TECHNICIAN_KEY:&OPERATION_NAME&format&InputData 
	    					if(CustomerInfoUtil.getInstance().isMSP()){
	    						// MSP setups send the JSON as data, and all others send it as
	    						// INPUT_DATA. Both the real and the logged parameter strings
	    						// receive it.
	    						params+="&"+"data"+"="+strAddRequest;
	    						urlParams+="&"+"data"+"="+strAddRequest;
	    					}
	    					else{
	    						params+="&"+"INPUT_DATA"+"="+strAddRequest;
	    						urlParams+="&"+"INPUT_DATA"+"="+strAddRequest;
	    					}						
	    				}
	    			}		
	    			if(bserviceDeskODEnabled){
	    				sdpodlogger.log(Level.INFO,"---------------------Request PARAMETERS (with INPUTDATA) send to SDPOD SERVER --"+operationName+"------------------"+ urlParams);	
	    			} 
	    			if(bServiceDeskEnabled){
	    				sdplogger.log(Level.INFO,"---------------------Request PARAMETERS (with INPUTDATA) send to SDP SERVER --"+operationName+"------------------"+ urlParams);	
	    			} 
	    			OutputStreamWriter osw = null;
	    			// The body is written only on an output-enabled connection. Connections from
	    			// createSDPODURLConnection always have output enabled.
	    			if(conn.getDoOutput()) {
	    				osw = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
	    				osw.write(params);
	    				osw.flush();
	    			}
	    			// The reply is read line by line and joined without separators, so any line
	    			// breaks in the reply are dropped.
	    			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    			while ((line = rd.readLine()) != null) {
	    				strbuff.append(line);
	    			}
	    			if(conn.getDoOutput() && osw!=null) {
	    				osw.close();
	    			}
	    			rd.close();
	      }		
	      catch(Exception e){
	    	  if(bserviceDeskODEnabled)
	    	  { sdpodlogger.log(Level.WARNING, "---------------------------------SDPOD HelpDesk Request Exception-----------------------------",e); }
	    	  if(bServiceDeskEnabled)
	    	  { sdplogger.log(Level.WARNING, "---------------------------------SDP HelpDesk Request Exception-----------------------------",e); }
	      }
			// strbuff is still empty if an exception happened before the response was read, so an
			// empty string is returned then.
			return strbuff.toString();
		}
		/**
		 * Parses the reply from requestSDP and returns what counts as the outcome: the status when
		 * IS_NOT_TRAIL is true, otherwise the message or the trial worklog result. It also deletes
		 * trial tickets, updates tracking counters, and writes the ticket access log for
		 * ADD_REQUEST. Any parse failure is logged and returns the value reached so far, often an
		 * empty string.
		 */
		public String retrieveStatusFromJSONResponse(String response, Properties operationProp){
			String statusValue="";
			String messageValue ="";
			String workOrderID ="";
			String sdpStatus ="";
			boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
			try{
				String operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
				String typeOfOperation = String.valueOf(operationProp.getProperty("TYPE_OF_OPERATION"));
				// The property name is read as spelled. Boolean.valueOf of a missing property
				// gives false, so a missing IS_NOT_TRAIL value takes the trial path.
				Boolean isNotTrial = Boolean.valueOf(operationProp.getProperty("IS_NOT_TRAIL"));
				Boolean isWorkLogEnabled = Boolean.valueOf(operationProp.getProperty("IS_WORKLOG_ENABLED"));
					JSONObject responseJSON= new JSONObject(response);
					// updateasset and deleteasset replies carry the usual operation block one
					// level deeper, under API.response.
					if(typeOfOperation.equalsIgnoreCase("updateasset") || typeOfOperation.equalsIgnoreCase("deleteasset")) {
						responseJSON = responseJSON.getJSONObject("API").getJSONObject("response");
					}
					JSONObject operationResponse = responseJSON.getJSONObject("operation");
					
					JSONObject resultofResponse = operationResponse.getJSONObject("result");
					
					statusValue =(String) resultofResponse.get("status");
					messageValue =(String) resultofResponse.get("message");
				if(operationName.equalsIgnoreCase(ADD_REQUEST) && statusValue.equalsIgnoreCase("success")) { 
					// The work order ID is fetched only for a successful ADD_REQUEST. For any
					// other operation it stays empty when passed to the trial deletions below.
					workOrderID = getWorkOrderId(operationResponse);
					if(bserviceDeskODEnabled){
						sdpodlogger.log(Level.INFO, "WORKORDERID  value from SDPOD Server is       :" +workOrderID);
					}
					if(bServiceDeskEnabled){
						sdplogger.log(Level.INFO, "WORKORDERID  value from SDP Server is       :" +workOrderID);
					}
				}
				if(bserviceDeskODEnabled){
					sdpodlogger.log(Level.INFO, "--------The Response From SDPOD Server:  Status:   " +statusValue +"  Message is:   " +messageValue +"  WorkOrderValue is:  " +workOrderID +"---------" );
				}
				if(bServiceDeskEnabled){
					sdplogger.log(Level.INFO, "--------The Response From SDP Server:  Status:   " +statusValue +"  Message is:   " +messageValue +"  WorkOrderValue is:  " +workOrderID +"---------" );
				}
				/**
				 * Check for Trial Account to Add WorkLog and Delete Request
				 */
				if(isNotTrial) {
						sdpStatus = statusValue;
					}
				else {
						// On the trial path, a successful request is removed again. SDP mode first
						// adds a worklog when IS_WORKLOG_ENABLED is true, and that call's return
						// value becomes the result. SDPOD mode deletes without adding a worklog.
						sdpStatus = messageValue;
						if(bServiceDeskEnabled && statusValue.equalsIgnoreCase("Success")) {
							if(isWorkLogEnabled) {
								sdpStatus = HelpDeskFactory.getRequestObject().addWorklogForTrialTicket(workOrderID);
							}
							HelpDeskFactory.getRequestObject().deleteRequest(workOrderID);
						}
						if(bserviceDeskODEnabled && statusValue.equalsIgnoreCase("Success")) {
							HelpDeskFactory.getSDPODRequestObject().deleteRequest(workOrderID);
						}
					}
				// Counters are keyed by TYPE_OF_OPERATION and use the raw status, not the
				// trial-adjusted result.
				addMETrackingDataSDPDC(typeOfOperation,statusValue,isNotTrial);
				// The access log treats the post as succeeded only when the returned value equals
				// "success" case-insensitively. A trial request returns its message, so it logs as
				// a failure unless the message itself is "success".
				if (operationName.equalsIgnoreCase(ADD_REQUEST) ){
					boolean postStaus = true;
					if(!(sdpStatus !=null && sdpStatus.equalsIgnoreCase("success"))) {
						postStaus = false;
					}
					SolutionUtil.getInstance().doAccessLogTicketEntries(operationProp,postStaus);
				}
	    	  
			}
			catch(Exception e){
				if(bserviceDeskODEnabled)
		    	  { sdpodlogger.log(Level.WARNING, "------------------------------- SDPOD retrieveStatusFromJSONResponse Method Exception-----------------------------",e); }
				if(bServiceDeskEnabled)
		    	  { sdplogger.log(Level.WARNING, "-------------------------------SDP retrieveStatusFromJSONResponse Method Exception-----------------------------",e); }
	      }
			return sdpStatus;
		}
		
		/**
		 * Appends one fixed-width row (feature, computer, XML file name, zip file name, YES or NO)
		 * to the access log, after making sure the header exists. Failures are printed and not
		 * rethrown.
		 */
		public void doSDPODAccessLogEntries(HashMap hsContentAfterPost, boolean dataPosted) {
			try {
				String zipFileName = String.valueOf(hsContentAfterPost.get("zipFileName"));
				String xmlFileName = String.valueOf(hsContentAfterPost.get("xmlFileName"));
				String feature = "Asset";
				// The computer name is the XML file name with its last 18 characters removed. A
				// 22-character name yields 4 characters, and a name shorter than 18 characters
				// throws.
				String computerName = xmlFileName.substring(0, (xmlFileName.length() - 18));
				
				doSDPODAccessFileHandling();
				
				// Each column is padded to its nominal width plus 12 spaces. Example: "Asset" gets
				// (6-5)+12=13 spaces, and a 4-character computer name gets (8-4)+12=16 spaces. A
				// value longer than width plus 12 gives a negative count, and no spaces are added.
				int lenComputerName = 8, lenzipFileName = 26, lenxmlFileName = 24, lenfeature = 6;
				int gaplen1 = 12;
				
				String printstr = feature;
				printstr = fillgaps(printstr, ((lenfeature - feature.length()) + gaplen1));
				printstr += computerName;
				printstr = fillgaps(printstr, ((lenComputerName - computerName.length()) + gaplen1));
				printstr += xmlFileName;
				printstr = fillgaps(printstr, ((lenxmlFileName - xmlFileName.length()) + gaplen1));
				printstr += zipFileName;
				printstr = fillgaps(printstr, ((lenzipFileName - zipFileName.length()) + gaplen1));
				if (dataPosted) {
					printstr += "YES";
				} else {
					printstr += "NO";
				}
	
				sdpodaccesslogger.log(Level.INFO, printstr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * Appends gaplen spaces to strVal. A zero or negative gaplen returns strVal unchanged.
		 */
		private String fillgaps(String strVal, int gaplen) {
			for (int i = 0; i < gaplen; i++) {
				strVal += " ";
			}
			return strVal;
		}
		
		/**
		 * Writes the two header lines to the access log unless logs/sdpodaccesslog0.txt under
		 * server.home exists and already has at least three lines. Exceptions are logged and no
		 * header is written.
		 */
		private void doSDPODAccessFileHandling() {
			final String sourceMethod = "doSDPODAccessFileHandling";
			try {
				boolean bRet = false;
				String str = System.getProperty("server.home") + File.separator + "logs" + File.separator
						+ "sdpodaccesslog0.txt";
				File file = new File(str);
				if (file.exists()) {
					FileReader fr = new FileReader(file);
					LineNumberReader ln = new LineNumberReader(fr);
					int count = 0;
					// The loop sets bRet on the third line read. A file with one or two lines, for
					// example only a header, gets the header written again.
					while (ln.readLine() != null) {
						if (count >= 2) {
							bRet = true;
							break;
						}
						count++;
					}
					ln.close();
					fr.close();
				} else {
					SyMLogger.info(sdpodlogger, sourceClass, sourceMethod, "File does not exists!");
					bRet = false;
				}
	
				if (!bRet) {
					SyMLogger.info(sdpodlogger, sourceClass, sourceMethod, "sdpodaccesslog0.log -> DATA ABSENT");
	
					String line1 = "FEATURE            COMPUTER            XML_FILENAME                          ZIP_FILENAME                IS_DATA_POSTED";
					String line2 = "-------            --------            ------------                          ------------                --------------";
					sdpodaccesslogger.log(Level.INFO, line1);
					sdpodaccesslogger.log(Level.INFO, line2);
				}
			} catch (Exception ex) {
				SyMLogger.error(sdpodlogger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
			}
		}
		
		/**
		 * Each listed status code increments exactly one named counter, and codes not listed are
		 * ignored.
		 */
		public void addMETrackingDatapostSDPDC(int statuscode)
		{
			if(statuscode == 5000){
				METrackParamManager.incrementMETrackParams("TotalCount");
			}
			else if(statuscode == 4000){
				METrackParamManager.incrementMETrackParams("SuccessCount");
			}
			else if(statuscode == 4001){
				METrackParamManager.incrementMETrackParams("DiffNoFilesAttachedCount");
			}
			else if(statuscode == 4008){
				METrackParamManager.incrementMETrackParams("InvalidXMLFormatCount");
			}
			else if(statuscode == 4003){
				METrackParamManager.incrementMETrackParams("MaxSizeReachedCount");
			}
			else if(statuscode == 4004){
				METrackParamManager.incrementMETrackParams("EmptyFileCount");
			}
			else if(statuscode == 4005){
				METrackParamManager.incrementMETrackParams("FullScanFailCount");
			}
			else if(statuscode == 4006){
				METrackParamManager.incrementMETrackParams("DiffScanFailCount");
			}
			else if(statuscode == 4007){
				METrackParamManager.incrementMETrackParams("CompNACount");
			}
			else if(statuscode == 5001){
				METrackParamManager.incrementMETrackParams("FailCount");
			}
			else if(statuscode == 5005){
				METrackParamManager.incrementMETrackParams("SDPNotReachableCount");
			}
			else if(statuscode == 5004){
				METrackParamManager.incrementMETrackParams("DCExceptionCount");
			}
		}
		
		/**
		 * Maps each listed status code to one SDPOD counter through the first matching branch.
		 * Codes not listed are ignored.
		 */
		public void addMETrackingDatapostSDPOD(int statuscode)
		{
			if(statuscode == 4005){
				METrackParamManager.incrementMETrackParams("SDPODTotalCount");
			}
			else if(statuscode == 4000){
				METrackParamManager.incrementMETrackParams("SDPODFailCount");
			}
			else if(statuscode == 4001){
				METrackParamManager.incrementMETrackParams("SDPODInvalidXMLCount");
			}
			else if(statuscode == 4002){
				METrackParamManager.incrementMETrackParams("SDPODCompNACount");
			}
			else if(statuscode == 4003){
				METrackParamManager.incrementMETrackParams("SDPODInternalErrCnt");
			}
			else if(statuscode == 4004){
				METrackParamManager.incrementMETrackParams("SDPODLicenseLmtReachedCnt");
			}
			else if(statuscode == 4005){
				METrackParamManager.incrementMETrackParams("SDPODDCExceptionCount");
			}
		}
		
		/**
		 * Counts success or failure for six request types, and only for non-trial calls. A null
		 * status counts as a failure. isNotTrial must not be null because it is unboxed. Any other
		 * type, and every trial call, counts nothing.
		 */
		public void addMETrackingDataSDPDC(String typeOfOperation,String responseStatus,Boolean isNotTrial)
		{
			if(isNotTrial) {
				 if(typeOfOperation.equalsIgnoreCase("ADD_REQUEST"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					   METrackParamManager.incrementMETrackParams("HTR_Succ");
				    }else{
				       METrackParamManager.incrementMETrackParams("HTR_Fail");
				    }			
				 }
				 else if(typeOfOperation.equalsIgnoreCase("ADD_CHAT_REQUEST"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					   METrackParamManager.incrementMETrackParams("CHTR_Succ");
				    }
				    else{
					   METrackParamManager.incrementMETrackParams("CHTR_Fail");			
					}
					    
				 }
				 else if(typeOfOperation.equalsIgnoreCase("ADD_ALERT"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					  METrackParamManager.incrementMETrackParams("AHTR_Succ");
				    }
				     else{
					   METrackParamManager.incrementMETrackParams("AHTR_Fail");			
				     }
					    
				 }
				 else if(typeOfOperation.equalsIgnoreCase("ADD_WORKLOG"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					    METrackParamManager.incrementMETrackParams("Wlog_Succ");
				    }
				    else{
					   METrackParamManager.incrementMETrackParams("Wlog_Fail");			
					}
					    
				 }
				 else if(typeOfOperation.equalsIgnoreCase("ADD_NOTE"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					    METrackParamManager.incrementMETrackParams("Notes_Succ");
				    }
				    else{
					  METrackParamManager.incrementMETrackParams("Notes_Fail");			
					}
					    
				 }
				 else if(typeOfOperation.equalsIgnoreCase("ADD_RESOLUTION"))
				 {
				    if(responseStatus!=null && responseStatus.equalsIgnoreCase("success")){
					   METrackParamManager.incrementMETrackParams("Resol_Succ");
				    }
				    else{
					 METrackParamManager.incrementMETrackParams("Resol_Fail");			
					}
					    
				 }
			 }
		}
		/**
		 * Copies each Map.Entry from the iterator into json as a string key and string value, and
		 * returns the same object it was given. The iterator is used up. A null key or value
		 * throws, and a later equal key overwrites an earlier one.
		 */
		public JSONObject populateJSON(Iterator itr,JSONObject json) throws Exception{
			
			while(itr.hasNext()) {	
				Map.Entry  entry =  (Map.Entry)itr.next();		
					String propKey 		 = entry.getKey().toString();
					String propValue 	 = entry.getValue().toString();
					json.put(propKey, propValue);
				}
			return json;
		
		}
		/**
		 * Reads the work order ID from operation.details.workorderid on MSP setups, and from
		 * operation.Details.WORKORDERID otherwise. A missing field or a non-string value is logged
		 * and returns an empty string.
		 */
		public String getWorkOrderId(JSONObject operationResponse) throws Exception{
			String workOrderID ="";
			try {
				if(CustomerInfoUtil.getInstance().isMSP()){
					
					JSONObject detailsofResponse = operationResponse.getJSONObject("details");
					
					workOrderID =(String) detailsofResponse.get("workorderid");
				}
				else {
					JSONObject detailsofResponse = operationResponse.getJSONObject("Details");
					
					workOrderID =(String) detailsofResponse.get("WORKORDERID");
					
				}
	    	  
			}
			catch(Exception e){
				sdpodlogger.log(Level.WARNING, "Problem while getting Authentication Key of SDPOD Server ", e);
			}
			return workOrderID;
		}
}
