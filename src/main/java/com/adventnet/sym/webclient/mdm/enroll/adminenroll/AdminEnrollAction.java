/*
 * Serves the admin enrollment screens and their AJAX endpoints as a Struts DispatchAction, where
 * each public method taking mapping, form, request and response is an action chosen by the
 * dispatch parameter configured for this mapping. Most actions read the enrollmentTemplate request
 * parameter as an integer and branch on it to pick the per-template handler, message group, tree
 * element and forward name. showAdminEnrollPage routes to showDetails or showGettingStarted using
 * a per-user skip flag that showDetails itself writes, so once a template's details page has been
 * opened, the getting-started page is bypassed on later visits. Bulk user assignment, import
 * status and clearing of import status all key their CSV import state by the operation label that
 * getOperationLabelForTemplate derives from the same template value, so these three calls must
 * receive matching templates. The two ZIP actions build a package on disk, stream it to the
 * response and remove the files in their finally blocks.
 */
package com.adventnet.sym.webclient.mdm.enroll.adminenroll;

import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.certificate.CertificateCacheHandler;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.certificate.CertificateHandler;
import com.me.mdm.core.enrollment.AdminDeviceHandler;
import com.me.mdm.core.enrollment.AdminEnrollmentHandler;
import com.me.mdm.core.enrollment.AndroidAdminEnrollmentHandler;
import com.me.mdm.core.enrollment.AndroidQREnrollmentHandler;
import com.me.mdm.core.enrollment.AndroidZTEnrollmentHandler;
import com.me.mdm.core.enrollment.AppleConfiguratorEnrollmentHandler;
import com.me.mdm.core.enrollment.DeviceForEnrollmentHandler;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.core.enrollment.GSuiteChromeDeviceEnrollmentHandler;
import com.me.mdm.core.enrollment.KNOXAdminEnrollmentHandler;
import com.me.mdm.core.enrollment.MacModernMgmtEnrollmentHandler;
import com.me.mdm.core.enrollment.WindowsAzureADEnrollmentHandler;
import com.me.mdm.core.enrollment.WindowsLaptopEnrollmentHandler;
import com.me.mdm.core.enrollment.WindowsWICDEnrollmentHandler;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.chrome.ChromeManagementHandler;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.enrollment.adminenroll.AndroidNFCAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.AndroidQRAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.AndroidZeroTouchAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.AppleConfigAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.GSuiteChromeAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.KnoxAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.MultipleTemplateAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.UserAssignmentStatusHandler;
import com.me.mdm.server.enrollment.adminenroll.WinAzureADAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.WinLaptopEnrollmentAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.adminenroll.WindowsWICDAssignUserCSVProcessor;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.metracker.MEMDMTrackParamManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.bouncycastle.openssl.PEMWriter;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds no request state of its own apart from the logger, so every value an action needs is read
 * from the request, the factories or the handlers on each call.
 */
public class AdminEnrollAction extends DispatchAction {

