/*
 * Builds and saves the data behind the security-settings page. getSecureSettings starts from the
 * inherited settings map and turns its SECURE_PERCENTAGE into a score with findScore. It then adds
 * one point for each of five checks that passes: secure remote-control port, global two-factor,
 * disabled default admin, complex-password policy and third-party SSL certificate. Each result is
 * stored as a boolean flag, and the score is converted back with calculatePercentageSecure.
 * saveSecuritySettings runs the inherited save, then applies the secure remote-control toggle
 * through secureRemoteControl and adjusts the score and percentage the same way.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.SecuritySettingsAction;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class DCOnPremiseSecuritySettingsAction extends SecuritySettingsAction{
	@Override
	public ActionForward showSecuritySettings(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		return super.showSecuritySettings(actionmapping, actionform, request, response);
	}

	@Override
	public Map getSecureSettings(final Long customerId) throws Exception {
		final Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		final Map securitySettings = super.getSecureSettings(customerId);
		// A missing percentage counts as 0. Otherwise the (long) cast unboxes a Long, and any
		// other boxed type throws ClassCastException.
		final Object securePercentObj = securitySettings.get("SECURE_PERCENTAGE");
		long securePercent = 0; 
		if(securePercentObj != null) {
			securePercent = (long)securePercentObj;
		}
		// The inherited percentage becomes a score here so the checks below can add whole points
		// before it is turned back into a percentage.
		long secureScore = findScore(isMSP,securePercent);
		//check secure remote Control is enabled or not
		final HashMap rdsPortsDetails = new HashMap();
		// getPortSettings fills the supplied map in place; use_ssl is the only key read from it.
		RDSSettingsHandler.getInstance().getPortSettings(rdsPortsDetails);
			// use_ssl may be stored as any type, so it goes through toString and parseInt; only
			// the value 1 counts as enabled, and a missing key counts as disabled.
			if(rdsPortsDetails.get("use_ssl") != null && Integer.parseInt(rdsPortsDetails.get("use_ssl").toString()) == 1){
				secureScore += 1;
				securitySettings.put("ENABLE_SECURE_WS", true);
			}
			else{
				securitySettings.put("ENABLE_SECURE_WS", false);
			}

		//check two factor authentication  is enabled or not
		if(TwoFactorAction.isTwoFactorEnabledGlobaly()) {
			secureScore += 1;
			securitySettings.put("TWO_FACTOR_ENABLED", true);
		} else {
			securitySettings.put("TWO_FACTOR_ENABLED", false);
		}
		//check whether default admin account disabled or not
		final Long defaultAdminUVHLoginID = DBUtil.getUVHValue("AaaLogin:login_id:0");
		final Boolean defaultAdminDisabled = DMOnPremiseUserUtil.isDefaultAdminDisabled(defaultAdminUVHLoginID);
		if(defaultAdminDisabled) {
			secureScore += 1;
			securitySettings.put("DEFAULT_ADMIN_DISABLED", true);
		} else {
			securitySettings.put("DEFAULT_ADMIN_DISABLED", false);
		}
		//check password complexity has enabled or not
		final JSONObject policyDetails = DMOnPremiseUserUtil.getPasswordPolicyDetails();
		// A null or empty policy object counts as disabled. For a non-empty object without
		// IS_COMPLEX_PASSWORD, org.json's getBoolean throws instead of returning false.
		if(policyDetails == null || policyDetails.length() <= 0 || !policyDetails.getBoolean("IS_COMPLEX_PASSWORD")) {
			securitySettings.put("PWD_POLICY_ENABLED", false);
		} else {
			secureScore += 1;
			securitySettings.put("PWD_POLICY_ENABLED", true);
		}
		//Check whether thirdparty certificate installed or not
		final CertificateUtil certificateUtil = CertificateUtil.getInstance();
		final String serverCertificatePath = certificateUtil.getServerCertificateWebSettingsFilePath(); 
		// When no web-settings certificate path exists, neither THIRD_PARTY_CRT nor
		// certificateDetails is put in the map, so the page must tolerate both keys being absent.
		if(serverCertificatePath!=null){
			final SSLCertificateUtil sslCerticateUtil = SSLCertificateUtil.getInstance();
			if(sslCerticateUtil.isThirdPartySSLInstalled()){
				secureScore += 1;
				securitySettings.put("THIRD_PARTY_CRT", true);
			}
			else{
				securitySettings.put("THIRD_PARTY_CRT", false);
			}
			// Certificate details are attached whether or not the certificate is third-party, but
			// only when the lookup returns something.
			final Map certificateDetails = certificateUtil.getCertificateDetails(serverCertificatePath);
			if(certificateDetails != null) {
				securitySettings.put("certificateDetails", certificateDetails);
			}
		}             
		// The final percentage overwrites the inherited one. Example: with all five checks
		// passing, the score is five points above what findScore returned.
		securePercent = calculatePercentageSecure(isMSP,secureScore);
		securitySettings.put("SECURE_PERCENTAGE", securePercent);
		return securitySettings;
	}

	@Override
	public ActionForward saveSecuritySettings(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		super.saveSecuritySettings(actionmapping, actionform, request, response);
		// changedSettings is a JSON object naming only the settings the user changed;
		// ENABLE_SECURE_WS is acted on here only when that key is present.
		final String changedSettings = request.getParameter("changedSettings");
		final JSONObject requestJSON = new JSONObject(changedSettings);
		JSONObject responseJSON = new JSONObject();
		// When the responseJSONValue attribute is absent, status, percentage and score all stay 0
		// and a fresh JSON object is returned.
		final Object responseJSONObj = request.getAttribute("responseJSONValue");
		final Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		int status = 0;
		long securePercent = 0;
		long securityScore = 0;
		if(responseJSONObj != null) {
			responseJSON = (JSONObject) responseJSONObj;
			// The casts need an Integer under STATUS_CODE and a Long under SECURE_PERCENT, or a
			// ClassCastException is thrown.
			status = (int)responseJSON.get("STATUS_CODE");
			securePercent = (long) responseJSON.get("SECURE_PERCENT"); 
			securityScore = findScore(isMSP,securePercent);
		}
		// enable or disable secure remote control
		if(requestJSON.has("ENABLE_SECURE_WS")) {
			final Long customerId = MSPWebClientUtil.getCustomerID(request);
			final String userName = request.getUserPrincipal().getName();
			// The logged-in user's name is passed so the port save is attributed to them.
			final Properties saveProps = DCOnPremiseSecuritySettingsAction.secureRemoteControl(customerId,userName,Boolean.valueOf(requestJSON.get("ENABLE_SECURE_WS").toString()));
			final int responseType = Integer.parseInt(saveProps.getProperty("responseType"));
			// responseType 3 with a real message is treated as a refused change. The score is left
			// as it was, status becomes 2, and the message gets a link that opens the
			// port-settings dialog with the requested use_ssl value.
			if(responseType == 3 && !saveProps.getProperty("statusMessage").equalsIgnoreCase("No changes to be saved")){
				final int secureValue = requestJSON.getBoolean("ENABLE_SECURE_WS") ? 1 : 0;
				status = 2;
				responseJSON.put("STATUS_MSG", saveProps.getProperty("statusMessage")+saveProps.getProperty("helpMessage")+ " <a href=\"javascript:showURLInDialog('/toolsSettings.do?actionToCall=showToolsSettings&amp;reqFrom=securitySettings&use_ssl=" + secureValue + "','modal=yes,closeOnEscKey=yes,title=Port Settings,width=500,scrollbars=no');\">"+"<img src=\"/images/modify.png\" alt=\"RDS Ports Configuration\"></a>"); 
			}
			else
			{
				// Otherwise the change is taken as applied: one point is added when enabling and
				// removed when disabling.
				if(requestJSON.getBoolean("ENABLE_SECURE_WS")){
					securityScore += 1;
				}
				else{
					securityScore -= 1; 
				}
				// responseType 2 still counts as applied but carries a help message, reported with
				// status 3.
				if(responseType == 2) {
					responseJSON.put("STATUS_MSG", saveProps.getProperty("helpMessage"));
					status = 3;
				}

			}
			// The adjusted score is converted back to a percentage so the page can refresh its
			// meter without reloading.
			securityScore = calculatePercentageSecure(isMSP,securityScore);
			responseJSON.put("STATUS_CODE", status);
			responseJSON.put("SECURE_PERCENT", securityScore);
		}
		writeResponse(response, responseJSON);
		// Null is returned because writeResponse has already written the JSON body.
		return null;
	}

	public static Properties secureRemoteControl(final Long customerId, final String userName,final Boolean secure) throws Exception{
		final Map toolsSettings = new HashMap();
		// The current port settings are loaded first so that the save keeps every other port value
		// and changes only use_ssl (1 for secure, 0 otherwise).
		RDSSettingsHandler.getInstance().getPortSettings(toolsSettings);
		toolsSettings.put("use_ssl", secure ? 1 : 0);
		final Properties saveProps = RDSSettingsHandler.getInstance().saveToolsPortSettings(toolsSettings,customerId,userName);
		return saveProps;
	}
}
