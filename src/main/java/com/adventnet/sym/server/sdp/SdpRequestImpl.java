/*
 * Sends help-desk ticket operations to a remote service over HTTP or HTTPS: adding, editing,
 * closing and deleting requests, adding worklogs, notes, resolutions and attachments, validating
 * the stored key, and updating or deleting CMDB assets. Each operation reads the stored key from
 * the HelpDesk server settings and appends a path to the base URL from SDPNotificationUtil. It
 * then opens a connection and sends either a JSON payload through SDPODIntegrationUtil.requestSDP
 * or a DOM document through this class's own requestSDP. Replies are read as XML by
 * retrieveStatusFromResponse, as JSON by retrieveResponseForTrialWorklog, or handed to
 * SDPODIntegrationUtil. Several operations also record an access-log entry through
 * SolutionUtil.doAccessLogTicketEntries, and callers share one lazily created instance.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.SDPInvDataPopulator;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Implements the help-desk request contract; each operation sets up its own connection and
 * Properties bag per call, so the only state kept between calls is the static singleton and
 * logger.
 */
public class SdpRequestImpl implements HelpDeskRequestInterface,SdpRequestConstants {

	/**
	 * Settings key passed to SolutionUtil.getServerSettings; the returned Properties hold the
	 * stored key under the spelling "AUTHENDICATION_KEY", which every operation here reads.
	 */
	public static final String APPNAME = "HelpDesk";
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	
	/**
	 * Ends in "?" so the add-request call can carry query parameters directly after the path.
	 */
	private static final String ADD_REQ_SPD_URL = "/sdpapi/request?";
	/**
	 * Trailing slash lets callers append an id and sub-resource, e.g. base + "/sdpapi/request/" +
	 * "42" + "/notes".
	 */
	private static final String REQ_SPD_URL = "/sdpapi/request/";
	
	/**
	 * Shared instance returned by getInstance; stays null until the first call.
	 */
	private static SdpRequestImpl handler = null;
	public static SdpRequestImpl getInstance()
	{
		// Created on the first call and the same object is returned on every later call.
		if(handler==null)
		{
			handler = new SdpRequestImpl();
		}
		return handler;
	}
	
