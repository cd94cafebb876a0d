/*
 * Handles an API request that creates one or more remote offices from the JSON array under
 * remote_office. Each entry is validated in turn (name, optional distribution server, replication
 * policy, remote desktop settings and proxy), copied field by field into a Struts form, and the
 * form's map is passed to BranchOfficeWebclientUtil.createModifyMSIFiles to do the creation. Every
 * outcome is written back into the same entry as a status and message, so the returned array
 * mirrors the input with a result per entry, and one failing entry does not stop the others. An
 * exception anywhere aborts the batch and returns an error object with code 6501 instead.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.glassfish.jersey.internal.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteOfficeAPIDataCollector {
	/**
	 * Expects the parameter list to hold the entries under remote_office as a JSONArray,
	 * customerid for MSP setups, and username, which is handed to the creation step as the login
	 * name.
	 */
	public JSONObject addRemoteOffice(APIRequest apiRequest){
		Logger logger = Logger.getLogger("DCAPILogger");
		JSONObject remoteOffObj = new JSONObject();
		HashMap parameterList = apiRequest.getParameterList();
		HttpServletRequest request = apiRequest.getHttpServletRequest();
		try {
			JSONArray remoteOfcArray = (JSONArray) parameterList.get("remote_office");
			// Entries are processed in order and independently; each validation failure records a
			// message through setMessageDetails and moves to the next entry, so a later check is
			// only reached when every earlier one passed.
			for(int iterator =0;iterator<remoteOfcArray.length(); iterator++){
				JSONObject inputRemoteOfcObj = (JSONObject) remoteOfcArray.get(iterator);
				// The Struts module config is read from the request and re-exposed under
				// moduleConfig; the form is fetched inside the loop, once per entry.
				ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
				request.setAttribute("moduleConfig", moduleConfig);
				DynaActionForm branchOfficeForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "BranchOfficeForm");
				if(!inputRemoteOfcObj.has("remote_office_name")){
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote Office Name is not mentioned", "Failed");
					continue;
				}
				String branchOfficeName = (String) inputRemoteOfcObj.get("remote_office_name");
				// Name rules run in this order: empty, forbidden characters, the reserved name
				// Local Office in any case, then length over 100, and only the first failing rule
				// is reported; a 120-character name containing '#' gets the character message, not
				// the length one.
				if(branchOfficeName.length() == 0){
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Provide a valid Remote Office Name", "Failed");
					continue;
				}else if(!isContainsSPLChar(branchOfficeName)){
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote Office Name can not contain any of the following characters: %/:;?*'<>|&#\\\"", "Failed");
					continue;
				}else if(branchOfficeName.equalsIgnoreCase("Local Office")) {
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote office name -  'Local Office' is not allowed", "Failed");
					continue;
				}else if(branchOfficeName.length()>100) {
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote Office name should not exceed 100 characters", "Failed");
					continue;
				}
				// The customer comes from the current context, except on MSP setups where the
				// request's customerid parameter is used; this id scopes the duplicate check, the
				// distribution server lookup and the replication policy check.
				String customerId = String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
				if(CustomerInfoUtil.getInstance().isMSP()){
					customerId = String.valueOf(parameterList.get("customerid"));
				}
				// A remote office with the same name under the same customer makes the entry fail;
				// the same name under another customer does not collide.
				Criteria roCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchOfficeName, QueryConstants.EQUAL);
				Criteria customerIdCrit = roCriteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
				DataObject custDO = DataAccess.get("BranchOfficeDetails", customerIdCrit);
				if(!custDO.isEmpty()){
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote Office Already Exists", "Failed");
					continue;
				}
				branchOfficeForm.set("branchOfficeName", branchOfficeName);
				branchOfficeForm.set("customerList", customerId);
				// The description is optional; when present it must be 250 characters or fewer.
				if(inputRemoteOfcObj.has("remote_office_desc") && inputRemoteOfcObj.get("remote_office_desc") != null){
					String branchOfficeDesc = (String) inputRemoteOfcObj.get("remote_office_desc");
					if(branchOfficeDesc.length()>250) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Remote Office Description should not exceed 250 characters", "Failed");
						continue;
					}
					branchOfficeForm.set("branchOfficeDesc", branchOfficeDesc);
				}
				if(inputRemoteOfcObj.has("ds_params") && inputRemoteOfcObj.get("ds_params") != null) {
					// Distribution server settings are refused outright on professional and free
					// editions, before any of their fields are checked.
					boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
					if(isProfEdition || FreeEditionHandler.getInstance().isFreeEdition()){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Distribution Server is available only in Enterprise Edition", "Failed");
						continue;
					}
					JSONObject dsParams = (JSONObject) inputRemoteOfcObj.get("ds_params");
					String mandatoryParamMissingObj = checkMandatoryParamsForDS(dsParams);
					if(mandatoryParamMissingObj != null){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,mandatoryParamMissingObj, "Failed");
						continue;
					}
					String domainNetbios  = (String) dsParams.get("domain_netbios_name");
					String computerName = (String) dsParams.get("computer_name");
					String ipAddress = (String) dsParams.get("ip_address");
					// Ports go through String.valueOf, so both JSON numbers and numeric strings
					// reach isValidPortNumber in text form.
					String httpPort = String.valueOf(dsParams.get("http_port"));
					String httpsPort = String.valueOf(dsParams.get("https_port"));
					if(!isValidPortNumber(httpPort)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Provide a valid port number in Distribution server HTTP port !", "Failed");
						continue;
					}
					if (!isValidPortNumber(httpsPort)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Provide a valid port number in Distribution server HTTPS port !", "Failed");
						continue;
					}
					if(!isValidServerName(domainNetbios)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Provide a valid Domain Netbios Name", "Failed");
						continue;
					}
					if(!isValidServerName(computerName)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Computer name should not contain any special characters", "Failed");
						continue;
					}
					if(!SYMClientUtil.isIPAddress(ipAddress)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Distribution Server IP Address is invalid", "Failed");
						continue;
					}
					// The ports are compared as text after conversion: 8027 and "8027" both become
					// "8027" and are rejected as equal.
					if(httpPort.equals(httpsPort)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Distribution Server HTTP and HTTPS  Ports cannot be the same", "Failed");
						continue;
					}
					// Inside a character class the dot is literal, so this rejects a computer name
					// that contains a period.
					Pattern pattern = Pattern.compile("[..]");
					Matcher matcher = pattern.matcher(computerName);
					if (matcher.find()) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Distribution Server name cannot be a FQDN!", "Failed");
						continue;
					}
					// The FQDN or DNS name is optional and only has to avoid the characters
					// forbidden in the office name.
					if(dsParams.has("fqdn_dns_name")) {
						String fqdnDnsName = (String) dsParams.get("fqdn_dns_name");
						if(!isContainsSPLChar(fqdnDnsName)){
							setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"FQDN/DNS name should not contain any special characters", "Failed");
							continue;
						}
						branchOfficeForm.set("dsDnsName", fqdnDnsName);
					}
					// Reject a distribution server that already belongs to a remote office
					DataObject data = getMasterAgentResDO(domainNetbios,computerName,customerId);
					if(data.size("DisServerDetails") > 0) {
						// The branch office row from the join is read; a non-null name there means
						// the server is already assigned.
						Row boRow = data.getRow("BranchOfficeDetails");
						String oldBranchOfficeName = (String) boRow.get("BRANCH_OFFICE_NAME");
						if(oldBranchOfficeName != null) {
							setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"The distribution server specified has already been added in a remote office", "Failed");
							continue;
						}
					}
					// communicationType is the text true when distribution server settings were
					// supplied and false otherwise.
					branchOfficeForm.set("communicationType", "true");
					branchOfficeForm.set("domainName", domainNetbios);
					branchOfficeForm.set("dsName", computerName);
					branchOfficeForm.set("dsIP",ipAddress);
					branchOfficeForm.set("dsHttpPort", httpPort);
					branchOfficeForm.set("dsHttpsPort", httpsPort);
				} else {
				    branchOfficeForm.set("communicationType", "false");
				}
				// The -1 is always replaced: by the supplied id once it is confirmed for this
				// customer, or by the customer's default policy.
				long replicationPolicyId = -1;
				if(inputRemoteOfcObj.has("replication_policy_id") &&  inputRemoteOfcObj.get("replication_policy_id") != null){
					// The id is read through toString, so it may arrive as a JSON number or a
					// numeric string; anything else makes Long.valueOf throw, which ends the whole
					// batch in the 6501 error.
					replicationPolicyId = Long.valueOf(inputRemoteOfcObj.get("replication_policy_id").toString());
					if(!isValidReplicationPolicyId(replicationPolicyId,customerId)){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Replication Policy is not available", "Failed");
						continue;
					}
				}else{
					replicationPolicyId = ReplicationPolicyUtil.getDefaultRepPolicyId(Long.valueOf(customerId));
				}
				branchOfficeForm.set("replicationPolicyId", replicationPolicyId);
				// HTTPS is always turned on for offices created through this API.
				branchOfficeForm.set("https", true);
				if(inputRemoteOfcObj.has("rds_settings") &&  inputRemoteOfcObj.get("rds_settings") != null) {
					JSONObject rdsSettings = (JSONObject) inputRemoteOfcObj.get("rds_settings");
					String mandatoryParamMissingObj = checkMandatoryParamsForRDS(rdsSettings);
					if(mandatoryParamMissingObj != null){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,mandatoryParamMissingObj, "Failed");
						continue;
					}
					// Both values are parsed from their text form; a non-integer value throws and
					// aborts the whole request rather than only this entry.
					int compression = Integer.parseInt(rdsSettings.get("compression").toString());
					int colorQuality = Integer.parseInt(rdsSettings.get("color_quality").toString());
					// Color quality is checked before compression, so an entry with both values
					// wrong reports only the color quality message.
					if(!(colorQuality == 4 || colorQuality == 8 || colorQuality == 16 || colorQuality == 24)){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"ColorQuality type should be either '4' or '8' or '16' or '24'.", "Failed");
						continue;
					}
					if(!(compression == 0 || compression == 1)){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Compression type should be zero or one.", "Failed");
						remoteOfcArray.put(iterator,inputRemoteOfcObj);
						continue;
					}
					branchOfficeForm.set("compression", compression);
					branchOfficeForm.set("colorQuality", colorQuality);
				}
				if(inputRemoteOfcObj.has("proxy_info") && inputRemoteOfcObj.get("proxy_info") != null){
					JSONObject proxyInfo = (JSONObject) inputRemoteOfcObj.get("proxy_info");
					String mandatoryParamMissingObj = checkMandatoryParamsForProxy(proxyInfo);
					if(mandatoryParamMissingObj != null){
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,mandatoryParamMissingObj, "Failed");
						continue;
					}
					// Host and username are read with getString, while the port goes through
					// String.valueOf so it may be numeric.
					String hostName = proxyInfo.getString("proxy_host");
					String portNo = String.valueOf(proxyInfo.get("proxy_port"));
					String userName = proxyInfo.getString("username");
					String proxyPassword = (String) proxyInfo.get("password");
					// The password is expected Base64-encoded in the request and is decoded before
					// it is put into the form.
					String password = Base64.decodeAsString(proxyPassword+""); 
					if(!isValidServerName(hostName)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Proxy Server name should not contain any special characters", "Failed");
						continue;
					}
					if(!isValidPortNumber(portNo)) {
						setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,"Provide a valid port number in Proxy Server Port number", "Failed");
						continue;
					}
					branchOfficeForm.set("enableProxy", true);
					branchOfficeForm.set("proxyServerName", hostName);
					branchOfficeForm.set("portNumber", portNo);
					branchOfficeForm.set("proxyUserName", userName);
					branchOfficeForm.set("proxyPassword", password);
				}else{
					// Without proxy_info the proxy is switched off for this office.
					branchOfficeForm.set("enableProxy", false);
				}
				// No computers are assigned at creation time, so the list is set empty.
				branchOfficeForm.set("computerNameList","");
				// The caller's username parameter is exposed as loginName on the request for the
				// creation step.
				request.setAttribute("loginName",parameterList.get("username"));
				Map msiMap = branchOfficeForm.getMap();
				JSONObject resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request, request.getLocale());
				String resultStr = (String) resultJSON.get("displayMessage");
				// Success is inferred from the display text, which must contain both true and
				// added; the true: marker is then stripped, so "true: X added" becomes "X added",
				// while any other text is returned unchanged as a failure.
				if(resultStr.contains("true") && resultStr.contains("added")){
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,resultStr.replaceAll("true:", "").trim(), "Success");
				}else{
					setMessageDetails(remoteOfcArray,inputRemoteOfcObj,iterator,resultStr, "Failed");
				}
			}
			// The input array, now annotated entry by entry, is returned under the same key.
			remoteOffObj.put("remote_office", remoteOfcArray);
			return remoteOffObj;
		}catch (Exception e) {
			logger.log(Level.WARNING,"Unknown Error occured while creating remote office :",e);
			// Any exception, including a cast failure on malformed input, replaces the whole
			// result with this error object, so results already gathered for earlier entries are
			// not returned.
			remoteOffObj = setExceptionDetails("6501","Unknown Error Occured while creating Remote Offices");
			return remoteOffObj;
		}
	}
	
	/**
	 * Finds the resource with the given computer and domain names for the customer, matching both
	 * names without regard to case. The inner joins keep only resources that have a distribution
	 * server record linked to a branch office, so no DisServerDetails rows means the server is not
	 * yet used by any office.
	 */
	private DataObject getMasterAgentResDO(String dServerDomainName, String dServerName,String customerId) throws Exception {
        SelectQuery query =  new SelectQueryImpl(Table.getTable("Resource"));
        Criteria resNameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), dServerName, QueryConstants.EQUAL, false);
        Criteria resDomaiNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dServerDomainName, QueryConstants.EQUAL, false);
        Criteria customerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        query.setCriteria(resNameCriteria.and(resDomaiNameCriteria).and(customerIdCriteria));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("Resource", "DisServerDetails", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DisServerDetails", "BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));        
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        return resultDO;
	}
	/**
	 * A policy counts as valid only if ReplicationPolicyUtil returns at least one detail for it
	 * within the given customer; the customer id is compared without case sensitivity.
	 */
	public boolean isValidReplicationPolicyId(Long policyId,String custId){
		Criteria cusIdCriteria = new Criteria(new Column("ReplicationPolicyDetails", "CUSTOMER_ID"),
				custId, QueryConstants.EQUAL, Boolean.FALSE);
		JSONArray responseJSON = ReplicationPolicyUtil.fetchPolicyDetails(policyId, cusIdCriteria);
		if (responseJSON.length() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts 1 to 65535: "443" passes, while "0", "65536" and "80a" fail, the last through
	 * NumberFormatException.
	 */
	public boolean isValidPortNumber(String portNumber){
		try {
			int port = Integer.parseInt(portNumber);
			if (port <= 0 || port >= 65536){
				return false;
			}
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	/**
	 * After trimming, the name must be one or more letters, digits or hyphens: " ds-01 " passes,
	 * while "ds_01", "ds.local" and an empty string fail.
	 */
	public boolean isValidServerName(String serverName){
		Pattern pattern = Pattern.compile("[0-9a-zA-Z-]+");
		return pattern.matcher(serverName.trim()).matches();
	}
	/**
	 * Returns true only when the text is non-empty and has none of the characters / \ : ; ? * < "
	 * > | & # ' %; "Branch 1" gives true, "A&B" gives false.
	 */
	private boolean isContainsSPLChar(String text){
		Pattern pattern = Pattern.compile("[^/\\\\:;?*<\">|&#\'%]+");
		return pattern.matcher(text).matches();
	}
	
	/**
	 * Returns the message for the first missing key in the fixed order below, or null when all
	 * five are present; only presence is checked, and the caller validates the values.
	 */
	public String checkMandatoryParamsForDS(JSONObject apiInput){
		if(!apiInput.has("domain_netbios_name")){
			return "Domain Netbios name (domain_netbios_name) is missing in Distribution Server params(ds_params) ";
		}else if(!apiInput.has("computer_name")){
			return "Computer Name(computer_name) is missing in Distribution Server params(ds_params) ";
		}else if(!apiInput.has("ip_address")){
			return "IP Address (ip_address) is missing in Distribution Server params(ds_params) ";
		}else if(!apiInput.has("http_port")){
			return "Http Port (http_port) is missing in Distribution Server params(ds_params) ";
		}else if(!apiInput.has("https_port")){
			return "Https Port (https_port) is missing in Distribution Server params(ds_params) ";
		}
		return null;
	}
	
	/**
	 * Same contract as the distribution server check, applied to the four proxy keys in the order
	 * shown.
	 */
	public String checkMandatoryParamsForProxy(JSONObject apiInput){
		if(!apiInput.has("proxy_host")){
			return "Proxy Host name (proxy_host) is missing in Proxy Information(proxy_info)";
		}else if(!apiInput.has("proxy_port")){
			return "Proxy Port(proxy_port) is missing in Proxy Information(proxy_info)";
		}else if(!apiInput.has("username")){
			return "User name for Proxy Server (username) is missing in Proxy Information(proxy_info)";
		}else if(!apiInput.has("password")){
			return "Password for Proxy Server (password) is missing in Proxy Information(proxy_info)";
		}
		return null;
	}
	
	/**
	 * Requires the compression and color_quality keys; the caller range-checks their values.
	 */
	public String checkMandatoryParamsForRDS(JSONObject apiInput){
		if(!apiInput.has("compression")){
			return "Compression is missing in RDS Settings(rds_settings)";
		}else if(!apiInput.has("color_quality")){
			return "Color quality is missing in RDS Settings(rds_settings)";
		}
		return null;
	}
	
	/**
	 * Builds the error body that replaces the result array, holding error_code and
	 * error_description.
	 */
	public JSONObject setExceptionDetails(String errorCode, String errorMessage){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("error_code",errorCode);
			jsonObject.put("error_description",errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Writes status and message into the entry and stores it back at its original index, so
	 * results stay aligned with the request order; a later call for the same entry overwrites the
	 * earlier message.
	 */
	public void setMessageDetails(JSONArray remoteOfcArray, JSONObject inputRemoteOfcObj, int iterator, String message,String status){
		try {
			inputRemoteOfcObj.put("status",status);
			inputRemoteOfcObj.put("message",message);
			remoteOfcArray.put(iterator,inputRemoteOfcObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
