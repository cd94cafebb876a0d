/*
 * Builds a map of domain settings from an add-or-edit domain JSON request and passes it to the
 * domain action, which returns a status string. generateMap takes each setting from the request
 * when it is present, and otherwise from the properties already stored for that domain name and
 * customer. Any status other than null or "true" becomes an API error carrying that status. Other
 * failures become APIHTTPException COM0004, while APIHTTPExceptions pass through unchanged.
 */
package com.me.mdm.onpremise.winaccess;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.directory.AddOrModifyDomain;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AddDomainAPIHandler implements AddOrModifyDomain {
	Logger logger = Logger.getLogger("MDMConfigLogger");
	private HashMap generateMap(JSONObject request)
	{
		 try{
		HashMap<String,Object> domainDetails = new HashMap<String,Object>();
		DMDomainDataHandler dataHandler = new DMDomainDataHandler();
		// The stored properties are loaded before any field is checked, so a request without
		// domain_name fails here with COM0004.
		Properties props = dataHandler.getDomainProps(String.valueOf(request.getString("domain_name")),APIUtil.getLongFilter(request,"customer_id"));
		if(request.has("dc_name")){
			domainDetails.put("DC_NAME",request.getString("dc_name"));
		}
		else{
			domainDetails.put("DC_NAME",props.getProperty("DC_NAME"));
		}
		if(request.has("dns_suffix")){
			domainDetails.put("DNS_NAME",request.getString("dns_suffix"));
		}
		else{
			// DNS suffix has no stored fallback and defaults to "--".
			domainDetails.put("DNS_NAME","--");
		}
		if(request.has("user_name")){
			domainDetails.put("USERNAME",request.getString("user_name"));
		}
		else{
			domainDetails.put("USERNAME",props.getProperty("CRD_USERNAME"));
		}
		if(request.has("password")){
			domainDetails.put("PASSWORD",request.getString("password"));
		}
		else{
			domainDetails.put("PASSWORD",props.getProperty("CRD_PASSWORD"));
		}
		if(request.has("action")){
			domainDetails.put("ACTION",request.getString("action"));
		}
		else{
			// A missing action means the request edits the domain.
			domainDetails.put("ACTION","edit");
		}
		domainDetails.put("DOMAINNAME",request.getString("domain_name"));
		domainDetails.put("CUSTOMER_ID", JSONUtil.optLongForUVH(request,"customer_id",-1l));
		// The previous name is set equal to the current one, so this request cannot rename a
		// domain.
		domainDetails.put("PREVDOMNAME",request.getString("domain_name"));
		if(request.has("ad_domain_name")){
			domainDetails.put("AD_DOMAIN_NAME",request.getString("ad_domain_name"));
		}
		else{
			domainDetails.put("AD_DOMAIN_NAME",props.getProperty("AD_DOMAIN_NAME"));
		}
		if(request.has("client_id")){
			// Request values are parsed but stored fallbacks stay strings, so types vary: port_no
			// "389" gives Integer 389, a stored PORT_NO gives a String.
			domainDetails.put("NETWORK_TYPE", Integer.parseInt(request.getString("client_id")));
		}
		else{
			domainDetails.put("NETWORK_TYPE", props.getProperty("CLIENT_ID"));
		}
		if(request.has("use_ssl")){
			domainDetails.put("USE_SSL",Boolean.parseBoolean(request.getString("use_ssl")));
		}
		else{
			domainDetails.put("USE_SSL", props.getProperty("USE_SSL"));
		}
		if(request.has("port_no")){
			domainDetails.put("PORT_NO", Integer.parseInt(request.getString("port_no")));
		}
		else{
			domainDetails.put("PORT_NO",props.getProperty("PORT_NO"));
		}
		return domainDetails;
	} catch (APIHTTPException e) {
		throw e;
	} catch (Exception e){
		throw new APIHTTPException("COM0004");
	} 
}

	@Override
	public void addorModifyDomain(JSONObject request) {
		 try{
		HashMap<String,Object> domainDetails = generateMap(request);
		AddDomainActionAPI addDomainActionAPI = new AddDomainActionAPI();
		String response = addDomainActionAPI.processRequestAPI(domainDetails);
		// A null response is treated as success.
		if (response != null && !response.equals("true")) {
			throw new APIHTTPException("COM0004", new Object[] { response });
		}
	}
	 catch(APIHTTPException e)
	 {
		 throw e;
	 }
	catch(Exception e){
			// Only a fixed message is logged; the caught exception is not.
			logger.log(Level.SEVERE, "Exception occured at AddDomainAPIHandler");
			throw new APIHTTPException("COM0004");
		}
	}
}