    /**
     * Public instance field bound to the shared "MDMLogger" logger; every action logs its caught
     * exceptions here instead of rethrowing them, except showDetails and showAdminEnrollPage,
     * which let exceptions propagate.
     */
    public Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Prepares the details page for one enrollment template: sets the tab attributes, raises an
     * SSL warning layer if the certificate cache reports a problem, then per template marks the
     * user's skip flag, counts a trial click and returns the matching forward. Returns null when
     * enrollmentTemplate is absent, empty or not one of the handled values; a non-numeric value
     * makes Integer.parseInt throw NumberFormatException, which propagates because this method
     * declares its exceptions.
     */
    public ActionForward showDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws SyMException, Exception {

        // The tab attributes depend on whether the running product is the standalone MDM product;
        // the same three attributes are set in showGettingStarted and showAssignUserPage so the
        // surrounding tab bar renders the same way on all three pages.
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Enroll");
            request.setAttribute("selectedTabKey", "dc.mdm.general.enrollment");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=listMdmRequests");
    	} else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
    	}
    
        String templateType = request.getParameter("enrollmentTemplate");
        EvaluatorAPI evaluatorApi=ApiFactoryProvider.getEvaluatorAPI();
        // A null cache means no certificate check result is held yet, so the certificate is
        // verified against the NAT address and the cache is read again; if verification throws,
        // the exception is only logged and certCache stays null, which skips the SSL warning
        // below.
        HashMap certCache= CertificateCacheHandler.getInstance().getAll();
        if (certCache == null) {
            try {
                // NAT_ADDRESS falls back to an empty string when the property is absent, so
                // verifyCertificate is still called rather than given a null.
                String NATAddress = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties().getProperty("NAT_ADDRESS", "");
                SSLCertificateUtil.getInstance().verifyCertificate(NATAddress);
                certCache= CertificateCacheHandler.getInstance().getAll();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, null, ex);
            }
            
        }
        if (certCache != null) {
            // An SSL issue is flagged when any of the three cache flags is present and true;
            // containsKey guards keys that were never stored. Example: a cache holding
            // SSL_HOST_NAME_MISMATCH=false and SSL_CERTIFICATE_EXPIRED=true yields true, and an
            // empty cache yields false.
            boolean isSslIssue = (((certCache.containsKey("SSL_HOST_NAME_MISMATCH") && (Boolean) certCache.get("SSL_HOST_NAME_MISMATCH")) ||
                    (certCache.containsKey("CERT_CHAIN_NOT_VERIFIED") && (Boolean) certCache.get("CERT_CHAIN_NOT_VERIFIED"))) ||
                    (certCache.containsKey("SSL_CERTIFICATE_EXPIRED") && (Boolean) certCache.get("SSL_CERTIFICATE_EXPIRED")));
            if (isSslIssue) {
                MessageProvider msgPro = MessageProvider.getInstance();
                Long customerID = MSPWebClientUtil.getCustomerID(request);
                // The admin enrollment layer message group is loaded only when an issue was found,
                // and is exposed to the page as messageProperties; templates below may overwrite
                // this attribute with their own group.
                Properties msgProperty = msgPro.getPropertiesList("MDM_ADMIN_ENROLLMENT_LAYER_MSG", null, customerID, request);

                request.setAttribute("messageProperties", msgProperty);
            }
        }
        // The incoming show parameter is passed through to the page unchanged, null included.
        request.setAttribute("show",request.getParameter("show"));
        Long customerID = MSPWebClientUtil.getCustomerID(request);

        if (templateType != null && !templateType.isEmpty()) {
            // Each case below sets selectedTreeElem so the enrollment tree highlights the chosen
            // template, and returns its own forward name as resolved by the Struts mapping.
            int templateTypeInt = Integer.parseInt(templateType);
            switch (templateTypeInt) {
                case 20:
                    request.setAttribute("selectedTreeElem", "AdminEnrollment");
                    // Storing "true" under this user parameter is what showAdminEnrollPage later
                    // reads to bypass the getting-started page for this template.
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipAdminEnrollGettingStarted", "true"); //No I18N
                    // The evaluator API may be null, so every trial click count in this class is
                    // guarded by a null check before it is incremented.
                    if(evaluatorApi != null) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Android_Admin_Enrollment_Page");
                    }
                    return mapping.findForward("showAndroidAdminEnrollDetails");
                case 10:
                    request.setAttribute("selectedTreeElem", "depEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipDEPGettingStarted", "true");
                    return mapping.findForward("showDEPDetails");
                case 11:
                    request.setAttribute("selectedTreeElem", "enrollAppleConfig");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipAppleConfigGettingStarted", "true");
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Apple_Configurator_Page");
                    } 
                    // Unlike the simple cases, this branch checks prerequisites before showing
                    // details; note the skip flag above is already written even when the user is
                    // sent to the getting-started page.
                    Boolean isAPNsConfigured = MDMEnrollmentUtil.getInstance().isAPNsConfigured();
                    // Reads the two SSL flags from stored SyM parameters rather than from the
                    // certificate cache used earlier, and ignores the expiry flag;
                    // Boolean.valueOf(String) yields true only for "true" in any case, so a
                    // missing parameter counts as no issue.
                    boolean isSslIssue = Boolean.valueOf(SyMUtil.getSyMParameter("SSL_HOST_NAME_MISMATCH")) || Boolean.valueOf(SyMUtil.getSyMParameter("CERT_CHAIN_NOT_VERIFIED"));
                    MessageProvider msgPro = MessageProvider.getInstance();
                    Properties msgProperty = msgPro.getPropertiesList("MDM_ADMIN_ENROLLMENT_LAYER_MSG", null, customerID, request);

                    // Falls back to getting started when any layer message exists, when there is
                    // an SSL issue, when APNs is not configured, or when the APNs expiry pending
                    // days are zero or fewer. Example: APNs configured, no messages, no SSL flags
                    // and 0 pending days still leads to getting started; 30 pending days leads to
                    // details.
                    if (!msgProperty.isEmpty() || isSslIssue || !isAPNsConfigured || (isAPNsConfigured && MDMUtil.getInstance().getAPNSExpiryPendingDays() <= 0)) //No i18n
                    {
                        request.setAttribute("messageProperties", msgProperty);
                        return mapping.findForward("showAppleConfigEnrollGettingStarted");
                    }
                    // The attribute is true only when the server settings report certificate type
                    // 2; any other type gives false.
                    request.setAttribute("isSSLCertificateUploaded", ApiFactoryProvider.getServerSettingsAPI().getCertificateType() == 2);
                    // A missing APPLE_CONFIG_2_CONFIGURED parameter gives false through
                    // Boolean.valueOf.
                    request.setAttribute("isAppleConfig2Configured", Boolean.valueOf(SyMUtil.getSyMParameter("APPLE_CONFIG_2_CONFIGURED")));//No i18n
                     return mapping.findForward("showAppleConfigEnrollDetails");
                case 21: {
                    request.setAttribute("selectedTreeElem", "KnoxEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipKnoxGettingStarted", "true");
                    if(evaluatorApi != null) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module","KNOX_Enrollment_Page");
                    }
                    return mapping.findForward("showKnoxEnrollDetails");
                }
                case 12: {
                    request.setAttribute("selectedTreeElem", "macEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipMacEnrollGettingStarted", "true");
                    // Mirrors the Apple Configurator branch with its own variables: skip flag
                    // first, then the same message, SSL and APNs checks decide between the
                    // getting-started and details forwards.
                    Boolean isMACAPNsConfigured = MDMEnrollmentUtil.getInstance().isAPNsConfigured();
                    boolean isMACSslIssue = Boolean.valueOf(SyMUtil.getSyMParameter("SSL_HOST_NAME_MISMATCH")) || Boolean.valueOf(SyMUtil.getSyMParameter("CERT_CHAIN_NOT_VERIFIED"));
                    MessageProvider msgProti = MessageProvider.getInstance();
                    Properties msgPropert = msgProti.getPropertiesList("MDM_ADMIN_ENROLLMENT_LAYER_MSG", null, customerID, request);
                    if (!msgPropert.isEmpty() || isMACSslIssue || !isMACAPNsConfigured || (isMACAPNsConfigured && MDMUtil.getInstance().getAPNSExpiryPendingDays() <= 0)) //No i18n
                    {
                        request.setAttribute("messageProperties", msgPropert);
                        return mapping.findForward("showMacEnrollGettingStarted");
                    }
                    request.setAttribute("isSSLCertificateUploaded", ApiFactoryProvider.getServerSettingsAPI().getCertificateType() == 2);
                    return mapping.findForward("showMacEnrollDetails");
                }
                case 30: {
                    MessageProvider msgProty = MessageProvider.getInstance();
                    // This template uses its own WICD message group in place of the admin layer
                    // group, and the redownload flag is computed by the WICD handler from exactly
                    // those properties.
                    Properties msgPropty = msgProty.getPropertiesList("MDM_WICD_MSG", null, customerID, request);
                    request.setAttribute("messageProperties", msgPropty);
                    Boolean redownloadMessage =new WindowsWICDEnrollmentHandler().checkRedownloadMessageForWindowsWICD(msgPropty);
                    request.setAttribute("redownloadMessage", redownloadMessage);
                    request.setAttribute("selectedTreeElem", "WICDEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipWICDEnrollGettingStarted", "true");
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Windows_WICD_Enrollment_Page");
                    }
                    return mapping.findForward("showWindowsWICDEnrollDetails");
                }
                case 31: {
                    MessageProvider msgProty = MessageProvider.getInstance();
                    Properties msgPropty = msgProty.getPropertiesList("MDM_LAPTOP_ENROLL_MSG", null, customerID, request);
                    request.setAttribute("messageProperties", msgPropty);
                    // Same pattern as the previous template, with the laptop message group and the
                    // laptop handler deciding the redownload flag.
                    Boolean redownloadMessage =new WindowsLaptopEnrollmentHandler().checkRedownloadMessageForWindowsLaptop(msgPropty);
                    request.setAttribute("redownloadMessage", redownloadMessage);
                    request.setAttribute("selectedTreeElem", "LaptopEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipLaptopEnrollGettingStarted", "true");
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Windows_LAPTOP_Enrollment_Page");
                    }
                    return mapping.findForward("showWindowsLaptopEnrollDetails");
                }
                case 32: {
                    MessageProvider msgProty = MessageProvider.getInstance();
                    Properties msgPropty = msgProty.getPropertiesList("MDM_AZURE_AD_ENROLL_MSG", null, customerID, request);
                    request.setAttribute("messageProperties", msgPropty);
                    request.setAttribute("selectedTreeElem", "AzureADEnrollment");
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipAzureADEnrollGettingStarted", "true");
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Windows_AzureAD_Enrollment_Page");
                    }
                    // The Azure AD integration details for this customer are handed to the page as
                    // a JSON object.
                    JSONObject azureADProps = new WindowsAzureADEnrollmentHandler().getAzureADEnrollmentDetails(customerID);
                    request.setAttribute("azureADIntegrationDetails", azureADProps);
                    
                    return mapping.findForward("showWindowsAzureADEnrollDetails");
                }
                case 22: {
                    request.setAttribute("selectedTreeElem", "QREnrollment");
                    // Without a NAT configuration the getting-started page is shown and, unlike
                    // most cases, the skip flag is not written, because that update only happens
                    // after this check passes.
                    if(!(MDMEnrollmentUtil.getInstance().isNATConfigured()))
                    {
                        MessageProvider msgPro1 = MessageProvider.getInstance();
                        Properties msgProperty1 = msgPro1.getPropertiesList("MDM_ADMIN_ENROLLMENT_LAYER_MSG", null, customerID, request);
                        request.setAttribute("messageProperties", msgProperty1);
                        return mapping.findForward("showQREnrollGettingStarted");
                    }
                    Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    MDMUtil.updateUserParameter(userID, "skipQRGettingStarted", "true");
					// User and customer IDs are exposed to the page and are also the inputs for
					// the QR image URL below.
					request.setAttribute("userId", userID);
                    request.setAttribute("customerId", customerID);
					if(evaluatorApi!=null){
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Android_QR_Enrollment_Page");
                    }
                    // The QR image URL is resolved per user and customer by the QR enrollment
                    // handler.
                    String imgPath = new AndroidQREnrollmentHandler().getQrImageUrl(userID,customerID);
            		request.setAttribute("imgPath", imgPath);
                    return mapping.findForward("showQREnrollDetails");
                }
                case 40: {
                    request.setAttribute("selectedTreeElem", "ChromeEnrollment");
                    // If the Google chrome management service is not configured for this customer,
                    // control is handed to showGettingStarted, which resets the tab attributes and
                    // returns the Chrome getting-started forward; this template has no skip flag.
                    if(!(GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerID, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT))) {
                        return showGettingStarted(mapping, form, request, response);
                    }
					if(evaluatorApi != null) {
						evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module","Chrome_Enrollment_Page");
					}
                    return mapping.findForward("showChromeEnrollDetails");
                }
                case 23:{
                    request.setAttribute("selectedTreeElem", "ZeroTouchEnrollment");
                    // Zero touch follows the simple pattern: mark the skip flag, count the trial
                    // click, forward to details.
                    MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipZeroTouchGettingStarted", "true");
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "ZT_Enrollment_Page");
                    }
                    return mapping.findForward("showZeroTouchEnrollDetails");
                } 
                default:
                    break;
            }
        }
        // Returning null tells Struts that no forward is to be followed, so the response stays as
        // whatever was written to it, which here is nothing.
        return null;
    }
    /**
     * JSON endpoint for the selected template's page data: device counts from the template's
     * handler plus template-specific fields. Any exception, including a non-numeric template or a
     * missing required key, is logged and nothing is written; a missing or unhandled template
     * writes an empty JSON object.
     */
    public ActionForward getPageDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try{
            String templateType = request.getParameter("enrollmentTemplate");
            JSONObject json = new JSONObject();
            Long customerID = MSPWebClientUtil.getCustomerID(request);

            if (templateType != null && !templateType.isEmpty()) {
                int templateTypeInt = Integer.parseInt(templateType);

                switch (templateTypeInt) {
                    case 20: {

                        AndroidAdminEnrollmentHandler adminEnrollmentHandler = new AndroidAdminEnrollmentHandler();
                        AdminDeviceHandler adminDeviceHandler = new AdminDeviceHandler();
                        // getString on SERVER_IP or SERVER_PORT throws if the key is absent, which
                        // aborts the whole response through the catch below.
                        JSONObject serverProps = MDMUtil.getInstance().getServerProps();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        // The admin app count and the admin device model are looked up by the
                        // current login ID, while the other counts are per customer.
                        json.put("adminAppCount", adminDeviceHandler.getAdminDeviceCount(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID)); //No I18N
                        json.put("adminAgentURL", adminDeviceHandler.getAdminAgentURL());//No I18N
                        json.put("adminDeviceModelName", adminDeviceHandler.getAdminDeviceModel(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));//No I18N
                        json.put("serverName", serverProps.getString("SERVER_IP"));//No I18N
                        json.put("serverPort", serverProps.getString("SERVER_PORT"));//No I18N
                        break;
                    }
                    case 11:
                    {
                        AppleConfiguratorEnrollmentHandler adminEnrollmentHandler = new AppleConfiguratorEnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));
                        // optString yields an empty string when the returned JSON lacks either
                        // URL, so the page receives empty values instead of an error.
                        JSONObject downloadURL = adminEnrollmentHandler.getProfileDownloadURL(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(),customerID);
                        json.put("enrollmentUrl", downloadURL.optString("enrollmentUrl"));
                        json.put("serviceConfigUrl", downloadURL.optString("serviceConfigUrl"));
                        break;
                    }
                    case 21: {

                        KNOXAdminEnrollmentHandler adminEnrollmentHandler = new KNOXAdminEnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID)); //No I18N
                        // The agent download URL is obtained from the MDM util API with the fixed
                        // arguments 2 and 7, and the Knox profile is generated per user and
                        // customer.
                        json.put("knoxAPKUrl", MDMApiFactoryProvider.getMDMUtilAPI().getAgentDownloadUrl(2, 7));//No I18N
                        json.put("knoxJSONFile", adminEnrollmentHandler.getKnoxMobileEnrollmentProfile(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), customerID));//No i18N
                        break;
                    }
                    case 12: {

                        MacModernMgmtEnrollmentHandler adminEnrollmentHandler = new MacModernMgmtEnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));
                        // The template details must contain MDM_URL, because getString throws
                        // without it; USERNAME and PASSWORD fall back to "--" when absent.
                        JSONObject jsonObject = EnrollmentTemplateHandler.getModenMacMgmtEnrollmentTemplateDetailsForCustomer(customerID);
                        // The enrollment URL is the server base URL followed directly by MDM_URL
                        // with no separator added, so MDM_URL must carry its own leading path
                        // separator if one is needed.
                        json.put("mdmenrollurl", MDMEnrollmentUtil.getInstance().getServerBaseURL() + jsonObject.getString("MDM_URL"));//No I18N
                        json.put("username", jsonObject.optString("USERNAME", "--"));//No i18N
                        json.put("enrollpassword", jsonObject.optString("PASSWORD", "--"));//No i18N
                        break;
                    }
                    case 30: {
                        WindowsWICDEnrollmentHandler adminEnrollmentHandler = new WindowsWICDEnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));//No I18N
                        Properties contactInfoProps = DMUserHandler.getContactInfoProp(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                        // The technician mail is added only when EMAIL_ID exists and is not blank
                        // after trimming; a whitespace-only address is left out of the JSON
                        // entirely.
                        if (contactInfoProps.containsKey("EMAIL_ID") && !((String) contactInfoProps.get("EMAIL_ID")).trim().isEmpty()) {
                            json.put("technicianMailId", contactInfoProps.get("EMAIL_ID"));//No I18N
                        }                   
                        break;
                    }
                    case 31: {
                        WindowsLaptopEnrollmentHandler adminEnrollmentHandler = new WindowsLaptopEnrollmentHandler();                       
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));//No I18N
                        // NAT counts as configured whenever the NAT configuration property set is
                        // non-empty, whatever its values.
                        boolean isNATConfigured = !ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties().isEmpty();
                        json.put("isNATConfigured", isNATConfigured);
                        String isServiceRestarted=SyMUtil.getSyMParameter("SERVICE_RESTARTED");
                        Boolean isServiceRestartRequired=false;
                        // A restart is reported as required only when SERVICE_RESTARTED equals
                        // "false" ignoring case. Example: "FALSE" gives true, while null, an empty
                        // string, "true" or any other text gives false.
                        if(!MDMStringUtils.isEmpty(isServiceRestarted) && isServiceRestarted.equalsIgnoreCase(Boolean.FALSE.toString())){
                            isServiceRestartRequired=true;
                        }
                        json.put("isServiceRestartRequired", isServiceRestartRequired);
                        Properties contactInfoProps = DMUserHandler.getContactInfoProp(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                        if (contactInfoProps.containsKey("EMAIL_ID") && !((String) contactInfoProps.get("EMAIL_ID")).trim().isEmpty()) {
                            json.put("technicianMailId", contactInfoProps.get("EMAIL_ID"));//No I18N
                        }                     
                        break;
                    }
                    case 32: {
                        WindowsAzureADEnrollmentHandler adminEnrollmentHandler = new WindowsAzureADEnrollmentHandler();                       
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));//No I18N
                        // The Azure AD integration details are nested as a JSON object under their
                        // own key, matching what showDetails puts in the request for the same
                        // template.
                        JSONObject azureADProps = adminEnrollmentHandler.getAzureADEnrollmentDetails(customerID);
                        json.put("azureADIntegrationDetails", azureADProps);
                        
                        break;
                    }
                    case 22: {

                        AndroidQREnrollmentHandler handler = new AndroidQREnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", handler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", handler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", handler.getUnEnrolledDeviceCount(customerID));//No I18N
                        // Besides the counts, the user and customer IDs are set as request
                        // attributes, just as the QR branch of showDetails does.
                        request.setAttribute("userId", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                        request.setAttribute("customerId", customerID);
                        break;
                    }
                    case 40: {
                        GSuiteChromeDeviceEnrollmentHandler chomeEnrollmentHandler = new GSuiteChromeDeviceEnrollmentHandler();
                        // The Chrome counts are concatenated with an empty string, so this
                        // template returns them as JSON strings while the other templates return
                        // them as numbers.
                        json.put("adminEnrolledDeviceCount", ""+chomeEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", ""+chomeEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", ""+chomeEnrollmentHandler.getUnEnrolledDeviceCount(customerID));//No I18N
                        break;
                    }
                    case 23: {

                        AndroidZTEnrollmentHandler adminEnrollmentHandler = new AndroidZTEnrollmentHandler();
                        json.put("adminEnrolledDeviceCount", adminEnrollmentHandler.getAdminEnrolledDeviceCount(customerID));
                        json.put("unAssignedDeviceCount", adminEnrollmentHandler.getUnassignedDeviceCount(customerID));
                        json.put("unEnrolledDeviceCount", adminEnrollmentHandler.getUnEnrolledDeviceCount(customerID));//No I18N
                        // The zero touch profile is generated per user and customer and returned
                        // in the JSON for the page to offer.
                        json.put("ztJSONFile", adminEnrollmentHandler.getZTEnrollmentProfile(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), customerID));//No I18N
                        break;
                    }
                    default:
                        break;
                }
            }

            // The JSON content type is set before the body is written; both calls are skipped if
            // any step above throws.
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().write(json.toString());
        } catch(Exception ex){
            logger.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Chooses the getting-started forward for a template and its message group, counting trial
     * clicks where applicable; unlike showDetails it never writes a skip flag. Returns null only
     * when enrollmentTemplate is absent or empty; a non-numeric value throws NumberFormatException
     * out of this method.
     */
    public ActionForward showGettingStarted(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Enroll");
            request.setAttribute("selectedTabKey", "dc.mdm.general.enrollment");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=listMdmRequests");
    	} else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
    	}
        String templateType = request.getParameter("enrollmentTemplate");
        MessageProvider msgPro = MessageProvider.getInstance();
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        EvaluatorAPI evaluatorApi=ApiFactoryProvider.getEvaluatorAPI();
        // The admin enrollment layer group is the default message set; the Windows, Azure AD and
        // Chrome cases replace it with their own groups before the shared assignment after the
        // switch.
        Properties msgProperty = msgPro.getPropertiesList("MDM_ADMIN_ENROLLMENT_LAYER_MSG", null, customerID, request);
        String forwardToPage = null;
        if (templateType != null && !templateType.isEmpty()) {
            int templateTypeInt = Integer.parseInt(templateType);

            switch (templateTypeInt) {
                case 20:
                    request.setAttribute("selectedTreeElem", "AdminEnrollment");
                    if(evaluatorApi != null ) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Android_Admin_Enrollment_Page");
                    }
                    forwardToPage = "showAndroidAdminEnrollGettingStarted";
                    break;
                case 10:
                    request.setAttribute("selectedTreeElem", "depEnrollment");
                    forwardToPage = "showDEPGettingStarted";
                    break;
                case 11:
                    request.setAttribute("selectedTreeElem", "enrollAppleConfig");
                    if(evaluatorApi != null ){
                    //Hits for Apple Configurator Page 
                     evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Apple_Configurator_Page");
                    }
                    forwardToPage = "showAppleConfigEnrollGettingStarted";
                    break;
                case 12:
                    request.setAttribute("selectedTreeElem", "macEnrollment");//No i18N
                    forwardToPage = "showMacEnrollGettingStarted";//No i18N
                    break;    
                case 21: {
                    request.setAttribute("selectedTreeElem", "KnoxEnrollment");
                    if(evaluatorApi != null ){
                    // Hits for KNOX Enrollment Page
                     evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "KNOX_Enrollment_Page");
                    }
                    forwardToPage = "showKnoxEnrollGettingStarted";
                    break;
                }
                case 30: {      
                    request.setAttribute("selectedTreeElem", "WICDEnrollment");
                    msgProperty = msgPro.getPropertiesList("MDM_WICD_MSG", null, customerID, request);
                    if(evaluatorApi!=null){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Windows_WICD_Enrollment_Page");
                    }
                    try
                    {
                        // The source parameter records which link led here; only newFeatureMessage
                        // and addEnrollmentPage update a per-customer counter, and any other value
                        // or a missing parameter changes nothing.
                        String sourcePage = request.getParameter("source"); 
                        
                        if (sourcePage != null) {
                            if (sourcePage.equalsIgnoreCase("newFeatureMessage")) {
                                // The counter is read, incremented and stored back as text.
                                // Example: a stored "4" becomes "5", and an absent value starts
                                // from 0 and becomes "1"; a non-numeric stored value makes
                                // Integer.valueOf throw, which the catch below logs before the
                                // page is still shown.
                                String clickCt = CustomerParamsHandler.getInstance().getParameterValue("Win10_Laptop_Support_Link_To_ICDEnroll_Count", customerID);
                                int clickCount = 0;
                                if (clickCt != null) {
                                    clickCount = Integer.valueOf(clickCt);
                                }
                                clickCount++;
                                CustomerParamsHandler.getInstance().addOrUpdateParameter("Win10_Laptop_Support_Link_To_ICDEnroll_Count", String.valueOf(clickCount), customerID);
                                }
                            else if (sourcePage.equalsIgnoreCase("addEnrollmentPage")) {
                                String clickCt = CustomerParamsHandler.getInstance().getParameterValue("Win10_CorporateDevice_To_ICDEnroll_Count", customerID);
                                int clickCount = 0;
                                if (clickCt != null) {
                                    clickCount = Integer.valueOf(clickCt);
                                }
                                clickCount++;
                                CustomerParamsHandler.getInstance().addOrUpdateParameter("Win10_CorporateDevice_To_ICDEnroll_Count", String.valueOf(clickCount), customerID);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        logger.log(Level.SEVERE, "exception while updating METrack params for Windows click count in AdminEnrollAction", ex);
                    }
                    // The redownload flag is computed from the WICD message group loaded for this
                    // case, not from the default layer group.
                    Boolean redownloadMessage =new WindowsWICDEnrollmentHandler().checkRedownloadMessageForWindowsWICD(msgProperty);
                    request.setAttribute("redownloadMessage", redownloadMessage);
                    forwardToPage = "showWindowsWICDEnrollGettingStarted";
                    break;
                }
                case 31: {
                    request.setAttribute("selectedTreeElem", "LaptopEnrollment");
                    forwardToPage = "showWindowsLaptopEnrollGettingStarted";
                    // The laptop message group replaces the default before the redownload flag is
                    // derived from it.
                    msgProperty = msgPro.getPropertiesList("MDM_LAPTOP_ENROLL_MSG", null, customerID, request);
                    Boolean redownloadMessage =new WindowsLaptopEnrollmentHandler().checkRedownloadMessageForWindowsLaptop(msgProperty);
                    request.setAttribute("redownloadMessage", redownloadMessage);
                    break;
                }
                case 32: {
                    msgProperty = msgPro.getPropertiesList("MDM_AZURE_AD_ENROLL_MSG", null, customerID, request);
                    request.setAttribute("selectedTreeElem", "AzureADEnrollment");
                    forwardToPage = "showWindowsAzureADEnrollGettingStarted";
                    break;
                }
                case 22: {
                    request.setAttribute("selectedTreeElem", "QREnrollment");
                    if(evaluatorApi!=null){
                    //Hits for Android QR code page
                     evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Android_QR_Enrollment_Page");
                    }
                    forwardToPage = "showQREnrollGettingStarted";
                    break;
                }
                case 40: {
                	// Chrome shows the location setting message group instead of the enrollment
                	// layer group.
                	msgProperty = msgPro.getPropertiesList("MDM_LOCATION_SETTING", null, customerID, request);
                    request.setAttribute("selectedTreeElem", "ChromeEnrollment");
                    if(evaluatorApi != null) {
                    	evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "Chrome_Enrollment_Page");
                    }
                    try {
                        // If the configuration lookup throws, isAfwConfigured is set to false so
                        // the page always receives the attribute.
                        Boolean isChromeConfigured = GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerID, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT);
                        request.setAttribute("isAfwConfigured", isChromeConfigured);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception in getting afw configurations :{0}", e);
						request.setAttribute("isAfwConfigured", false);
					}
                    forwardToPage = "showChromeGettingStarted";
                    break;
                }  
                case 23: {
                    request.setAttribute("selectedTreeElem", "ZeroTouchEnrollment");
                    if(evaluatorApi != null ){
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "ZT_Enrollment_Page");
                    }
                    forwardToPage = "showZeroTouchEnrollGettingStarted";
                    break;
                }                  
                default:
                    break;
            }
            // Set after the switch so a case's overriding message group is the one the page sees.
            request.setAttribute("messageProperties", msgProperty);
            return mapping.findForward(forwardToPage);
        }
        return null;
    }

    /**
     * Removes the admin device named by the UDID in the JSON request body, writes an event log
     * entry and replies "success". Any failure, such as an unparsable body or a missing UDID, is
     * logged and nothing is written to the response.
     */
    public ActionForward removeAdminDevice(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            JSONParser parser = new JSONParser();
            // The body is parsed with json-simple and its text re-parsed into an org.json object
            // so getString can be used; a body that is not a JSON object fails the cast and lands
            // in the catch.
            JSONObject adminAppDetails = new JSONObject(((org.json.simple.JSONObject) parser.parse(SYMClientUtil.getInstance().getProperEncodedReader(request, null))).toJSONString());
            // The model name is read before the removal call and is then used in the event
            // remarks.
            String modelName = new AdminDeviceHandler().getAdminDeviceModelName(adminAppDetails.getString("UDID"));
            new AdminDeviceHandler().removeAdminDevice(adminAppDetails.getString("UDID"));
            // The remarks argument joins the model name and the current user with "@@@". Example:
            // model M and user U give "M@@@U".
            Object remarksArgs = modelName + "@@@" + DMUserHandler.getDCUser(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            String i18n = "dc.mdm.adminagent.host_removed_msg"; //NO I18N
            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            // Event 121 is logged with the message key above and the same user name, scoped to the
            // request's customer.
            MDMEventLogHandler.getInstance().MDMEventLogEntry(121, null, userName, i18n, remarksArgs, customerID);

            response.getWriter().write("success");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleteAdminApp :{0}", ex);
        }
        return null;
    }
    /**
     * Removes the devices listed in the raw deviceIDs parameter through the admin enrollment
     * handler and writes "success" only when the handler reports true; a false result or any
     * exception leaves the response empty.
     */
    public ActionForward removeDevice(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        try {
            String sDeviceIDs = request.getParameter("deviceIDs");
            // The customer ID is unboxed into a primitive long, so a null ID throws
            // NullPointerException here, which the catch below logs as a warning.
            long customerId = MSPWebClientUtil.getCustomerID(request);
            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            Boolean successfullyRemoved=AdminEnrollmentHandler.removeDevice(sDeviceIDs, userName, customerId);
            if(successfullyRemoved) {
                response.getWriter().write("success");
            }
        } catch(Exception exp) {
            logger.log(Level.WARNING,"Exception while removing device...",exp);
        }      
        return null;
    }
    /**
     * Fills the request for the single-device assign user page: tab attributes, optional
     * associated user details, APNs status, message group, group and domain lists, and
     * template-related flags. A missing enrollmentTemplate returns null; a non-numeric template or
     * tokenID is caught, logged and also returns null.
     */
    public ActionForward showAssignUserPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {

            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Enroll");
                request.setAttribute("selectedTabKey", "dc.mdm.general.enrollment");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=listMdmRequests");
        	} else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        	}
            String templateType = request.getParameter("enrollmentTemplate");
            if (templateType == null) {
                return null;
            }
            // For template 32 the device identifiers from the request parameters are bundled into
            // JSON to look up the user already associated with that device; absent parameters are
            // put as null values.
            if (Integer.parseInt(templateType) == 32){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SerialNumber", request.getParameter("slno"));
                jsonObject.put("IMEI", request.getParameter("imei"));
                jsonObject.put("UDID", request.getParameter("udid"));
                jsonObject.put("EASID", request.getParameter("easID"));
                request.setAttribute("userDetails", new DeviceForEnrollmentHandler().getDeviceForEnrollmentAssociatedUserDetails(jsonObject));
            }
            // The platform for the template drives both the APNs attribute and the default group
            // lookup below.
            int platformType = new EnrollmentTemplateHandler().getPlatformForTemplate(Integer.parseInt(templateType));
            if(platformType == 1)
            {
                // The APNs status is passed as the text "true" or "false" only for platform 1;
                // every other platform receives "--".
                request.setAttribute("isAPNsConfigured", String.valueOf(MDMEnrollmentUtil.getInstance().isAPNsConfigured()));
            }
            else
            {
                request.setAttribute("isAPNsConfigured", "--");
            }
            Long tokenID = null;
            if(request.getParameter("tokenID") != null){
               // Long.valueOf throws NumberFormatException on a non-numeric tokenID, ending the
               // action through the catch.
               tokenID = Long.valueOf(request.getParameter("tokenID")); 
            }
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            Properties msgProperty = msgPro.getPropertiesList("MDM_ENROLLMENT_ASSIGN_PAGE", null, customerID, request);
            request.setAttribute("messageProperties", msgProperty);
            List mdmGroupList = MDMGroupHandler.getMDMNonUserGroupsWithEncodedGroupName();
            // The default self-enroll group is looked up for the customer, the template's platform
            // and the fixed value 1.
            Long defaultMDMGroupId = MDMGroupHandler.getInstance().getDefaultMDMSelfEnrollGroupId(customerID,platformType,1);
            List domainList = DMDomainDataHandler.getInstance().getAllDMManagedProps(customerID);
            // The domain list is converted to a TreeMap by the enrollment util so the page
            // receives it in map form under DOMAINNAME.
            TreeMap domainListMap=MDMEnrollmentUtil.getInstance().getDomainListAsTreeMap(domainList); 
            request.setAttribute("mdmGroupList", mdmGroupList);
            request.setAttribute("defaultMDMGroupId", defaultMDMGroupId);
            request.setAttribute("DOMAINNAME", domainListMap);
            request.setAttribute("customerID", customerID);            
            request.setAttribute("PlatformType", platformType);
            request.setAttribute("EnrollmentTemplate", templateType);
            if(request.getParameter("enrollmentPage") != null){
            // Boolean.parseBoolean gives true only for "true" in any case; any other value, like a
            // missing parameter, results in false.
            request.setAttribute("enrollmentPage", Boolean.parseBoolean(request.getParameter("enrollmentPage")));
            }else{
            request.setAttribute("enrollmentPage", false);
            }
            // The token is kept only for template text "10"; the comparison is on the raw string,
            // so "010", though it parses to 10, gives -1.
            if(tokenID != null && templateType.equalsIgnoreCase("10")){
            request.setAttribute("tokenID", tokenID);
            }
            else{
            request.setAttribute("tokenID", -1);
            }
            return mapping.findForward("showAssignUserPage");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in showAssignUserPage :{0}", ex);
            return null;
        }
    }

    /**
     * Assigns a user to one device from a JSON body, bumps a usage counter and replies with
     * EnrollStatus Success. Missing EnrollmentTemplate or enrollmentPage keys throw before
     * assignment; any exception is logged and no response body is written.
     */
    public ActionForward assignUser(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject userDetails = new JSONObject(((org.json.simple.JSONObject) parser.parse(SYMClientUtil.getInstance().getProperEncodedReader(request, null))).toJSONString());
            // These four fields are decoded in place before use, so the handler receives the
            // decoded values rather than the encoded text the client sent.
            JSONUtil.getInstance().decodeKeyInJSON(userDetails, "EmailAddr");
            JSONUtil.getInstance().decodeKeyInJSON(userDetails, "UserName");
            JSONUtil.getInstance().decodeKeyInJSON(userDetails, "DeviceName");
            JSONUtil.getInstance().decodeKeyInJSON(userDetails, "PHONE_NUMBER");
            Integer templateType = userDetails.getInt("EnrollmentTemplate");
			int platformType = new EnrollmentTemplateHandler().getPlatformForTemplate(templateType);

            List<JSONObject> list=new ArrayList();
            list.add(userDetails);
            // getBoolean throws when enrollmentPage is absent, so the flag is required; it chooses
            // which usage counter records this assignment.
            if(userDetails.getBoolean("enrollmentPage")){
               MEMDMTrackParamManager.getInstance().incrementTrackValue(MSPWebClientUtil.getCustomerID(request), "AssignUserModule", "enrollmentPageAssignUserCount");
            }else{
               MEMDMTrackParamManager.getInstance().incrementTrackValue(MSPWebClientUtil.getCustomerID(request), "AssignUserModule", "individualAdminEnrollmentPageAssignUserCount");
            }
            // The single-entry list lets the single-device path reuse the same list-based
            // assignment as other callers, with the current user ID, the template, the
            // "primary_key" label and the derived platform.
            AdminEnrollmentHandler.assignUser(list, ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), templateType, "primary_key", platformType);
            JSONObject json = new JSONObject();
            json.put("EnrollStatus", "Success");
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().print(json);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in assignUser :{0}", ex);
        }
         return null;
    }

    /**
     * Shows the bulk assign page with the same assign-page message group used by
     * showAssignUserPage; an exception is logged and returns null.
     */
    public ActionForward showBulkAssignUserPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            Properties msgProperty = msgPro.getPropertiesList("MDM_ENROLLMENT_ASSIGN_PAGE", null, customerID, request);
            request.setAttribute("messageProperties", msgProperty);
            return mapping.findForward("showBulkAssignUserPage");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in showBulkAssignUserPage :{0}", ex);
            return null;
        }
    }
    /**
     * Triggers a Chrome device sync for the customer and writes the resulting JSON. The finally
     * block writes in both outcomes: on success the handler's result, on failure the fresh object
     * with Status set to Failure, since the return in the catch still runs finally first.
     */
    public ActionForward syncChromeDevices(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        JSONObject resultJSON = new JSONObject();
        try {
            resultJSON = ChromeManagementHandler.syncChromeDevices(customerID);            

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in executing task for syncing chrome devices", ex);
            resultJSON.put("Status", "Failure");
            return null;
        }
        finally {
            response.getWriter().write(resultJSON.toString());
            response.getWriter().flush();
            // The writer is closed after the write, so nothing further can be added to this
            // response.
            response.getWriter().close();
        }
        return null;
    }

    /**
     * Accepts an uploaded CSV under the CSV_FILE form field, rejects it unless it is UTF-8 without
     * a byte order mark, and hands it to the assignment status handler under the template's
     * operation label; the handler's JSON result is written back. Exceptions are logged with no
     * response body.
     */
    public ActionForward bulkAssignUsers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            logger.log(Level.INFO, "In bulkAssignUsers");
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CSV_FILE");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            InputStream inputStream = csvFile.getInputStream();
            // The encoding checks each read from their own getInputStream call, while the stream
            // obtained just above is the one passed to CSV processing.
            boolean bomPresent = MDMEnrollmentRequestHandler.getInstance().isBOMPresent(csvFile.getInputStream());
            boolean isUTFencoding = MDMEnrollmentRequestHandler.getInstance().isUTFencoding(csvFile.getInputStream());
            // Only UTF-8 without a BOM passes. Example: non-UTF-8 is rejected, UTF-8 with a BOM is
            // rejected, and UTF-8 without a BOM continues to processing.
            if (!isUTFencoding || (isUTFencoding && bomPresent)) {
                org.json.simple.JSONObject errorjson = new org.json.simple.JSONObject();
                errorjson.put("encode_error", "not utf-8 encoded"); //No I18N
                errorjson.put("mdmurl", ProductUrlLoader.getInstance().getValue("mdmUrl"));
                // The encoding error JSON carries the product's mdmUrl value and is written
                // without the JSON content type that the success path sets.
                response.getWriter().write(errorjson.toString());
                return null;
            }
            
            org.json.simple.JSONObject inputJSON = new org.json.simple.JSONObject();
            // A missing enrollmentTemplate becomes "-1", the value for assignment across multiple
            // templates.
            String templateTypeStr = getTemplateTyeStr(request);
            Integer templateType = Integer.parseInt(templateTypeStr);
            inputJSON.put("EnrollmentTemplate", templateType);
            String operation = getOperationLabelForTemplate(templateType);
            if(templateType == -1)
            {
                // Only the multiple-template upload from the enrollment page increments this bulk
                // assignment counter; per-template uploads do not.
                MEMDMTrackParamManager.getInstance().incrementTrackValue(MSPWebClientUtil.getCustomerID(request), "AssignUserModule", "enrollmentPageBulkAssignUserCount");
            }
            // The operation label ties this import to the status that getImportStatus and
            // clearImportStatus later read and reset for the same customer and template.
            org.json.simple.JSONObject props = UserAssignmentStatusHandler.getInstance().processCSVFile(inputStream, inputJSON, customerID, operation);
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().println(props.toJSONString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in assignUser :{0}", ex);
        }
        return null;
    }
    
    /**
     * Returns the CSV import status for the customer under the template's operation label, using
     * the same default of -1 as bulkAssignUsers so a status poll without a template finds the
     * multiple-template import.
     */
    public ActionForward getImportStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            logger.log(Level.FINE, "In getImportStatus");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String templateTypeStr = getTemplateTyeStr(request);
            Integer templateType = Integer.parseInt(templateTypeStr);
            String operation = getOperationLabelForTemplate(templateType);
            org.json.simple.JSONObject props = CSVImportStatusHandler.getInstance().getImportStatus(customerId, operation);
            
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().println(props.toJSONString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getImportStatus :{0}", ex);
        }
        return null;
    }
    
    /**
     * Clears the stored import status for the customer and operation label; nothing is written to
     * the response, so the caller gets an empty body in both success and failure.
     */
    public ActionForward clearImportStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            logger.log(Level.INFO, "In clearImportStatus");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String templateTypeStr = getTemplateTyeStr(request);
            Integer templateType = Integer.parseInt(templateTypeStr);
            String operation = getOperationLabelForTemplate(templateType);
            CSVImportStatusHandler.getInstance().clearImportStatus(customerId, operation);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in clearImportStatus :{0}", ex);
        }
        return null;
    }
    /**
     * Maps a template to the operation label of its CSV processor by reading the operationLabel
     * field from a new processor instance. Templates -1 and 12 share the multiple-template label,
     * so their imports use the same status slot; template 10 and any unlisted value return null.
     */
    private String getOperationLabelForTemplate(int templateType) 
    {
        String operation = null;
        switch(templateType)
        {
            case -1:
                operation = new MultipleTemplateAssignUserCSVProcessor().operationLabel;
                break;
            case 20:
                operation = new AndroidNFCAssignUserCSVProcessor().operationLabel;
                break;    
            case 21:
                operation = new KnoxAssignUserCSVProcessor().operationLabel;
                break;    
            case 23:
                operation = new AndroidZeroTouchAssignUserCSVProcessor().operationLabel;
                break;    
            case 11:
                operation = new AppleConfigAssignUserCSVProcessor().operationLabel;
                break;    
            case 22:
                operation = new AndroidQRAssignUserCSVProcessor().operationLabel;
                break;    
            case 12:
                operation = new MultipleTemplateAssignUserCSVProcessor().operationLabel;
                break;    
            case 30:
                operation = new WindowsWICDAssignUserCSVProcessor().operationLabel;
                break;    
            case 31:
                operation = new WinLaptopEnrollmentAssignUserCSVProcessor().operationLabel;
                break;
            case 32:
                operation = new WinAzureADAssignUserCSVProcessor().operationLabel;
                break;
            case 40:
                operation = new GSuiteChromeAssignUserCSVProcessor().operationLabel;
                break;            
        }
        return operation;
    }
    
    /**
     * Builds a WICD package in a per-request temp folder, zips it to a per-request path, streams it
     * and deletes both. The "clicked" flag is set before anything can fail, and the "success" flag
     * only after streaming.
     */
    public ActionForward getWindowsICDZip(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        // The clicked flag is recorded first so attempts are counted even when building the
        // package fails.
        SyMUtil.updateSyMParameter("Admin_Enrollment_WICD_Tool_Download_Clicked", Boolean.TRUE.toString());
        OutputStream os = null;
        FileInputStream zipFileIS = null;
        // Both the temp folder and the final zip live under the client data parent directory,
        // where the PPKG batch file is also expected to exist.
        String winAdminEnrollPath = MDMMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "mdm" + File.separator + "windowsadminenroll";
        // The temp folder name uses the current time in milliseconds, while the zip name uses a
        // random UUID.
        String tempPath=winAdminEnrollPath+File.separator+"temp_"+SyMUtil.getCurrentTimeInMillis();
        String zipPath=winAdminEnrollPath+File.separator+"WindowsWICD_"+UUID.randomUUID().toString()+".zip";
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            File tempDir = new File(tempPath);
            // If the folder neither exists nor can be created, the whole build and stream block is
            // skipped and the response stays empty; the finally block still runs cleanup.
            Boolean tempDirCreation = tempDir.exists();
            if(!tempDirCreation){
                tempDirCreation=tempDir.mkdirs();
            }
            if(tempDirCreation) {
                JSONObject wicdEnrollDetails = new WindowsWICDEnrollmentHandler().getWICDEnrollmentDetails(userId, customerID);
                String customizationXmlStr = wicdEnrollDetails.getString("customizationXml");
                // The customization XML is written using getBytes with no charset argument, so the
                // platform default charset decides the file encoding.
                FileAccessUtil.writeFileInServer(tempPath + File.separator + WindowsWICDEnrollmentHandler.CUSTOM_XML_FILE_NAME , new ByteArrayInputStream(customizationXmlStr.getBytes()));
                // The server certificate is written in PEM form only when the certificate type is
                // not 2; for type 2 the package carries no certificate file.
                if(ApiFactoryProvider.getServerSettingsAPI().getCertificateType()!=2) {
                    X509Certificate serverCertificate = CertificateHandler.getInstance().getAppropriateCertificate();
                    PEMWriter certwriter = new PEMWriter(new FileWriter(tempPath + File.separator + WindowsWICDEnrollmentHandler.SERVER_CERT_FILE_NAME));
                    certwriter.writeObject(serverCertificate);
                    certwriter.flush();
                    certwriter.close();
                }
                String pathToPPKGBatFile = winAdminEnrollPath + File.separator + WindowsWICDEnrollmentHandler.CREATE_PPKG_BAT_FILE_NAME;
                // The batch file is copied from the enrollment directory into the temp folder so
                // the zip contains it alongside the generated files.
                FileAccessUtil.writeFileInServer(tempPath + File.separator + WindowsWICDEnrollmentHandler.CREATE_PPKG_BAT_FILE_NAME, new FileInputStream(pathToPPKGBatFile));
                JSONObject jsonProps = new JSONObject();
                // createZip receives the folder to pack, the zip destination and the folder path
                // to use inside the archive.
                jsonProps.put("directoryToZipPath", tempPath);
                jsonProps.put("pathToZipFile", zipPath);
                jsonProps.put("folderPathInsideZipFile",WindowsWICDEnrollmentHandler.FOLDER_PATH_IN_ZIP);
                new WindowsWICDEnrollmentHandler(); 
                WindowsWICDEnrollmentHandler.createZip(jsonProps);
                // Headers are set before getOutputStream is taken so the client receives the zip
                // type and the fixed download file name.
                response.setContentType("application/zip");
                response.setHeader("Content-Disposition", "attachment;filename="+ WindowsWICDEnrollmentHandler.DOWNLOAD_ZIP_FILE_NAME);
                os = response.getOutputStream();
                zipFileIS = new FileInputStream(zipPath);
                byte[] buffer = new byte[1024];
                int length;
                // Copies the zip in 1024-byte chunks, flushing after each; read returns -1 at end
                // of file, which ends the loop.
                while ((length = zipFileIS.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                    os.flush();
                }
                // These flags are set only after the full stream was written, and the download
                // message is hidden at the same point.
                SyMUtil.updateSyMParameter("PPKG_DOWNLOADED_ALREADY", Boolean.TRUE.toString());
                MessageProvider.getInstance().hideMessage("DOWNLOAD_PPKG_TOOL");
                SyMUtil.updateSyMParameter("Admin_Enrollment_WICD_Tool_Download_Success", Boolean.TRUE.toString());
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while obtaining server certificate file for WICD endollment {0}", exp);
        } finally {
            try {
                if (os != null) {
                    // The response stream is closed before the file stream, and both are skipped
                    // when they were never opened.
                    os.close();
                }
                if (zipFileIS != null) {
                    zipFileIS.close();
                }
                // Cleanup runs whether or not streaming succeeded. The temp folder is
                // force-deleted and the request's zip is removed, so no package remains on disk after
                // the request.
                MDMUtil.getInstance().forceDeleteonExitFolder(tempPath);
                File zipFile=new File(zipPath);
                if(zipFile.exists()){
                    zipFile.delete();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while closing file streams {0}", ex);
            }
        }
        return null;
    }
    
    /**
     * Builds the laptop enrollment package through the laptop handler, streams the zip and deletes
     * temp folder and zip in finally. The clicked flag is recorded before any step can fail; the
     * downloaded and success flags only after the stream completes.
     */
    public ActionForward getWindowsLaptopEnrollZip(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        SyMUtil.updateSyMParameter("Admin_Enrollment_LAPTOP_Tool_Download_Clicked", Boolean.TRUE.toString());
        OutputStream os = null;
        FileInputStream zipFileIS = null;
        // Paths are under the server home, and unlike the WICD action the temp folder sits in the
        // mdm directory rather than inside the enrollment folder.
        String winAdminEnrollPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator+"mdm" +File.separator+"winlaptopenrollment";
        String tempPath=ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator+"mdm" +File.separator+"temp_"+SyMUtil.getCurrentTimeInMillis();
        String zipPath=winAdminEnrollPath+File.separator+"WindowsLaptopEnrollment_"+UUID.randomUUID().toString()+".zip";
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // All paths and IDs are passed to the handler in one JSON object; the handler is
            // expected to leave the finished zip at zipPath, which is opened next.
            JSONObject tempJSON = new JSONObject();
            tempJSON.put("winAdminEnrollPath", winAdminEnrollPath);
            tempJSON.put("tempPath", tempPath);
            tempJSON.put("zipPath", zipPath);
            tempJSON.put("userID", userId);
            tempJSON.put("customerID", customerID);
            new WindowsLaptopEnrollmentHandler().createTemporaryZipFile(tempJSON);
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment;filename=ManageEngine_MDMLaptopEnrollment.zip");
            os = response.getOutputStream();
            // Opening zipPath throws FileNotFoundException if the handler did not produce the
            // file, ending in the catch with the headers already set and no body.
            zipFileIS = new FileInputStream(zipPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = zipFileIS.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                os.flush();
            }
            SyMUtil.updateSyMParameter("LAPTOP_TOOL_DOWNLOADED_ALREADY", Boolean.TRUE.toString());
            MessageProvider.getInstance().hideMessage("DOWNLOAD_LAPTOP_TOOL");
            SyMUtil.updateSyMParameter("Admin_Enrollment_LAPTOP_Tool_Download_Success", Boolean.TRUE.toString());
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while obtaining server certificate file for WICD endollment {0}", exp);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (zipFileIS != null) {
                    zipFileIS.close();
                }
                // Cleanup runs whether or not streaming succeeded, removing the temp folder and
                // this request's zip.
                MDMUtil.getInstance().forceDeleteonExitFolder(tempPath);
                File zipFile=new File(zipPath);
                if(zipFile.exists()){
                    zipFile.delete();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while closing file streams {0}", ex);
            }
        }
        return null;
    }

	/**
	 * Stores showExchangeColumn as "true" so the setting persists for later pages; nothing is
	 * written to the response.
	 */
	public ActionForward showExchangeColumn(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

            MDMUtil.updateSyMParameter("showExchangeColumn","true");
        return null;
	}

    /**
     * Only counts a trial click for the QR DPC token download; it writes no response and does
     * nothing when the evaluator API is null.
     */
    public ActionForward trackQrDpcClicked(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        EvaluatorAPI evaluatorApi=ApiFactoryProvider.getEvaluatorAPI();
        if(evaluatorApi!=null){
                     //Hits for Download QR Code - QR DPC Token Page 
             evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", "QR_DPC_Token_Clicked");
            }
        return null;
    }
        /**
         * Counts a trial click for one zero touch setup step named by clickElement. The three
         * known values map to identically named elements; any other value leaves
         * elementToBeIncremented null and it is passed as is, while an absent parameter makes the
         * String switch throw NullPointerException when the evaluator API is present.
         */
        public ActionForward incrementZtEvalApi(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    	String clickElement = request.getParameter("clickElement");
    	EvaluatorAPI evaluatorApi=ApiFactoryProvider.getEvaluatorAPI();
    	if (evaluatorApi != null) {
    		String elementToBeIncremented = null;
    		switch (clickElement) {
				case "Login_ZT_Account_Step":
					elementToBeIncremented = "Login_ZT_Account_Step";
					break;
				case "Create_ZT_Config_Step":
					elementToBeIncremented = "Create_ZT_Config_Step";
					break;
				case "Associate_ZT_Config_Step":
					elementToBeIncremented = "Associate_ZT_Config_Step";
					break;
			}
    		evaluatorApi.addOrIncrementClickCountForTrialUsers("Enrollment_Module", elementToBeIncremented);
    	}
		return null;
	}

    /**
     * Returns the enrollmentTemplate parameter, or "-1" when it is absent. Example: no parameter
     * gives "-1", and "22" stays "22"; an empty string is returned unchanged and then fails
     * Integer.parseInt in the callers.
     */
    public String getTemplateTyeStr(HttpServletRequest request)
    {
        String templateTypeStr = request.getParameter("enrollmentTemplate");
        templateTypeStr = (templateTypeStr == null) ? String.valueOf(-1) : templateTypeStr;
        return templateTypeStr;
    }
    /**
     * Accepts the dispatch but does nothing and returns no forward.
     */
    public ActionForward updateUserNamePasswordProfileDownload(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        return null;
    }
    /**
     * Entry point that decides between getting started and details: a template with a skip
     * parameter goes to details only if the user's stored value is non-empty, Chrome goes to
     * details only when its Google service is configured, and other numeric templates such as 12
     * go straight to showDetails. Returns null when the template is missing or empty.
     */
    public ActionForward showAdminEnrollPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        String templateType = request.getParameter("enrollmentTemplate");
        String skipGettingStartedParam = "";
        // isSkip starts true, so any template without its own rule is sent to showDetails, which
        // itself returns null for values it does not handle.
        Boolean isSkip = true;
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        if (templateType != null && !templateType.isEmpty()) {
            int templateTypeInt = Integer.parseInt(templateType);
            switch (templateTypeInt) {
                case 20:
                    skipGettingStartedParam = "skipAdminEnrollGettingStarted"; // no18N
                    break;
                case 10:
                    skipGettingStartedParam = "skipDEPGettingStarted";
                    break;
                case 11:
                    skipGettingStartedParam = "skipAppleConfigGettingStarted";
                    break;
                case 21: 
                    skipGettingStartedParam = "skipKnoxGettingStarted";
                    break;
                case 22: 
                    skipGettingStartedParam = "skipQRGettingStarted";
                    break;
                case 30:
                    skipGettingStartedParam = "skipWICDEnrollGettingStarted";
                    break;
                case 31:
                    skipGettingStartedParam = "skipLaptopEnrollGettingStarted";
                    break;
                case 32: {
                    skipGettingStartedParam = "skipAzureADEnrollGettingStarted";
                    break;
                }
                case 40: {
                    // Chrome has no stored skip flag; the configuration check alone decides, and
                    // showDetails repeats this check before forwarding.
                    if(!(GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerID, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT))) {
                    	isSkip = false;
                    }
                    break;
                }
                case 23: 
                    skipGettingStartedParam = "skipZeroTouchGettingStarted"; 
                    break;    
                default:
                    break;
            }
            
           if (! "".equals(skipGettingStartedParam)){
            // The same variable is reused to hold the stored value; any non-empty value counts as
            // skip, not only "true". Example: first visit to template 22 finds no value and goes
            // to showGettingStarted, and after showDetails stores "true" later visits go to
            // showDetails.
            skipGettingStartedParam = MDMUtil.getUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), skipGettingStartedParam);
           
            if (skipGettingStartedParam == null || skipGettingStartedParam.isEmpty()) {
                isSkip = false;
                }
            }
       if(isSkip){
             return showDetails(mapping, form, request, response);
             }
          else
             {
             return showGettingStarted(mapping, form, request, response);
             }
         }
     
        return null;
    }
}
