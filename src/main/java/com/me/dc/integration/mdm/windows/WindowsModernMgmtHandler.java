/*
 * Windows-specific modern management handler. It restricts compatibility queries to computers
 * whose OS name contains "Windows 10". It turns the resource JSON into an API request wrapped
 * under msg_body and sends it to the staged-device facade to add or delete, logging the response.
 * It also handles user assignment by building enrollment command properties and sending an agent
 * request. Failures are logged rather than thrown, and user assignment returns null when it fails.
 */
package com.me.dc.integration.mdm.windows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.me.dc.integration.mdm.AgentTaskConstants;
import com.me.dc.integration.mdm.ModernMgmtHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.stageddevice.ModernMgmtStagedDeviceFacade;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *            Platform specific handler for modern management action's. This class provides platform implementation for Windows 10 devices. 
 * 
 */
public class WindowsModernMgmtHandler extends ModernMgmtHandler {

	/**
	 * The operation type is passed through to the base class together with the platform type.
	 */
	public WindowsModernMgmtHandler(Integer operationType) {
		// 3 is the Windows platform type
		super(3, operationType);
	}
	
	@Override
	public JSONObject getModernMgmtCompatibleResources(Criteria criteria) throws DataAccessException, JSONException {
		
		// The leading and trailing wildcards match any OS name that contains "Windows 10", such as
		// one with an edition suffix.
		Criteria win10Criteria = new Criteria(Column.getColumn("Computer", "OS_NAME"), "*Windows 10*", Criteria.LIKE, false);
		// With null, the Windows 10 filter is used alone. Otherwise it is ANDed in, so it can only
		// narrow the caller's criteria.
		criteria = criteria == null ? win10Criteria : criteria.and(win10Criteria);
		
		return super.getModernMgmtCompatibleResources(criteria);
	}
	