	@Override
	public String addRequest(Properties propRequest,String typeOfRequest,boolean isNotTrial,boolean isWorkLogEnabled) {
		
		String sdpStatus = "";
		String responsefromSdp = "";
		try
		{
			// The stored value is passed on unchanged; any decoding of it is left to the code that
			// builds the request body.
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");

            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ ADD_REQ_SPD_URL;
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-addRequest------------------"+urlObj);
			
			String contentType = null;
			// Opened before the payload is built; the connection is only written to later, inside
			// SDPODIntegrationUtil.requestSDP.
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			
			//returns an Iterator view of the mappings contained in this map.
			
			Iterator itr = propRequest.entrySet().iterator();
			
			JSONObject addRequestJSON = new JSONObject();
			addRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"ADD_REQUEST");				
    		
			Properties addRequestProp = new Properties();
			
			addRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			addRequestProp.setProperty("OPERATION_NAME", "ADD_REQUEST");
			addRequestProp.setProperty("TYPE_OF_OPERATION", typeOfRequest);
			// The key is spelled IS_NOT_TRAIL, and retrieveStatusFromResponse reads it under the
			// same spelling; renaming one side makes every reply be treated as a trial.
			addRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(isNotTrial));
			addRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(isWorkLogEnabled));
			
	        responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn, addRequestJSON,addRequestProp);
	        
	        logger.log(Level.INFO,"------------------------Response from SDP-addRequest--------------------"+responsefromSdp);
	                
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------addRequest Exception-------------------------", e);
		}
		
		// Set after the try block so the caller sees the feature name on propRequest whether or
		// not the post succeeded.
		propRequest.setProperty("feature", "ADD_REQUEST");
		return responsefromSdp;
	}
	
	/**
	 * Turns each map entry into a child element named after the key, with the value as text. For
	 * example, {"subject" -> "Disk full"} appends <subject>Disk full</subject> to details. A key
	 * that is not a legal XML name makes createElement throw; the exception is logged, the entries
	 * already appended stay, and the rest are skipped.
	 */
	public void appendElement(Iterator itr,Document doc,Element details)
	{
		Element keyElement = null;
		String propKey = "";
		String propValue ="";
		
		try
		{
			while (itr.hasNext()) 
			{
				// Keys and values go through toString, so non-string Properties entries are
				// written in their string form.
				Map.Entry entry = (Map.Entry) itr.next();
				propKey =entry.getKey().toString();
				propValue=entry.getValue().toString();
				// Creating Elements for Parameter
				keyElement = doc.createElement(propKey);
				keyElement.setTextContent(propValue);
				details.appendChild(keyElement);
			}
			  
		}
		catch (Exception e){
			logger.log(Level.WARNING,"-------------------------------appendElement Exception-----------------------------",e);
		}
	}
	
	public void appendElementNewVersion(Iterator itr,Document doc,Element details)
	{
		String propKey = "";
		String propValue ="";
		Element parameterElement = null;
		Element nameElement = null;
		Element valueElement = null;
		
		try
		{
			while (itr.hasNext()) 
			{
				Map.Entry entry = (Map.Entry) itr.next();
				propKey =entry.getKey().toString();
				propValue=entry.getValue().toString();
				//Creating Parameter Element
				parameterElement = doc.createElement("parameter");
				details.appendChild(parameterElement);
	
				//Creating Child Elements for Parameter
				nameElement = doc.createElement("name");
				nameElement.setTextContent(propKey);
				parameterElement.appendChild(nameElement);
				
				valueElement = doc.createElement("value");
				valueElement.setTextContent(propValue);
				parameterElement.appendChild(valueElement);
			}
			  
		}
		catch (Exception e){
			logger.log(Level.WARNING,"-------------------------------appendElementNewVersion Exception-----------------------------",e);
		}
	}
	
	
	/**
	 * Writes a form-style body to an already-opened connection and returns the reply as one
	 * string. The body is "TECHNICIAN_KEY=<key>&OPERATION_NAME=<op>", followed by the serialized
	 * document when doc is given. The document goes under "data" for ADD_REQUEST when
	 * CustomerInfoUtil reports MSP, and under "INPUT_DATA" otherwise.
	 */
	public String requestSDP(URLConnection conn,Document doc,Properties operationProp)
	{
		String params = "";	
		String urlParams = "";	
		String line = "";
		OutputStreamWriter osw = null;
		BufferedReader rd = null;
		StringBuffer strbuff = null;
		InputStreamReader inpStream = null;
		try{
			// String.valueOf on a missing property yields the text "null" rather than a null
			// reference, so the null checks below see a non-null string for OPERATION_NAME.
			String authenticationKey = String.valueOf(operationProp.getProperty("AUTHENTICATION_KEY"));
			String operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
			// The stored key is passed through Encoder.convertFromBase before it is written into
			// the body.
			authenticationKey = Encoder.convertFromBase(authenticationKey);
			
			if((authenticationKey != null) && (operationName != null))
			{
		    	params = "TECHNICIAN_KEY"+"="+authenticationKey.trim()+"&"+"OPERATION_NAME"+"="+operationName.trim();
		    	// Mirrors params without the key; it is only used in the log line below, so the
		    	// key itself is not logged here.
		    	urlParams = "OPERATION_NAME"+"="+operationName.trim();
		    	logger.log(Level.INFO,"---------------------Request send to SDP-"+operationName+"------------------"+operationName);
			}
			if(doc != null)
			{
				StringWriter strWrite=new StringWriter(); 
			   	Source src = new DOMSource(doc);
			   	// Identity transform: writes the DOM as text, with the XML declaration that the
			   	// default output settings include.
			   	Transformer trans =TransformerFactory.newInstance().newTransformer();
			   	Result res = new StreamResult(strWrite);
			    trans.transform(src, res);
			    if((authenticationKey != null) && (operationName != null) && (strWrite.toString() != null))
			    {
			    	if(CustomerInfoUtil.getInstance().isMSP() && operationName.equals("ADD_REQUEST"))
			    	{
			    		params +=  "&"+"data"+"="+strWrite.toString().trim();
			    		urlParams += "&"+"data"+"="+strWrite.toString().trim();
			    	}
			    	else
			    	{
			    		// The XML text is trimmed and appended as produced, e.g.
			    		// "&INPUT_DATA=<?xml ...?><Operation>...</Operation>".
			    		params +=  "&"+"INPUT_DATA"+"="+strWrite.toString().trim();
			    		urlParams +=  "&"+"INPUT_DATA"+"="+strWrite.toString().trim();
			    	}
			    }
			}
			logger.log(Level.INFO,"---------------------Request send to SDP-"+operationName+"------------------"+urlParams);
			// send params
			osw =new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
		    osw.write(params);
		    osw.flush();
		    
		   	// get the response
		   	inpStream = new InputStreamReader(conn.getInputStream());
	        rd = new BufferedReader(inpStream);
	        strbuff = new StringBuffer();
	        // readLine drops line terminators, so a reply of "a\nb" is returned as "ab".
	        while((line = rd.readLine()) != null) 
	        {   
	        	strbuff.append(line);
	        }
	        osw.close();
	        inpStream.close();
	        rd.close();
		}
		catch (Exception e){
			logger.log(Level.WARNING,"---------------------------------requestSDP Exception-----------------------------",e);
		}
		return strbuff.toString();
		
	}
	
	/**
	 * Parses an XML reply and returns either its status or its message text, depending on
	 * IS_NOT_TRAIL. When IS_NOT_TRAIL is not "true", a successful reply causes deleteRequest to
	 * remove the created request. Any parse or lookup failure is caught and "" is returned.
	 */
	public String retrieveStatusFromResponse(String response,Properties operationProp)
	{
		Element statusElement = null;
		Element messageElement = null;
		Element workOrderElement = null;
		String statusValue = "";
		String messageValue ="";
		String workOrderValue ="";
		String sdpStatus = "";
		
		try
		{
			String operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
			String typeOfOperation = String.valueOf(operationProp.getProperty("TYPE_OF_OPERATION"));
			// Boolean.valueOf gives true only for "true" in any case; a missing property gives
			// false, so the reply is handled as a trial.
			Boolean isNotTrial = Boolean.valueOf(operationProp.getProperty("IS_NOT_TRAIL"));
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The response comes from a remote server; refuse DOCTYPE declarations to block external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource( new StringReader( response ) ) );			
			
			// Takes the first <status> element and the text of its first child. If the tag is
			// absent or empty, a NullPointerException is raised and caught below, and "" is
			// returned.
			statusElement = (Element) doc.getElementsByTagName("status").item(0);
			statusValue = statusElement.getChildNodes().item(0).getNodeValue();
			logger.log(Level.INFO,"Status from SDP       :"+statusValue);
			
			messageElement = (Element) doc.getElementsByTagName("message").item(0);
			messageValue = messageElement.getChildNodes().item(0).getNodeValue();
			logger.log(Level.INFO,"Message from SDP       :"+messageValue);
			
			// The work order id is read only for a successful ADD_REQUEST; for any other operation
			// workOrderValue stays "".
			if(operationName.equalsIgnoreCase("ADD_REQUEST") && statusValue.equalsIgnoreCase("success"))
			{
				workOrderElement = (Element) doc.getElementsByTagName("workorderid").item(0);
				workOrderValue = workOrderElement.getChildNodes().item(0).getNodeValue();
				
				logger.log(Level.INFO,"workOrderValue from SDP       :"+workOrderValue);
			}
			
			if(isNotTrial)
			{
				// Outside a trial the caller gets the status word, e.g. "Success"; in a trial the
				// caller gets the server's message text instead.
				sdpStatus = statusValue;
			}
			else
			{
				sdpStatus = messageValue;
				if(statusValue.equalsIgnoreCase("Success")){
					// In a trial, a successful add is undone right away by deleting the work order
					// just created.
					deleteRequest(workOrderValue);
				}
			}
			
			// Tracking is recorded for every reply that parsed this far, whatever its status.
			SDPODIntegrationUtil.getInstance().addMETrackingDataSDPDC(typeOfOperation, statusValue,isNotTrial);
		}
		
		catch (Exception e){
			e.printStackTrace();
			logger.log(Level.WARNING,"-------------------------------retrieveStatusFromResponse Exception-----------------------------",e);
		}
		
		return sdpStatus;
	}

	/**
	 * Opens a connection that bypasses any configured proxy (Proxy.NO_PROXY) and sets headers and
	 * direction flags. With isMSP the method becomes PUT. Returns null when url is null.
	 */
	public URLConnection createSDPURLConnection(URL url,String contentType,boolean doInput,boolean doOutput,boolean isItForDataPost, boolean isMSP) throws IOException
	{
		URLConnection uc = null;
		String protocol="";
		if (url != null) {
			protocol = url.getProtocol();
			// Only "https" (any case) takes the HttpsURLConnection branch; every other protocol is
			// cast to HttpURLConnection.
			if (protocol.equalsIgnoreCase("https")) {
				HttpsURLConnection uc1 = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
				if(contentType != null)
				{
					uc1.setRequestProperty("Content-Type", contentType);
				}
				uc1.setDoOutput(doOutput);
				uc1.setDoInput(doInput);
				if(isMSP){
					uc1.setRequestMethod("PUT");
				}
				uc1.addRequestProperty("User-Agent", "Desktopcentral");
				// When isItForDataPost is false, getResponseCode sends the request right away. A
				// 404 then becomes FileNotFoundException, and the connection can no longer be
				// reconfigured or written. Callers in this document pass true, so no request is
				// sent here.
				if (!isItForDataPost && uc1.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new FileNotFoundException();
				}
				uc = uc1;

			} else {
				HttpURLConnection uc2 = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				if(contentType != null)
				{
					uc2.setRequestProperty("Content-Type", contentType);
				}
				uc2.setDoOutput(doOutput);
				uc2.setDoInput(doInput);
				if(isMSP){
					uc2.setRequestMethod("PUT");
				}
				uc2.addRequestProperty("User-Agent", "Desktopcentral");
				if (!isItForDataPost && uc2.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new FileNotFoundException();
				}
				uc = uc2;
			}

		}
		return uc;
	}
	
	@Override
	public String editRequest(Properties propRequest, HashMap resPropMap,String requestId) {
		String sdpStatus = "";
		String responsefromSdp = "";
		try
		{
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
			String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL + requestId;
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-addRequest------------------"+urlObj);
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			String contentType = null;
			// Uses this class's overload so the MSP flag can switch the method to PUT.
			URLConnection conn = createSDPURLConnection(urlObj, contentType, true, true, true, isMSP);
			
			//returns an Iterator view of the mappings contained in the properties
			Iterator itr = propRequest.entrySet().iterator();
			
			JSONObject addRequestJSON = new JSONObject();		
			addRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"EDIT_REQUEST");
			
			Properties addRequestProp = new Properties();
			
			addRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			addRequestProp.setProperty("OPERATION_NAME", "EDIT_REQUEST");
			addRequestProp.setProperty("TYPE_OF_OPERATION", "EDIT_REQUEST");
			
	        responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn,addRequestJSON,addRequestProp);
	        logger.log(Level.INFO,"------------------------Response from SDP-addRequest--------------------"+responsefromSdp);
	     
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------addRequest Exception-------------------------", e);
		}
		
		propRequest.setProperty("feature", "EDIT_REQUEST");
		
		// postStaus stays true only when sdpStatus equals "success" ignoring case; null or any
		// other text records a failed post.
		boolean postStaus=true;
		
		if(sdpStatus == null){
			postStaus = false;
		}
		else if(!(sdpStatus.equalsIgnoreCase("success"))){
			postStaus = false;
		}
		
		try{
	        // resPropMap must hold Strings under "computerName" and "domainName" and a Long under
	        // "resourceID". Another type causes a ClassCastException, which makes the method
	        // return null.
	        String computerName = (String)resPropMap.get("computerName");
	        String domainName = (String)resPropMap.get("domainName");
	    	// The resource id is looked up twice: once for the customer name and once for the
	    	// branch name.
	    	Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long)resPropMap.get("resourceID"));
	        String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
	        Long branchID    = WANHandler.getInstance().getBranchID((Long)resPropMap.get("resourceID")); 
	        String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);	   
	    
	        propRequest.setProperty("asset", computerName);
			propRequest.setProperty("feature", "EDIT_REQUEST");
			propRequest.setProperty("DOMAIN_NAME", domainName);
	        propRequest.setProperty("site", branchName);
	        propRequest.setProperty("account", customerName);
			
			SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
	      }
	    catch(Exception e){
	        return null;
	    }
		
		return responsefromSdp;
	}

	@Override
	public String closeRequest(Properties propRequest,String requestId) {
		String sdpStatus = "";
		
		try
		{
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
			
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			
			String apiurl = null;
			if(!isMSP){ 
			 apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +requestId;
            }
		   else{
		   	 apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +requestId+ "/close";

		   }
			
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-closeRequest------------------"+urlObj);
			
			String contentType = null;
			URLConnection conn = createSDPURLConnection(urlObj, contentType, true, true, true, isMSP);
			
			if(isMSP){
				 // Long.valueOf throws when "ResourceID" is absent or not numeric, which sends the
				 // method to the catch block and returns null.
				 Long resourceID = Long.valueOf(propRequest.getProperty("ResourceID"));
			     Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
			     String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
			     Long branchID    = WANHandler.getInstance().getBranchID(resourceID); 
			     String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
			     // Set before the iterator is taken, so site and account are part of the JSON that
			     // is sent.
			     propRequest.setProperty("site", branchName);
			     propRequest.setProperty("account", customerName);
			}
			
			//returns an Iterator view of the mappings contained in the properties
			
			Iterator itr = propRequest.entrySet().iterator();
			
			JSONObject getRequestJSON = new JSONObject();
			getRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"CLOSE_REQUEST");			
    		
			Properties getRequestProp = new Properties();
			
			getRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			getRequestProp.setProperty("OPERATION_NAME", "CLOSE_REQUEST");
			getRequestProp.setProperty("TYPE_OF_OPERATION", "CLOSE_REQUEST");
			
	        String responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn,getRequestJSON,getRequestProp);
	            
	        logger.log(Level.INFO,"------------------------Response from SDP-closeRequest--------------------"+responsefromSdp);
	        // Set after the payload was built, so it reaches only the access log, not the server.
	        propRequest.setProperty("feature", "CLOSE_REQUEST");
			boolean postStaus=true;
			if(sdpStatus == null){
				postStaus = false;
			}
			else if(!(sdpStatus.equalsIgnoreCase("success"))){
				postStaus = false;
			}
				SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);

	        return responsefromSdp;
			
	    }
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------closeRequest Exception-------------------------", e);
			return null;
		}
	}

	@Override
	public void deleteRequest(String workOrderValue) {
		try
		{
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");

            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +workOrderValue+"?";
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-deleteRequest------------------"+urlObj);
			
			String contentType = null;
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			
			Properties deleteRequestProp = new Properties();
			
			deleteRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			deleteRequestProp.setProperty("OPERATION_NAME", "DELETE_REQUEST");
			deleteRequestProp.setProperty("TYPE_OF_OPERATION", "DELETE_REQUEST");
			// Marked as not a trial, so parsing this reply can never trigger another delete.
			deleteRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			deleteRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));
			
	        String responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn, null,deleteRequestProp);
	            
	        logger.log(Level.INFO,"------------------------Response from SDP-deleteRequest--------------------"+responsefromSdp);
	        	        
	        SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, deleteRequestProp);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------deleteRequest Exception-------------------------", e);
		}
	}

	@Override
	public String addWorklog(Properties propRequest,HashMap resPropMap,String requestId) {
		String sdpStatus = null;
    	String responsefromSdp = null;
		try{
		    	
			if((requestId != null) && (!requestId.equals("")))
			{
				JSONObject addWorklogJSON = new JSONObject();
				String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");

	            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +requestId+"/worklogs";
				URL urlObj = new URL(apiurl);
				logger.log(Level.INFO,"---------------------URL to post data-------------------"+urlObj);
				
				String contentType = null;
				URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
				
				//returns an Iterator view of the mappings contained in this map.
				
				Iterator itr = propRequest.entrySet().iterator();
				
				addWorklogJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"ADD_WORKLOG");			
	    		
				Properties addWorklogProp = new Properties();
				addWorklogProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
				addWorklogProp.setProperty("OPERATION_NAME", "ADD_WORKLOG");
				addWorklogProp.setProperty("TYPE_OF_OPERATION", "ADD_WORKLOG");
				addWorklogProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
				
		        responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn, addWorklogJSON,addWorklogProp);
		        // Set again below with the same value; both assignments come after the payload was
		        // built.
		        propRequest.setProperty("feature", "ADD_WORKLOG");
				
				boolean postStaus=true;
				
				if(sdpStatus == null){
					postStaus = false;
				}
				else if(!(sdpStatus.equalsIgnoreCase("Success"))){
					postStaus = false;
				}
				
				String computerName = (String)resPropMap.get("computerName");
		        String domainName = (String)resPropMap.get("domainName");
		    	Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long)resPropMap.get("resourceID"));
		        String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
		        Long branchID    = WANHandler.getInstance().getBranchID((Long)resPropMap.get("resourceID")); 
		        String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);	   
		    
		        propRequest.setProperty("asset", computerName);
				propRequest.setProperty("feature", "ADD_WORKLOG");
				propRequest.setProperty("DOMAIN_NAME", domainName);
				propRequest.setProperty("site", branchName);
				propRequest.setProperty("account", customerName);
				SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
		        logger.log(Level.INFO,"---------------------Response status from sdp-------------------"+responsefromSdp);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------addWorklog Exception-------------------------", e);
		}
		return responsefromSdp;
	}

	@Override
	public String addNotes(Properties notesProps,String requestId) {
		
		try{
			if((requestId == null) || (requestId.equals(""))){				
				return null;
			}
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +requestId+"/notes";
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-------------------"+urlObj);
			
			// Sent as a Content-Type header, matching the key=value body that requestSDP writes.
			String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			   
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // MSP uses lowercase tags operation/details/notes/note; otherwise
            // Operation/Details/Notes/Note. For example, {"notesText" -> "hi"} gives
            // <Operation><Details><Notes><Note><notesText>hi</notesText></Note></Notes></Details></Operation>.
            if(isMSP){
				// Creating Operation Element 
				Element operation = doc.createElement("operation");
				doc.appendChild(operation);
			
				// Creating Details Element
				Element details = doc.createElement("details");
				operation.appendChild(details);
			
				// Creating Notes Element
				Element worklogs = doc.createElement("notes");
				details.appendChild(worklogs);
			
				// Creating Note Element
				Element worklog = doc.createElement("note");
				worklogs.appendChild(worklog);
				
				Iterator itr = notesProps.entrySet().iterator();
				appendElement(itr,doc,worklog);
            }
            else{
				// Creating Operation Element 
				Element operation = doc.createElement("Operation");
				doc.appendChild(operation);
			
				// Creating Details Element
				Element details = doc.createElement("Details");
				operation.appendChild(details);
			
				// Creating Notes Element
				Element worklogs = doc.createElement("Notes");
				details.appendChild(worklogs);
			
				// Creating Note Element
				Element worklog = doc.createElement("Note");
				worklogs.appendChild(worklog);
				
				Iterator itr = notesProps.entrySet().iterator();
				appendElement(itr,doc,worklog);            	
            }
			Properties addNoteProp = new Properties();
			addNoteProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			addNoteProp.setProperty("OPERATION_NAME", "ADD_NOTE");
			addNoteProp.setProperty("TYPE_OF_OPERATION", "ADD_NOTE");
			addNoteProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			
	        String responsefromSdp = requestSDP(conn, doc,addNoteProp);
	        logger.log(Level.INFO,"---------------------Response status from sdp-------------------"+responsefromSdp);
	        return responsefromSdp;
		
			}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------addWorklog Exception-------------------------", e);
			return null;
		}
		
	}
	
	@Override
	public String addResolution(Properties notesProps ,String requestId) {
		try{
			if((requestId == null) || (requestId.equals(""))){				
				return null;
			}
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +requestId+"/resolution";
			URL urlObj = new URL(apiurl);
			logger.log(Level.INFO,"---------------------URL to post data-------------------"+urlObj);	
			String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			   	
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			
			// Creating Operation Element 
			Element operation = doc.createElement("Operation");
			doc.appendChild(operation);
		
			// Creating Details Element
			Element details = doc.createElement("Details");
			operation.appendChild(details);
		
			// Creating Resolution Element
			Element resoultion = doc.createElement("resolution");
			details.appendChild(resoultion);
				
			Iterator itr = notesProps.entrySet().iterator();
			appendElement(itr,doc,resoultion);
			
			Properties addResolutionProp = new Properties();
			
			addResolutionProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			addResolutionProp.setProperty("OPERATION_NAME", "ADD_RESOLUTION");
			addResolutionProp.setProperty("TYPE_OF_OPERATION", "ADD_RESOLUTION");
			addResolutionProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			
	        String responsefromSdp = requestSDP(conn,doc,addResolutionProp);
	        logger.log(Level.INFO," Response status from sdp : "+responsefromSdp);  
	        return responsefromSdp;
		}
		catch (Exception e){
			logger.log(Level.WARNING," addResoution Exception ",e);
			return null;
		}
		
	}
	
	@Override
	public boolean isValidAuthendicationKey(String technicianKey) throws Exception {
		boolean isValidKey =false;
		String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
        // No trailing "?" or slash here, unlike the add and per-request paths.
        String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ "/sdpapi/request";
		URL urlObj = new URL(apiurl);
		String contentType ="application/x-www-form-urlencoded;charset=UTF-8";
		URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
		   	
		Properties validateKeyProp = new Properties();
		
		validateKeyProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
		validateKeyProp.setProperty("OPERATION_NAME", "VALIDATE_KEY");
		validateKeyProp.setProperty("TYPE_OF_OPERATION", "VALIDATE_KEY");
		validateKeyProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
		String responsefromSdp = requestSDP(conn, null,validateKeyProp);
        logger.log(Level.WARNING," Response status from sdp ss: "+responsefromSdp);

		isValidKey =SolutionUtil.getInstance().getResponseStatus(responsefromSdp);	
		logger.log(Level.INFO,"Response from SDP : API Key validation successful = "+isValidKey);
		
		return isValidKey;
	}
	
	@Override
	public String addWorklogForTrialTicket(String workOrderValue) {
		String sdpStatus = "";
		try{
			Properties propReq = new Properties();
			propReq.put("workMinutes", "10");
			
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
	        String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ REQ_SPD_URL +workOrderValue+"/worklogs";
			URL urlObj = new URL(apiurl);
			
			String contentType = null;
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			
			//returns an Iterator view of the mappings contained in this map.
			
			Iterator itr = propReq.entrySet().iterator();
			
			JSONObject addWorklogJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"ADD_WORKLOG");			
    		
			Properties addWorklogProp = new Properties();
			
			addWorklogProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			addWorklogProp.setProperty("OPERATION_NAME", "ADD_WORKLOG");
			addWorklogProp.setProperty("TYPE_OF_OPERATION", "ADD_WORKLOG");
			addWorklogProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			
	        String responsefromSdp= SDPODIntegrationUtil.getInstance().requestSDP(conn, addWorklogJSON,addWorklogProp);
	        sdpStatus = retrieveResponseForTrialWorklog(responsefromSdp);
	        logger.log(Level.INFO,"addWorklogForTrialTicket() : "+sdpStatus);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return sdpStatus;
	}

	/**
	 * Expects {"operation":{"result":{"status":...,"message":...}}}. A missing key or a non-string
	 * value throws to the caller. Any status other than "Success" (ignoring case) maps to the
	 * fixed permission text, whatever the server's message says.
	 */
	private String retrieveResponseForTrialWorklog(String responsefromSdp) throws Exception
	{
		 String sdpStatus = "";
		 JSONObject responseJSON = new JSONObject(responsefromSdp);
		 JSONObject operationResponse = responseJSON.getJSONObject("operation");
		 JSONObject resultofResponse = operationResponse.getJSONObject("result");
		 String statusValue = (String)resultofResponse.get("status");
		 String messageValue =(String)resultofResponse.get("message");
		
		 if(statusValue.equalsIgnoreCase("Success"))
		 {
		  sdpStatus = "Success";
		 }
		 else
		 {
		  sdpStatus = "Technician does not have permission to add worklog";
		 }
		 
		return sdpStatus;
	}

	@Override
	public String addAttachment(String requestID, String fileName) {
		String sdpStatus = "";
		BufferedReader rd = null;
		DataOutputStream dataOutStream = null;
		String line ;
		StringBuffer strbuff ;
		String boundary = "---------------------------7d226f700d0";
		String crlf = "\r\n";
		String twoHyphens = "--";
		FileInputStream fileInStream = null;
		byte[] buffer ;
		String contentType = null;
		try
		{
			// Existence is checked through the file-access API; the file itself is then read
			// directly with FileInputStream.
			boolean isDirExist = ApiFactory.getFileAccessAPI().isFileExists(fileName);
			if (isDirExist){
				File file = new File(fileName);
				String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
				authenticationKey = Encoder.convertFromBase(authenticationKey);
		      	
				String weblinkURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() +REQ_SPD_URL+ requestID 
					+"/attachment?OPERATION_NAME=ADD_ATTACHMENT&TECHNICIAN_KEY="+authenticationKey;
		      	
				URL urlObj = new URL(weblinkURL);
				URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
				strbuff = null;
				line = "";
				
				conn.setDoOutput(true);
		        conn.setDoInput(true);
		        conn.setUseCaches(false);
				// The boundary given here must match the delimiter lines written below, or the
				// server cannot split the parts.
				conn.setRequestProperty("Content-type" , "multipart/form-data; boundary="+boundary);
				conn.setRequestProperty("Cache-Control" , "no-cache");
				conn.setRequestProperty("User-Agent", "Desktopcentral");
				dataOutStream = new DataOutputStream(conn.getOutputStream());
				// Writes the part as "--" + boundary CRLF, the disposition line, the content-type
				// line with an empty line after it, then the raw bytes, and finally CRLF "--" +
				// boundary + "--".
				dataOutStream.writeBytes(twoHyphens + boundary +crlf);
				int amountRead;
				buffer = new byte[1024];
				// Both name and filename carry the full path given in fileName, since
				// File.toString returns that same path.
				dataOutStream.writeBytes("content-disposition: form-data; name=\"" + fileName + "\";filename=\"" 
				+ file + "\"" + crlf);
				dataOutStream.writeBytes("content-type: application/octet-stream" + crlf + crlf);
				fileInStream = new FileInputStream(fileName);
				synchronized (buffer) {
					// Copies up to 1024 bytes per read until read returns -1 at end of file.
					while ((amountRead = fileInStream.read(buffer)) != -1) {
						dataOutStream.write(buffer, 0, amountRead);
					}
					dataOutStream.writeBytes(crlf + twoHyphens + boundary + twoHyphens);
					InputStreamReader inpStream = new InputStreamReader(conn.getInputStream());
					rd = new BufferedReader(inpStream);
					strbuff = new StringBuffer();

					while ((line = rd.readLine()) != null) {
						strbuff.append(line);
					}
					rd.close();
					dataOutStream.close();
				}
				sdpStatus = strbuff.toString();
				Properties attachRequestProp = new Properties();
				attachRequestProp.setProperty("OPERATION_NAME", "ADD_ATTACHMENT");
				attachRequestProp.setProperty("TYPE_OF_OPERATION", "ADD_ATTACHMENT");
				attachRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
				attachRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));
				// No AUTHENTICATION_KEY is needed here because only the reply is parsed; the
				// operation name is not ADD_REQUEST, so no work order id is read.
				sdpStatus = retrieveStatusFromResponse(sdpStatus, attachRequestProp);
			}
			else{
				logger.log(Level.INFO,"---------------------File Not Present:Going to return ------------------"+fileName);
				return null;
			}

		}
		catch (HttpException he){
			logger.log(Level.WARNING,"Exception while adding attachment  to SDP request : "+he);
		}
		catch (Exception e){
			logger.log(Level.WARNING,"Exception while adding attachment  to SDP request : ",e);
		}finally{
			try{
				dataOutStream.close();
				fileInStream.close();
			}catch(Exception e){
				logger.log(Level.WARNING,"Exception while closing the stream : ",e);
			}
		}
		return sdpStatus;		
	}
	
	@Override
	public void updateAssetStatus(String ciType, List assetList,String assetStatus) {
		Document doc = null;
		String sXMLContent = "";
		String responsefromSdp = "";
		String sdpStatus ="";
		try
		{
			 String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
			 String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ "/api/cmdb/ci";
			 URL urlObj = new URL(apiurl);
			 String contentType = null;
			 Properties propReq = new Properties();
			 propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
			 propReq.setProperty("OPERATION_NAME", "update");
			 propReq.setProperty("TYPE_OF_OPERATION", "updateasset");
			 propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			 // The same propReq is reused for every asset; only the document changes.
			 for (Object assetName : assetList) {
							
				 DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
				 doc = builder.newDocument();
				 
				 //Creating api element.
				 Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
				 
				 //Creating ci_type element
				 Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
				 apiElement.appendChild(ciTypeElement);
				 
				 //Creating the new value element and adding to ci_type
				 Element newValueElement = SDPAPIIntegrationUtil.getInstance().createNewValueElement(doc, assetStatus);
				 // In this payload the new-value element comes before the criteria element inside
				 // ci_type.
				 ciTypeElement.appendChild(newValueElement);
				 
				 //Creating criteriaElement and adding to ci_type
				 Element criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc, String.valueOf(assetName));
				 ciTypeElement.appendChild(criteriasElement);
				 
				 // Converting DOMDocument to String
				 SDPInvDataPopulator sdpinv = new SDPInvDataPopulator();
				 // The serialized text is used only for logging; requestSDP serializes the
				 // document again itself.
				 sXMLContent = sdpinv.DocToString(doc.getFirstChild());
				 logger.log(Level.INFO,"------------------------sXMLContent--------------------"+sXMLContent);
				 
				 URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
				 // OPERATION_NAME "update" is not ADD_REQUEST, so the XML is sent under
				 // INPUT_DATA.
				 responsefromSdp = requestSDP(conn,doc,propReq);
				 logger.log(Level.INFO,"Response after posting updateAssetStatusToSDP : "+responsefromSdp);
				 sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
				 addAccesslog("Update Asset", String.valueOf(assetName), sdpStatus);
			 }	
		}
		catch (Exception e){
			logger.log(Level.WARNING,"Exception while updating Asset Status to SDP : "+e);
		}
	}
	
	@Override
	public void deleteAsset(String ciType, List assetList) {
		Document doc = null;
		String responsefromSdp = "";
		String sdpStatus = "";
		try
		{
			 String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
			 String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ "/api/cmdb/ci";
			 URL urlObj = new URL(apiurl);
			 String contentType = null;
			 Properties propReq = new Properties();
			 propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
			 propReq.setProperty("OPERATION_NAME", "delete");
			 propReq.setProperty("TYPE_OF_OPERATION", "deleteasset");
			 propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			 for (Object assetName : assetList) {
				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();			
				 DocumentBuilder builder = factory.newDocumentBuilder();
				 doc = builder.newDocument();
				 
				 //Creating api element.
				 Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
				 
				 //Creating ci_type element
				 Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
				 apiElement.appendChild(ciTypeElement);
				 
				 
				 //Creating criteriaElement and adding to ci_type
				 Element criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc, String.valueOf(assetName));
				 ciTypeElement.appendChild(criteriasElement);
				 
				 new SDPInvDataPopulator();
				 
				 URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
				 responsefromSdp = requestSDP(conn,doc,propReq);
				 sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
				 addAccesslog("Delete Asset", String.valueOf(assetName), sdpStatus);
				 logger.log(Level.INFO,"Response after posting deleteAssetfromSDP : "+responsefromSdp);
			 }
		}
		catch (Exception e){
			logger.log(Level.WARNING,"Exception while deleting Asset Status to SDP : "+e);
		}
	}
	
	
	/**
	 * Records one access-log entry for an asset operation. Success means status equals "Success"
	 * ignoring case; a null status throws and the exception is only logged.
	 */
	private void addAccesslog(String operationName, String assetName, String status){
		try{
			Properties propRequest = new Properties();
			Boolean apiStatus = status.equalsIgnoreCase("Success");
			propRequest.setProperty("asset", assetName);
			propRequest.setProperty("feature", operationName);
			SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, apiStatus);
		}
		catch(Exception e){
			logger.log(Level.WARNING,"Exception while adding access log : "+e);
		}
	}

	@Override
	public String getRequestDetails(String requestId) {
		String sdpStatus = "";
		try
		{
			String authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");

            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + REQ_SPD_URL + requestId +"?" +"format" +"=json";
            if(!CustomerInfoUtil.getInstance().isMSP()){
            	apiurl += "&OPERATION_NAME=GET_REQUEST";
            }
			logger.log(Level.INFO,"---------------------URL to post data-getRequest------------------"+apiurl);
	
			// Appended after the log line above, so the logged URL does not contain the key.
			apiurl = apiurl+"&"+"TECHNICIAN_KEY"+"="+Encoder.convertFromBase(authenticationKey);
			URL urlObj = new URL(apiurl);
			String contentType = null;
			
			// doOutput is false and the MSP flag is fixed to false, so this connection is never
			// switched to PUT by that overload.
			URLConnection conn = createSDPURLConnection(urlObj, contentType, true, false, true, false);
			
			//returns an Iterator view of the mappings contained in this map.
			
			Properties propRequest = new Properties();
			
			// propRequest is new and empty, so appendJSONElement gets an iterator with no entries.
			Iterator itr = propRequest.entrySet().iterator();
			
			JSONObject getRequestJSON = new JSONObject();
			getRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr,"GET_REQUEST");			
    		
			Properties getRequestProp = new Properties();
			getRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
			getRequestProp.setProperty("OPERATION_NAME", "GET_REQUEST");
			getRequestProp.setProperty("TYPE_OF_OPERATION", "GET_REQUEST");
			
	        String responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, getRequestJSON,getRequestProp);	        
	        logger.log(Level.INFO,"------------------------Response from SDP-addRequest--------------------"+responsefromSdp);	
				        
	        sdpStatus = responsefromSdp;
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"----------------------------addRequest Exception-------------------------", e);
		}
		
		boolean postStaus=true;
		
		if(sdpStatus == null){
			postStaus = false;
		}
		else if(!(sdpStatus.equalsIgnoreCase("success"))){
			postStaus = false;
		}
		
		return sdpStatus;
	}

	@Override
	public String updateAssetOwnerToSDP(String ciType, String assetName,String userName,String authenticationKey,String apiurlforuser) {
		String sdpStatus = "";
		Document doc = null;
		String sXMLContent = "";
		String responsefromSdp = "";
		try
		{
			 String contentType = null;
			 Properties propReq = new Properties();
			 propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
			 propReq.setProperty("OPERATION_NAME", "update");
			 propReq.setProperty("TYPE_OF_OPERATION", "updateasset");
			 propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));
			
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();			
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 doc = builder.newDocument();
			 
			 //Creating api element.
			 Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
			 
			 //Creating ci_type element
			 Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
			 apiElement.appendChild(ciTypeElement);
			 // XML escaping runs before URL encoding, so the ampersand added by escaping is itself
			 // percent-encoded. For example, "R&D PC" becomes "R&amp;D PC" and then
			 // "R%26amp%3BD+PC".
			 assetName = StringEscapeUtils.escapeXml(assetName);
			 assetName = URLEncoder.encode(assetName,"UTF-8");
			 
			 //Creating criteriaElement and adding to ci_type
			 Element criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc,assetName);
			 ciTypeElement.appendChild(criteriasElement);
			 
			 // The user name goes through the same two steps in the same order as the asset name.
			 userName = StringEscapeUtils.escapeXml(userName);
			 userName = URLEncoder.encode(userName,"UTF-8");
			 //Creating the new owner element and adding to ci_type
			 Element newValueElement = SDPAPIIntegrationUtil.getInstance().createNewOwnerValueElement(doc, userName);
			 ciTypeElement.appendChild(newValueElement);
			 
			 // Converting DOMDocument to String
			 SDPInvDataPopulator sdpinv = new SDPInvDataPopulator();
			 sXMLContent = sdpinv.DocToString(doc.getFirstChild());
			 logger.log(Level.INFO,"------------------------sXMLContent--------------------"+sXMLContent);
			 // Unlike the other asset calls, the endpoint comes from the caller instead of the
			 // base URL plus "/api/cmdb/ci".
			 URL urlObj = new URL(apiurlforuser);
			 URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
			 responsefromSdp = requestSDP(conn,doc,propReq);
			 logger.log(Level.INFO,"Response after posting updateAssetOwnerToSDP : "+responsefromSdp);
			 sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
		}
		catch (Exception e){
			logger.log(Level.WARNING,"Exception while updating Asset Owner to SDP : "+e);
		}
		return sdpStatus;

	}
	
	
}
