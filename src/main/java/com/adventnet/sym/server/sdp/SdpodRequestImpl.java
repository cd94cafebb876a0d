/*
 * Sends help-desk operations to a remote SDPOD server over HTTP and returns the server's replies
 * as strings. Adding and deleting a request put operation flags into a Properties set and pass it,
 * with the connection, to SDPODIntegrationUtil. Attachments are posted as a multipart body written
 * by hand. Asset status updates and asset deletions work on workstation names in batches of up to
 * 50: each batch is first looked up by a GET that carries the search criteria from getSDPODCrit,
 * and the ids that come back drive a PUT or DELETE through createSDPODUrlConn. The methods that do
 * work catch exceptions, log them, and return null or an empty string instead of throwing.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONArray;
import org.json.JSONObject;

public class SdpodRequestImpl implements HelpDeskRequestInterface,SdpRequestConstants {
	
	public static final String APPNAME = "HelpDeskOD";
	private static Logger logger =Logger.getLogger("SDPODIntegrationLog");
	
	/**
	 * API paths for ServiceDeskPlus On Demand requests.
	 */
	private static final String ADD_REQ_SPDOD_URL = "/api/json/request?";
	/**
	 * The request id is appended after the trailing slash, followed by "?" in deleteRequest.
	 */
	private static final String DELETE_REQ_SPDOD_URL = "/api/json/request/";
	

	/**
	 * Builds the add-request URL from the configured base URL, turns the entries of propRequest
	 * into a JSON body with appendJSONElement, and sends it with the operation flags through
	 * requestSDP. Returns the raw server response, or an empty string when no connection could be
	 * created or any step threw.
	 */
	@Override
	public String addRequest(Properties propRequest,String typeOfRequest,boolean isNotTrial,boolean isWorkLogEnabled) {
		
		String sdpodStatus="";
		String responsefromSdpOD = "";
		String authenticationKey="";
		String apiurl = "";
		URL urlObj = null;
		URLConnection conn = null;
		try {
			
			// The iterator is created here but is walked only by appendJSONElement, and only once
			// a connection exists.
			Iterator itr = propRequest.entrySet().iterator();
			
			JSONObject addRequestJSON=new JSONObject();
			
			apiurl = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL() + ADD_REQ_SPDOD_URL;
			
			authenticationKey = SDPODIntegrationUtil.getInstance().getServiceDeskODAuthKey();
			urlObj = new URL(apiurl);
			logger.log(Level.INFO, "URL (to Send HelpDesk Request & Alerts) is: "+urlObj);
				
			conn = SDPODIntegrationUtil.getInstance().createSDPODURLConnection(urlObj, false);
			
			if(conn != null){
				addRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "ADD_REQUEST");
				Properties addRequestProp = new Properties();
				// Booleans are stored as the strings "true" or "false" because
				// Properties.setProperty accepts only strings.
				addRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
				addRequestProp.setProperty("OPERATION_NAME", "ADD_REQUEST");
				addRequestProp.setProperty("TYPE_OF_OPERATION", typeOfRequest);
				addRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(isNotTrial));
				addRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(isWorkLogEnabled));
				
				responsefromSdpOD = SDPODIntegrationUtil.getInstance().requestSDP(conn,addRequestJSON,addRequestProp);
				logger.log(Level.INFO,"------------------------Response from SPDOD Server for addRequest--------------------" + responsefromSdpOD);
				
			} else{
				logger.log(Level.INFO,"------------------------Error in Creating URL Connection for URL:--------------------" + urlObj);
			}
		} catch(Exception e) {
			logger.log(Level.WARNING, "----------------------------addRequest Exception-------------------------",e);
		}
		// The caller's propRequest is changed in place: "feature" is set to ADD_REQUEST on every
		// normal return, including after a caught exception or a failed connection.
		propRequest.setProperty("feature","ADD_REQUEST");
		return responsefromSdpOD;
	}

	/**
	 * Does not reach the server; always returns null.
	 */
	@Override
	public String editRequest(Properties propRequest, HashMap resPropMap,String requestId) {
		return null;
	}

	/**
	 * Does not reach the server; always returns null.
	 */
	@Override
	public String closeRequest(Properties propRequest, String requestId) {
		return null;
	}
	

	/**
	 * Sends a delete for the request whose id is workOrderValue, with no JSON body and fixed
	 * flags. Nothing is returned, so callers cannot see whether the delete succeeded; failures are
	 * only logged.
	 */
	@Override
	public void deleteRequest(String workOrderValue) {
		
				
				String responsefromSdpOD = "";
				URLConnection conn = null;
				try {
					
					String authenticationKey = SDPODIntegrationUtil.getInstance().getServiceDeskODAuthKey();
					// The id is concatenated without URL encoding; for example, base URL plus id
					// 42 gives base + "/api/json/request/42?".
					String apiurl =SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL() + DELETE_REQ_SPDOD_URL+workOrderValue+"?";
					
					URL urlObj = new URL(apiurl);
					logger.log(Level.INFO,"---------------------URL (SDPDO Server) to post data-deleteRequest------------------" + urlObj);
					conn = SDPODIntegrationUtil.getInstance().createSDPODURLConnection(urlObj, false);
					
					if(conn != null){
						Properties deleteRequestProp = new Properties();
						deleteRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
						deleteRequestProp.setProperty("OPERATION_NAME", "DELETE_REQUEST");
						deleteRequestProp.setProperty("TYPE_OF_OPERATION", "DELETE_REQUEST");
						deleteRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
						deleteRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));
						
						responsefromSdpOD=SDPODIntegrationUtil.getInstance().requestSDP(conn,null,deleteRequestProp);
						logger.log(Level.INFO,"------------------------Response from SPDOD Server for Delete Request--------------------" + responsefromSdpOD);
						// The status parsed from the response is not kept; the call only runs
						// retrieveStatusFromJSONResponse over the reply.
						SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdpOD,deleteRequestProp);
					}
					
				} catch(Exception e) {
					logger.log(Level.WARNING, "----------------------------deleteRequest Exception-------------------------",e);
			}
		
	}
	
	@Override
	public String addWorklog(Properties propRequest,HashMap resPropMap,String requestId) {
		return null;
	}
	
	@Override
	public String addNotes(Properties notesProps,String requestId) {
		return null;
	}

	@Override
	public String addResolution(Properties notesProps,String requestId) {
		return null;
	}
	
	/**
	 * Accepts any key, null included, without checking it or contacting the server.
	 */
	@Override
	public boolean isValidAuthendicationKey(String technicianKey) throws Exception {
		return true;
	}

  @Override
  public String addWorklogForTrialTicket(String workOrderValue) {
			
			 return null;
    }
	
	/**
	 * Does not reach the server; always returns null.
	 */
	@Override
	public String getRequestDetails(String requestId) {
		
		
		return null;
	}
	
	/**
	 * Uploads a local file to an existing request as multipart/form-data. Returns null if the file
	 * does not exist, the status from retrieveStatusFromJSONResponse on success, or an empty
	 * string if any exception was caught.
	 */
	@Override
	public String addAttachment(String requestID,  String fileName) {
		String sdpStatus = "";
		
		DataOutputStream dataOutStream = null;
		String boundary = "---------------------------7d226f700d0";
		FileInputStream fileInStream = null;
		try {
			// The check goes through the file access API before the file is opened with a plain
			// FileInputStream further down.
			boolean fileExists=ApiFactory.getFileAccessAPI().isFileExists(fileName);
			if(!fileExists) {
				logger.log(Level.INFO,"---------------------File Not Present:Going to return ------------------" + fileName);
				return null;
			} 
			File file =new File(fileName); 
			String authenticationKey = SDPODIntegrationUtil.getInstance().getServiceDeskODAuthKey();
			// The stored key is passed through Encoder.convertFromBase before it goes into the
			// authtoken query parameter, so it travels in the URL rather than in a header.
			authenticationKey= Encoder.convertFromBase(authenticationKey);
			String weblinkURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL()+"/api/json/request/"
					+requestID + "/attach?OPERATION_NAME=ADD_ATTACHMENT&authtoken="+
					authenticationKey+"&scope=sdpodapi";
			URL attachUrl = new URL(weblinkURL);
			
			// For proxy type 4 the proxy is resolved again for this specific URL. Host and port
			// are then written to JVM-wide system properties, so they stay set for later
			// connections in the same process. If proxyProps lacks proxyHost or proxyPort,
			// setProperty gets a null value and throws a NullPointerException, which ends in the
			// generic catch below.
			Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			int proxyType = DownloadManager.getInstance().proxyType;
			if( proxyType == 4 ){    /* Automatic proxy configuration */
				proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration( attachUrl.toString(), proxyProps);
				Properties systemProperties = System.getProperties();
					if(systemProperties.containsKey("http.proxyHost")) {
						systemProperties.remove("http.proxyHost");
					}
					if(systemProperties.containsKey("http.proxyPort")) {
						systemProperties.remove("http.proxyPort");
					}
					systemProperties.setProperty("http.proxyHost", (String ) proxyProps.get("proxyHost") );
					systemProperties.setProperty("http.proxyPort", (String ) proxyProps.get("proxyPort") );
			}
			
			// openConnection does not connect yet; every request property has to be set before
			// getOutputStream, which opens the connection and rejects later header changes.
			URLConnection conn = attachUrl.openConnection();
			StringBuffer strbuff = null;
			String line = "";
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			
			conn.setRequestProperty("Content-type","multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("User-Agent", "Desktopcentral");
			
			String encodedUserPwd= SDPODIntegrationUtil.getInstance().getProxySettingsSDPOD();
			// The Proxy-Authorization header is added only when the proxy settings return a
			// non-empty value.
			if(encodedUserPwd!=null && !encodedUserPwd.isEmpty()) {
				conn.setRequestProperty("Proxy-Authorization","Basic " + encodedUserPwd);

			}
			dataOutStream = new DataOutputStream(conn.getOutputStream());
			
			/*
			 * The request body is multipart/form-data: the file content is sent
			 * as a separate part between boundary lines.
			 */
			 dataOutStream.writeBytes("--" + boundary + "\r\n");
			
			 // The file is copied in 1024-byte chunks until read returns -1, so files of any size
			 // stream through without being held in memory.
			 byte[] buffer = new byte[1024];
			 int amountRead;

			 String fileValue = "filename";
			 // The part is named "filename", and its filename attribute carries fileName exactly
			 // as passed in, path included.
			 dataOutStream.writeBytes("content-disposition: form-data; name=\"" + fileValue + "\";filename=\"" + fileName + "\"\r\n");
			 dataOutStream.writeBytes("content-type: application/octet-stream\r\n\r\n");

			 fileInStream = new FileInputStream(fileName);
			 synchronized(buffer) {
				amountRead = fileInStream.read(buffer);
				while (amountRead != -1) {			
					dataOutStream.write(buffer, 0, amountRead);
					amountRead = fileInStream.read(buffer);
				}
			 }
			 
			 // The closing boundary ends with "--". getInputStream on the next line completes the
			 // upload and waits for the reply.
			 dataOutStream.writeBytes("\r\n--" + boundary + "--");
			 BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			 strbuff = new StringBuffer();
			 // Lines are joined without separators, so line breaks in the reply are dropped before
			 // it is parsed.
			 while ((line = rd.readLine()) != null) {
				strbuff.append(line);
			 }
			 rd.close();
			
			 dataOutStream.close();
			 sdpStatus = strbuff.toString(); 
			 // Unlike the other operations, these flags carry no AUTHENTICATION_KEY; the token
			 // already travels in the URL.
			 Properties attachRequestProp = new Properties();
			 
			 attachRequestProp.setProperty("OPERATION_NAME", "ADD_ATTACHMENT");
			 attachRequestProp.setProperty("TYPE_OF_OPERATION", "ADD_ATTACHMENT");
			 attachRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			 attachRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));

			 sdpStatus=SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(sdpStatus,attachRequestProp);
 
		} catch(HttpException he) {
			logger.log(Level.WARNING, "Exception while adding attachment  to SDP request : "+he);
		} catch(Exception e) {
			logger.log(Level.WARNING, "Exception while adding attachment  to SDP request : ",e);
		}
		finally {
				
				// This block also runs on the early return for a missing file, when both streams
				// are still null. The resulting exception is caught and logged here, and the
				// method still returns null. If the first close throws, the second is not
				// attempted.
				try {
					dataOutStream.close();
					fileInStream.close();
				} catch(Exception e) {
					logger.log(Level.WARNING, "Exception while closing the stream : ",e);
				}
		}
		return sdpStatus;
	}

	@Override
	public String updateAssetOwnerToSDP(String ciType, String assetName, String userName, String authenticationKey,String apiurlforuser) {
		// Does not reach the server; always returns null.
		return null;
	}
	/**
	 * Sends names to the server in batches of 50 and sleeps one minute after each full batch; any
	 * remainder is sent at the end without a pause. Example: 120 names give batches of 50, 50 and
	 * 20, with two sleeps. With 100 names there are two batches and two sleeps, and no remainder
	 * call.
	 */
	@Override
	public void updateAssetStatus(String ciType ,List assetList,String assetStatus) {
		try {
			int totalList = 0;
			JSONArray workstationArray = new JSONArray();
			
				for(Object assetName : assetList)  {
					totalList++;
					workstationArray.put(assetName.toString());
					if(totalList==50 || (totalList>50)){
					logger.log(Level.INFO,"workstation List  :"+workstationArray);
					
					String response = updateStateforWorkstationinSDPOD(workstationArray,totalList);
					logger.log(Level.INFO,"Resonse from SDPOD for disabe workstaion   :"+response);
					totalList=0;
					workstationArray = new JSONArray();
					TimeUnit.MINUTES.sleep(1);
					}
				}
				
			if(totalList>0) {
				logger.log(Level.INFO,"workstation List  :"+workstationArray);
				String response = updateStateforWorkstationinSDPOD(workstationArray,totalList);
				logger.log(Level.INFO,"Resonse from SDPOD for disabe workstaion   :"+response);
				
			}
		} catch (Exception e) {
			// An interrupt during the sleep also lands here, and the remaining batches are then
			// not sent.
			logger.log(Level.WARNING, "Exception while updating Asset Status to SDP : "+e);
		}
		
	}
   
  	/**
  	 * First looks up the batch by name with a GET. If the first response_status entry has
  	 * status_code 2000, it PUTs every returned id with state name "Disposed". Returns the PUT
  	 * reply when one was sent; otherwise it returns the GET reply, or null if the GET failed or
  	 * the criteria could not be built.
  	 */
  	public String updateStateforWorkstationinSDPOD(JSONArray workstationArray,int workstationList ){
  		
  		String responseFromSDPOD=null;
  		
  		try {
				
				String baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
  				
  				JSONObject listJSON=getSDPODCrit(workstationArray,workstationList);
  			   
  				if(listJSON!=null){
  					
  					
  					// The criteria JSON is URL-encoded as UTF-8 and sent as the input_data query
  					// parameter of the GET.
  					String strWorkstation = URLEncoder.encode(listJSON.toString(),"UTF-8");
  					
  					String apiUrl = "/api/v3/workstations?input_data="+strWorkstation;
  					
  					baseURL=baseURL+apiUrl;
  					logger.log(Level.INFO,"URL for getting workstation from SDPOD   :"+apiUrl);
  					
  					responseFromSDPOD = createSDPODUrlConn(baseURL,"GET");
  					
  				}
  			
  				if(responseFromSDPOD!=null){
  			
  					String apiUrl = "/api/v3/workstations";
  					
  					JSONObject responseJson  = new JSONObject(responseFromSDPOD);
  				    // getJSONArray and getJSONObject throw when a key or index is missing; the
  				    // catch then returns the GET reply already stored in responseFromSDPOD.
  				    JSONArray responceArray =	responseJson.getJSONArray("response_status");
  					
  					JSONObject statusJson = responceArray.getJSONObject(0);
  					String status_code = statusJson.getString("status_code");
  				
  					if(status_code!=null && status_code.equalsIgnoreCase("2000")) {
  			
  						JSONArray resArray = responseJson.getJSONArray("workstations");
  						String workstationUrl = apiUrl;
  						JSONObject stateJSON = new JSONObject();
  						// One state object is shared by every asset entry in the payload.
  						stateJSON.put("name","Disposed"); 
  						JSONArray totalArray = new JSONArray(); 
  			
  						if(resArray.length()>0){
  							for(int i=0; i<resArray.length();i++){
  								JSONObject workstationJson = resArray.getJSONObject(i);
  								
  								String id  = workstationJson.getString("id");
  								JSONObject assetJson = new JSONObject();
  								assetJson.put("id",id);
  								assetJson.put("state",stateJSON); 
  								totalArray.put(assetJson);
  								
  							}
  							
  							// Payload shape, e.g. for one id 7:
  							// {"workstations":[{"id":"7","state":{"name":"Disposed"}}]}, which is
  							// encoded and sent as input_data.
  							JSONObject workstationJSon = new JSONObject();
  							workstationJSon.put("workstations",totalArray);
  							
  							 String strWorkstation = URLEncoder.encode(workstationJSon.toString(),"UTF-8");
  							  
  							 workstationUrl= workstationUrl+"?input_data="+strWorkstation;
  							 
  							 responseFromSDPOD = createSDPODUrlConn(SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL()+workstationUrl,"PUT");
  						}
  			
  			      }
  			   
  			    }
  			 
  			
  			} catch (Exception e) {
  				logger.log(Level.WARNING, "Exception while updating Asset Status to SDP : "+e);
  			}
  		
  		return responseFromSDPOD;
  	}

  	/**
  	 * Uses the same batching as updateAssetStatus: 50 names per call, a one-minute sleep after
  	 * each full batch, then one call for the remainder.
  	 */
  	@Override
  	public void deleteAsset(String ciType ,List assetList) {
  		
  		try {
  			int totalList = 0;
  			JSONArray workstationArray = new JSONArray();
  			for(Object assetName : assetList)  {
  				totalList++;
  				workstationArray.put(assetName.toString());
  				if(totalList==50 || (totalList>50)){
  					logger.log(Level.INFO,"workstation List  :"+workstationArray);
  					
  					String response = deleteWorkstationinSDPOD(workstationArray,totalList);
  					logger.log(Level.INFO,"Resonse from SDPOD for delete workstaion   :"+response);
  					totalList=0;
  					workstationArray = new JSONArray();
  					TimeUnit.MINUTES.sleep(1);
  				}
  			}
  				
  			if(totalList>0) {
  				logger.log(Level.INFO,"workstation List  :"+workstationArray);
  				String response = deleteWorkstationinSDPOD(workstationArray,totalList);
  				logger.log(Level.INFO,"Resonse from SDPOD for delete workstaion   :"+response);
  				
  			}
  		} catch (Exception e) {
  			logger.log(Level.WARNING, "Exception while deleting asset from sdpod : "+e);
  		}
  		
  	}
	
  	/**
  	 * Looks up the batch by name with a GET, as updateStateforWorkstationinSDPOD does. When
  	 * status_code is 2000 and ids came back, it issues a DELETE listing them. Returns the DELETE
  	 * reply if one was sent, otherwise the GET reply or null.
  	 */
  	public String deleteWorkstationinSDPOD(JSONArray workstationArray,int workstationList ){
  		
  		String responseFromSDPOD=null;
  		
  		try {
				
				String baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
  				JSONObject listJSON=getSDPODCrit(workstationArray,workstationList);
  			   
  				if(listJSON!=null){
  					
  					String strWorkstation = URLEncoder.encode(listJSON.toString(),"UTF-8");
  					
  					String apiUrl = "/api/v3/workstations?input_data="+strWorkstation;
  					
  					baseURL=baseURL+apiUrl;
  					logger.log(Level.INFO,"URL for getting workstation from SDPOD   :"+apiUrl);
  					
  					responseFromSDPOD = createSDPODUrlConn(baseURL,"GET");
  					
  				}
  			
  				if(responseFromSDPOD!=null){
  			
  					String apiUrl = "/api/v3/workstations?ids=";
  					
  					JSONObject responseJson  = new JSONObject(responseFromSDPOD);
  				    JSONArray responceArray =	responseJson.getJSONArray("response_status");
  					
  					JSONObject statusJson = responceArray.getJSONObject(0);
  					String status_code = statusJson.getString("status_code");
  				
  					if(status_code!=null && status_code.equalsIgnoreCase("2000")) {
  			
  						JSONArray resArray = responseJson.getJSONArray("workstations");
  						String workstationUrl = apiUrl;
  			
  						if(resArray.length()>0){
  							for(int i=0; i<resArray.length();i++){
  								JSONObject workstationJson = resArray.getJSONObject(i);
  								
  								String id = workstationJson.getString("id");
  								// The ids are joined with a comma after each one; for ids 7 and 9
  								// the path becomes "/api/v3/workstations?ids=7,9,".
  								workstationUrl=workstationUrl+id+",";
  							}
  							
  							logger.log(Level.INFO,"SDPOD api url for workstation delete  :"+baseURL+workstationUrl);
  							responseFromSDPOD = createSDPODUrlConn(SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL()+workstationUrl,"DELETE");
  						}
  			
  			      }
  			   
  			    }
  			 
  			
  			} catch (Exception e) {
  				logger.log(Level.WARNING, "Exception while deleting asset from sdpod : "+e);
  			}
  		
  		return responseFromSDPOD;
  	}
  	
    /**
     * Opens an HTTP connection with the given method and the v3 Accept header. It sends the
     * converted auth key as the Authorization header and writes no body. Returns the reply body,
     * with "\n" after each line, only for status 200; any other status or an exception gives null.
     */
    public String createSDPODUrlConn(String baseURL,String method) {
		String responseFromSDPOD=null;
    	try {
		
	    URL url = new URL(baseURL);
		
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		// Redirects are not followed, so a 3xx reply counts as non-200 and yields null.
		httpURLConnection.setInstanceFollowRedirects(false);
		httpURLConnection.setRequestMethod(method); 
		httpURLConnection.setRequestProperty("charset","utf-8");
		httpURLConnection.setRequestProperty("Accept","application/vnd.manageengine.sdp.v3+json"); 
		httpURLConnection.setRequestProperty("Authorization",Encoder.convertFromBase(SDPODIntegrationUtil.getInstance().getServiceDeskODAuthKey()));
		httpURLConnection.setUseCaches(false);
		
		// getResponseCode sends the request and blocks until the status line arrives.
		int code = httpURLConnection.getResponseCode();
       
		  if(code == HttpURLConnection.HTTP_OK) {
			        
					  BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					  
					  StringBuilder sb = new StringBuilder();
					  String line;
					  
					  while((line = br.readLine()) != null) {
					    sb.append(line+"\n");
					  }
					  
					  br.close();
					  
					  responseFromSDPOD = sb.toString();
					  
					  logger.log(Level.INFO,"SDPOD response for apiurl"+baseURL+" resonse:"+responseFromSDPOD);
					 
			   }
		    else {
					// A non-200 reply is logged and responseFromSDPOD stays null.
					logger.log(Level.INFO,"SDPOD response code and message :"+baseURL,httpURLConnection.getResponseMessage());
		   }
		
	} catch (Exception e) {
		logger.log(Level.WARNING, "Exception while creating connection  "+e);
		return null;
	}
	return responseFromSDPOD;
    
			
	}

    /**
     * Builds the lookup body for a batch of names, e.g. for ["PC1","PC2"] and 2:
     * {"list_info":{"search_criteria":{"field":"name","condition":"EQ","values":["PC1","PC2"]},"row_count":2,"fields_required":["name","id"]}}.
     * The callers pass the batch size as row_count. Returns null on an exception, and the callers
     * then skip the GET.
     */
    public JSONObject getSDPODCrit(JSONArray dataArray,int dataList) {
  		
    	 JSONObject listJSON = new JSONObject();
	
    	 try {
		
    		 JSONObject workstationJson  = new JSONObject();
		 
		     workstationJson.put("field","name"); 
		 
		     workstationJson.put("condition","EQ"); 
		     workstationJson.put("values",dataArray);
		     	 
		     JSONObject critJSON = new JSONObject();
		 
		     critJSON.put("search_criteria",workstationJson); 
		  
			 critJSON.put("row_count",dataList); 
			
			 JSONArray fieldArray = new JSONArray();
			 // Only name and id are requested; the callers read just "id" from each returned
			 // workstation.
			 fieldArray.put("name");
			 fieldArray.put("id");
			 critJSON.put("fields_required",fieldArray); 
			 
			 listJSON.put("list_info",critJSON); 
   	    	
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while forming the crriteria  "+e);
			return null;
		}
    	 
    	 return listJSON;
    	
    }

}