	/**
	 * Modern management operation when a Windows 10 computer becomes managed
	 */
	@Override
	public void modernMgmtCapableResourceManaged(JSONObject managedComputerDetails) {
		try {
			
			// The base class converts the legacy JSON. The facade receives it nested under
			// msg_body.
			JSONObject apiRequestBody = getApiRequestJSONFromLegacyJSON(managedComputerDetails);
			JSONObject apiRequestJson = new JSONObject();
			apiRequestJson.put("msg_body", apiRequestBody);
			JSONObject responseJson = ModernMgmtStagedDeviceFacade.getInstance(modernMgmtPlatformType).addOrUpdateDeviceStagedForModernMgmt(apiRequestJson);
			// Counts as success only when Status equals DevicesAddedSuccessfully, ignoring case. A
			// missing Status defaults to "" and takes the error branch. The 200 in the log is a
			// constant, not a read response code.
			if(responseJson.optString("Status","").equalsIgnoreCase("DevicesAddedSuccessfully")){
				logger.log(Level.INFO, "Add device details {0} successfully posted to ModernMgmtServer. Response code - {1}, Response body - {2}", new Object[] {apiRequestBody.toString(), Integer.valueOf(200), responseJson.toString()});
			}
			else{
				logger.log(Level.SEVERE,  "Exception in posting device details {0} to ModernMgmtServer. Response code - {1}, Response body - {2}", new Object[] {apiRequestBody.toString(), "Error", responseJson.toString()});	
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSONException in modernMgmtCapableResourceManaged method", e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException in modernMgmtCapableResourceManaged method", e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in modernMgmtCapableResourceManaged method", e);
		}
	}
	
	/**
	 * Modern management operation when a Windows 10 computer is removed from management
	 */
	@Override
	public void modernMgmtCapableResourceUnmanaged(JSONObject unmanagedComputerDetails) {
		try {
			
			JSONObject apiRequestBody = getApiRequestJSONFromLegacyJSON(unmanagedComputerDetails);
			JSONObject apiRequestJson = new JSONObject();
			apiRequestJson.put("msg_body", apiRequestBody);
			JSONObject responseJson = ModernMgmtStagedDeviceFacade.getInstance(modernMgmtPlatformType).deleteDeviceStagedForModernMgmt(apiRequestJson);
			// Deletion success is tested differently: Status must contain "true" in any case. A
			// missing Status gives an empty string and is logged as an error.
			if(responseJson.optString("Status").toLowerCase().contains("true")){
				logger.log(Level.INFO, "Deleted device details {0} successfully posted to ModernMgmtServer. Response code - {1}, Response body - {2}", new Object[] {apiRequestBody.toString(), Integer.valueOf(200), responseJson.toString()});
			}
			else{
				logger.log(Level.SEVERE,  "Exception in posting device details {0} to ModernMgmtServer. Response code - {1}, Response body - {2}", new Object[] {apiRequestBody.toString(), "Error", responseJson.toString()});	
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSONException in modernMgmtCapableResourceManaged method", e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException in modernMgmtCapableResourceManaged method", e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in modernMgmtCapableResourceManaged method", e);
		}
	}
	
	/**
	 * Method to assign user to the resource from MDM Server
	 * 
	 * @param resourceUserAssignedDetails device and user details of the assignment
	 * @return response
	 */
	@Override
	public JSONObject modernMgmtResourceUserAssigned(JSONObject resourceUserAssignedDetails) {

		// Stays null if any step below throws, so callers get null rather than a failure object.
		JSONObject responseJSON = null;
		Boolean isSuccessful = Boolean.FALSE;
		try {

			String udid = resourceUserAssignedDetails.optString("UDID", null);
			resourceUserAssignedDetails.optString("IMEI", null);
			String serialNumber = resourceUserAssignedDetails.optString("SERIAL_NUMBER",null);

			// At least one of serial number or UDID must be non-empty. Otherwise the thrown
			// exception is caught below and null is returned.
			if (MDMStringUtils.isEmpty(serialNumber) && MDMStringUtils.isEmpty(udid)) {
				throw new Exception("All device unique details UDID/IMEI/SERIAL_NUMBER are null or empty. Cannot proceed with NSRequest for device.");
			}

			Long resourceID = null;
			boolean imeiEnrollment = false;
			// The agent resource is looked up only by serial number. When only a UDID is present,
			// resourceID stays null and is passed as null to sendRequest.
			if (!MDMStringUtils.isEmpty(serialNumber)) {
				resourceID = (Long) DBUtil.getValueFromDB("ComputerToDeviceMapping", "SERVICETAG", serialNumber, "RESOURCE_ID");
			} else if (!MDMStringUtils.isEmpty(udid)) {
				imeiEnrollment = true;
			}

			// getLong and getString throw JSONException on a missing key, so each of these fields
			// is required and any absence leads to a null return.
			Long customerID = resourceUserAssignedDetails.getLong("CUSTOMER_ID");
			String userName = resourceUserAssignedDetails.getString("NAME");
			String domainName = resourceUserAssignedDetails.getString("DOMAIN_NETBIOS_NAME");
			String emailAddress = resourceUserAssignedDetails.getString("EMAIL_ADDRESS");
			
			// Built as name@domain, so NAME "user" with DOMAIN_NETBIOS_NAME "CORP" gives
			// "user@CORP".
			String upn = userName + "@" + domainName;
			String zapiKey = resourceUserAssignedDetails.getString("ZAPIKEY");
			String templateToken = resourceUserAssignedDetails.getString("TEMPLATE_TOKEN");
			String serverURL = resourceUserAssignedDetails.getString("ServerUrl");

			Properties commandProps = new Properties();
			commandProps.put("UserName", upn);
			commandProps.put("zapikey", zapiKey);
			commandProps.put("templateToken", templateToken);
			commandProps.put("Customer_id", customerID);
			commandProps.put("SerialNumber", serialNumber);
			commandProps.put("MDMUserName", emailAddress);
			commandProps.put("ServerUrl", serverURL);
			
			// The agent request result becomes isSuccessfull (the key is spelled that way) beside
			// an empty response object.
			isSuccessful =
	                AgentRequestHandler.getInstance().sendRequest(resourceID, AgentTaskConstants.MODERN_MGMT_ENROLLMENT, commandProps);
			responseJSON = new JSONObject();
			responseJSON.put("isSuccessfull", isSuccessful);
			responseJSON.put("response", new JSONObject());

			// Logged whenever sendRequest returns, even if it reported false.
			logger.log(Level.INFO, "Successfully submitted agent NSRequest for resourceID {0} with userDetails {1}", new Object[] {resourceID, upn});

			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while submitting NSRequest for user assignment from MDM", e);
		}

		return responseJSON;
	}
}
