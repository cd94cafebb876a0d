/*
 * Serves plugin requests from a base server: customer lookup, adding or updating customers, and
 * saving SMTP settings. Each handler reads request parameters, calls CustomerInfoUtil or
 * SettingsUtil, and writes a small XML status document to the response through DCGeneralUtil.
 * getInstance lazily creates one shared static instance. Most failures are printed and reported as
 * a Failure status in the XML rather than thrown. The four-argument addOrUpdateCustomer instead
 * logs a failure event and rethrows as SyMException 1001, which the servlet-facing handlers turn
 * into that Failure response.
 */
package com.me.dconpremise.webclient.mesolutions;

import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.me.dconpremise.webclient.sdp.DCRequestHandler;

/**
 * Product specific plugin handling, built on the common plugin util class.
 * Methods of the common class can be overridden here and plugin specific
 * methods can be added here.
 */
public class DCPluginUtil extends com.me.devicemanagement.framework.server.util.DCPluginUtil {
	
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    protected static DCPluginUtil dcpluginUtil = null;
    
	public static DCPluginUtil getInstance(){
	    if(DCPluginUtil.dcpluginUtil==null){
	    	DCPluginUtil.dcpluginUtil=new DCPluginUtil();
	    }
	    return DCPluginUtil.dcpluginUtil;
	}
   
    public synchronized void getCustomerID(HttpServletRequest request,HttpServletResponse response) {
	try {
	    // The return value is discarded; the call only makes sure the shared instance exists.
	    getInstance();
	    String customerName = getDecodeValue(request, "customerName");
	    ServletOutputStream out = response.getOutputStream();
	    // -1 means "not found". It is kept when customerName is null or empty, which produces the
	    // status "Customer is not Available".
	    Long customerId = new Long(-1L);
	    if(customerName != null && !customerName.equals("")) {
	        customerId = CustomerInfoUtil.getInstance().getCustomerProperty(customerName);
	    }
	    DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
	    Document responseDoc = genealUtil.createDocument(null);
	    Element root = responseDoc.createElement("CustomerDetails");
	    Element e = responseDoc.createElement("CustomerInfo");
	    e.setAttribute("customerName", customerName);
	    e.setAttribute("customerId", customerId.toString());
	    // Any id other than -1 returned by the lookup is reported as "Available".
	    if(!customerId.equals(new Long(-1L))) {
	        e.setAttribute("status", "Available");
	    }
	    else {
	        e.setAttribute("status", "Customer is not Available");
	    }
	    root.appendChild(e);
	    responseDoc.appendChild(root);
	    response.setContentType("text/xml");
	    genealUtil.writeDocToStream(responseDoc, out);
	    }
	    
	catch(Exception ex) {
	    // Exceptions are only printed, so a failure before writeDocToStream leaves the response
	    // without an XML body.
	    ex.printStackTrace();
	}
    }
    
    public synchronized void updateMailserverDetailsFromBaseserver(HttpServletRequest request,HttpServletResponse response) throws IOException {
	    // The conversion runs outside the try, so a non-numeric smtpPort throws
	    // NumberFormatException to the caller instead of producing a Failure status.
	    Properties props = convertParmsToMailProperty(request);
	    String status = "success";
	    try {
			// A failed save switches the status to "Failure", but the XML response is still
			// written.
			SettingsUtil.saveSmtpConfig(props);
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        status = "Failure";
	    }
	    ServletOutputStream out = response.getOutputStream();
	    DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
	    Document responseDoc = genealUtil.createDocument(null);
	    Element root = responseDoc.createElement("DCConfigStatus");
	    Element e = responseDoc.createElement("DCStatus");
	    e.setAttribute("status", status);
	    root.appendChild(e);
	    responseDoc.appendChild(root);
	    response.setContentType("text/xml");
	    genealUtil.writeDocToStream(responseDoc, out);
    }
    
	/**
	 * Builds the SMTP Properties from every request parameter. A parameter with a single value is
	 * used as is.
	 */
	private Properties convertParmsToMailProperty(HttpServletRequest request) {
	    Properties parmsProperties = new Properties();
	    String paramName;
	    String paramValues[];
	    String paramValue;
	    int i;
	    Enumeration paramNames = request.getParameterNames();
	    while(paramNames.hasMoreElements()) {
	        paramName = (String)paramNames.nextElement();
	        paramValues = request.getParameterValues(paramName);
	        paramValue = "";
	        if(paramValues.length == 1)
	            paramValue = paramValues[0];
	        else
	            for(i = 0; i < paramValues.length; i++) {
	                paramValue = paramValues[i];
	                if(i < paramValues.length - 1)
	                    paramValue = (new StringBuilder()).append(paramValue).append(",").toString();
	            }
	        // Names are matched ignoring case. needAuthentication, smtpsEnabled and tlsEnabled
	        // become Boolean, where anything other than "true" in any case gives false. smtpPort
	        // becomes an Integer, and every other parameter stays a String.
	        if(paramName.equalsIgnoreCase("needAuthentication") || paramName.equalsIgnoreCase("smtpsEnabled") || paramName.equalsIgnoreCase("tlsEnabled"))
	            parmsProperties.put(paramName, Boolean.valueOf(paramValue));
	        else
	        if(paramName.equalsIgnoreCase("smtpPort"))
	            parmsProperties.put(paramName, Integer.valueOf(paramValue));
	        else
	            parmsProperties.put(paramName, paramValue);
	    }

	    return parmsProperties;
	}
    
    public void addCustomer(HttpServletRequest request,HttpServletResponse response) {
    	// A missing accountName makes this array null. The length check inside the try then fails
    	// and a Failure response is sent.
    	String[] customerNames  = request.getParameterValues("accountName");
    	getInstance();
    	String emailID = getDecodeValue(request, "supportEmail");
    	Properties customerInfo = new Properties();
		try{
			// One customerInfo object is reused for every name, so all customers added in this
			// call get the same email. If a later name fails, earlier names stay added and the
			// response reports Failure.
			for(int i = 0; i<customerNames.length; i++)
	        {
	            String customerName = customerNames[i];
	            if(emailID != null)
	                customerInfo.put("CUSTOMER_EMAIL", emailID);
	            CustomerInfoUtil.getInstance().addCustomer(customerName, customerInfo);
	        }
	        
			gerateResponseToBaseSserver(request, response, "addCustomer", "success", "sucess", DCRequestHandler.SUCCESS_ERROR_CODE);
    	}catch(Exception ex){
			ex.printStackTrace();
			try {
				gerateResponseToBaseSserver(request, response, "addCustomer", "Failure", "Failure", DCRequestHandler.FAILURE_ERROR_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    }
     
    public void addOrUpdateCustomer(HttpServletRequest request,HttpServletResponse response) {
    	// String.valueOf(null) yields "null", so a request without a format parameter takes the
    	// single-customer branch.
    	String format = String.valueOf(request.getParameter("format"));
    	if(format.equals("json")){
    		DataInputStream dis = null;
    		getInstance();
    		// The request body is read only when no accountDetail parameter is present. Its
    		// charset falls back to UTF-8 when the request declares none.
    		String customerDetail = getDecodeValue(request, "accountDetail");
    		try{
	    		if(customerDetail==null){
	    			dis = new DataInputStream(request.getInputStream());
	    			customerDetail = IOUtils.toString(dis, request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8");
	    		}
	    		try{
	    			// Expects a JSON array of objects. A missing accountName, oldAccountName or
	    			// supportEmail becomes null. For example,
	    			// [{"oldAccountName":"A","accountName":"B"}] updates customer A to the name B
	    			// when A exists.
	    			JSONArray customerDetailArray = new JSONArray(customerDetail);
	    			for(int i = 0; i<customerDetailArray.length(); i++){
	    				JSONObject accountJSON = customerDetailArray.getJSONObject(i);
	    				String customerName = accountJSON.optString("accountName", null);
	    				String oldCustomerName = accountJSON.optString("oldAccountName", null);
	    				String emailID = accountJSON.optString("supportEmail", null);
		    			addOrUpdateCustomer(request, oldCustomerName, customerName, emailID);
	    			}
		    		// Success is sent only after every entry is processed. The first failing entry
		    		// stops the loop and sends Failure, and the entries before it stay applied.
		    		gerateResponseToBaseSserver(request, response, "addCustomer", "success", "sucess", DCRequestHandler.SUCCESS_ERROR_CODE);
	    		}catch(Exception ex){
					ex.printStackTrace();
					try {
						gerateResponseToBaseSserver(request, response, "addCustomer", "Failure", "Failure", DCRequestHandler.FAILURE_ERROR_CODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
    		}catch(Exception e){
    			// Reached only when reading the body fails. It logs without the exception and
    			// writes no XML response.
    			logger.log(Level.WARNING, "Exception while getting customer Names from SDP");
    		}
    		finally{
    			try {
    				// The stream is opened only when the body was read, hence the null check
    				// before closing.
    				if(dis != null){
    					dis.close();
    				}
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	}else{
    		getInstance();
	    	// This branch handles one customer from plain parameters. The email is taken directly
	    	// from getParameter.
	    	String customerNames  = getDecodeValue(request, "accountName");
	    	getInstance();
	    	String oldCustomerName = getDecodeValue(request, "oldAccountName");
	    	String emailID = request.getParameter("supportEmail");
			try{
	    		addOrUpdateCustomer(request, oldCustomerName, customerNames, emailID);
		    	gerateResponseToBaseSserver(request, response, "addCustomer", "success", "sucess", DCRequestHandler.SUCCESS_ERROR_CODE);
	    	}catch(Exception ex){
				ex.printStackTrace();
				try {
					gerateResponseToBaseSserver(request, response, "addCustomer", "Failure", "Failure", DCRequestHandler.FAILURE_ERROR_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    }
        
    /**
     * Returns -2 on the update path, because customerId is only reassigned when a customer is
     * added. On the add path it returns the new id from addCustomer.
     */
    public Long addOrUpdateCustomer(HttpServletRequest request, String oldCustomerName, String customerName, String emailID) throws Exception {
        String sourceMethod = "CustomerInfoUtil::addOrUpdateCustomer";
        
        Long customerId = new Long(-2L);
        Properties customerInfo = new Properties();
        try  {
            if(emailID != null)
            	customerInfo.put("CUSTOMER_EMAIL", emailID);
            Long oldCustomerID = CustomerInfoUtil.getInstance().getCustomerId(oldCustomerName);
            String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
            Object remarksArgs = customerName;
            // An old id other than -1 means the old name exists, so that customer is updated.
            // Otherwise customerName is added as a new customer.
            if(!oldCustomerID.equals(new Long(-1L))) {
	        	// If another customer already has the new name, the update is skipped and only a
	        	// warning is logged. Nothing is thrown, so the caller still reports success.
	        	if( !CustomerInfoUtil.getInstance().anotherCustomerHasSameName(oldCustomerID, customerName)){
		            CustomerInfoUtil.getInstance().updateCustomer(oldCustomerID, customerName, customerInfo);
		            String i18n = "dc.webclient.admin.som.customer_mod_success";
		            // The event is logged with customerId still -2 on this path.
		            DCEventLogUtil.getInstance().addEvent(2801, loginName, null, i18n,remarksArgs, false, customerId);
	        	}else{
			        	logger.log(Level.WARNING, sourceMethod + "New Customer Name already mapped to some other customer name {0} ", customerName);
		        }
            }
            else {
            	customerId = CustomerInfoUtil.getInstance().addCustomer(customerName, customerInfo);
            	String i18n = "dc.webclient.admin.som.customer_added_success";
            	DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_SUCCESS, loginName, null, i18n,remarksArgs, false, customerId);
            }
            return customerId;
        }
        catch(Exception ex) {
            // The failure event takes the login name from the auth API rather than the request.
            // The rethrown SyMException 1001 lets the callers above send their Failure response.
            DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "Exception while creating Customer '"+customerName+"'.", true, customerId);
            logger.log(Level.WARNING, sourceMethod + "--> Exception while adding customer to DB", ex);
	    throw new SyMException(1001,ex);
            
        }
    }
    
    /**
     * This overload always sends SUCCESS_ERROR_CODE, even when status is Failure.
     */
    public void gerateResponseToBaseSserver(HttpServletRequest request, HttpServletResponse res, String operation, String status, String message) throws Exception {
	    gerateResponseToBaseSserver(request, res, operation, status, message, DCRequestHandler.SUCCESS_ERROR_CODE);
	}
    
    /**
     * Writes <DCUserStatus><DCStatus status message errorcode userID module/></DCUserStatus>, with
     * userID echoed from the request parameter of that name.
     */
    public void gerateResponseToBaseSserver(HttpServletRequest request, HttpServletResponse res, String operation, String status, String message, int errorcode) throws Exception {
        ServletOutputStream out = res.getOutputStream();
        DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
        Document responseDoc = genealUtil.createDocument(null);
        Element root = responseDoc.createElement("DCUserStatus");
        Element e = responseDoc.createElement("DCStatus");
        e.setAttribute("status", status);
        e.setAttribute("message", message);
	    e.setAttribute("errorcode", String.valueOf(errorcode));
        e.setAttribute("userID", request.getParameter("userID"));
        e.setAttribute("module", operation);
        root.appendChild(e);
        responseDoc.appendChild(root);
        res.setContentType("text/xml");
        genealUtil.writeDocToStream(responseDoc, out);
    }
    
    /**
     * Same pattern as the base-server response, but under APIKeyStatus/APIStatus and without
     * errorcode or userID.
     */
    public void sendResponse(HttpServletRequest request, HttpServletResponse res, String operation, String status, String message)
        throws Exception
    {
        ServletOutputStream out = res.getOutputStream();
        DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
        Document responseDoc = genealUtil.createDocument(null);
        Element root = responseDoc.createElement("APIKeyStatus");
        Element e = responseDoc.createElement("APIStatus");
        e.setAttribute("status", status);
        e.setAttribute("message", message);
        e.setAttribute("module", operation);
        root.appendChild(e);
        responseDoc.appendChild(root);
        res.setContentType("text/xml");
        genealUtil.writeDocToStream(responseDoc, out);
    }
    
    /**
     * Returns the raw getParameter value. It returns null when paramName is null or when the
     * lookup throws.
     */
    public static String getDecodeValue(HttpServletRequest request, String paramName)
    {
        String paramValue = null;
        try {
            if(paramName != null)
                paramValue = request.getParameter(paramName);
        }
        catch(Exception e) {
            com.me.devicemanagement.framework.server.util.DCPluginUtil.logger.log(Level.WARNING, "synchronizePluginUser() Exception ", e);
        }
        return paramValue;
    }

    /**
     * Only when domainName is null does "admin", in any case, map to "administrator". For example,
     * ("Admin", null) gives "administrator", while ("admin" with any domain) stays "admin".
     */
    public static String getSDPMappedUserName(String loginName, String domainName)
    {
        if(domainName == null)
            if(loginName != null && loginName.equalsIgnoreCase("admin"))
                loginName = "administrator";
        return loginName;
    }
    
}
