/*
 * Serves the admin page and the Struts dispatch actions that connect this server to a helpdesk
 * server of one of three kinds, stored as the HelpDesk, HelpDeskOD and AssetExplorer server
 * settings, and that toggle the integration features built on that connection.
 * showServerSettingsPage reads the stored settings, feature flags and license state into request
 * attributes. It also issues a salt that saveServiceDeskPlusServerDetails must receive back before
 * it writes anything. A save switches the other kinds off, stores the chosen one, probes the
 * server and its key, writes a JSON status, and then hands off to updateFeatureServerSettings,
 * which runs one of three per-kind feature updaters. Each updater, like disableAll and
 * disableAllFeatures, passes a full set of ten feature flags to generateWMIClassesUtil, and the
 * check* actions answer page polls with small JSON objects.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.SDPODInvDataPopulator;
import com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SDPODSoftwareTypeChangeTask;
import com.adventnet.sym.server.sdp.SdpProhibitSWPost;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.sdp.UserMappingtoSDP;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.adventnet.sym.webclient.statusupdate.AgentTrayIconServlet;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.consents.ConsentStatusUtil;
import com.me.devicemanagement.framework.server.consents.ConsentsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DCPluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Struts DispatchAction: the request's dispatch parameter selects the public method with the
 * (mapping, form, request, response) signature. Methods that return null have already written
 * their answer (JSON or plain text) to the response, so Struts performs no forward after them.
 */
public class HelpDeskServerSettingsAction extends DispatchAction implements SdpRequestConstants {

    /**
     * Two named loggers: the first covers the installed-server and AssetExplorer paths, the second
     * the HelpDeskOD paths. Several steps log the same line to both, so the event appears in
     * either log.
     */
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger sdpodlogger = Logger.getLogger("SDPODIntegrationLog");

    static final String PATCH_CLASS_ID = "35";
    /**
     * Keys under which SolutionUtil stores each server kind's settings record. Every "is this kind
     * enabled" check in this class reads IS_ENABLED from the record fetched with one of these
     * three keys.
     */
    static final String APPNAME = "HelpDesk";
    static final String APPNAME_SDPOD = "HelpDeskOD";
    static final String ASSETEXPLORER = "AssetExplorer";
    /**
     * Request type handed to SDPODIntegrationUtil.getServiceDeskODURLParams when it builds the
     * query used for the HelpDeskOD key check, both in the save action and in the status poll.
     */
    static final String TYPE_OF_REQUEST = "GET_REQUEST";
    /**
     * Used in three ways: as the cache key under which the salt is kept, as the request attribute
     * the page renders, and as the request parameter the save action reads back for comparison.
     */
    static final String CSRF_SALT_KEY_NAME = "helpDeskServerSettingPageCsrfPreventionSalt";
    private static final int BUF_LEN = 1024;
    /**
     * Separates the three parts of the consent remark built in saveConsentValue: the translated
     * description, the state text and the user name.
     */
    private static final String REMARK_DELIMITER = "@@@";
    
    protected static HelpDeskServerSettingsAction HelpDeskServerSettingsAction = null;
    
    /**
     * Creates one shared instance on the first call and returns that same object on later calls.
     * The field carries the class's own name.
     */
    public static HelpDeskServerSettingsAction getInstance() {
        if (HelpDeskServerSettingsAction == null) {
            HelpDeskServerSettingsAction = new HelpDeskServerSettingsAction();
        }
        return HelpDeskServerSettingsAction;
    }

    /**
     * Fills the settings page's request attributes and forwards to helpDeskServerSettingsPage; any
     * exception instead goes through handleException to the configFailure forward.
     * removeServerSettings calls it directly, and so do the save actions when consent saving
     * fails, so that the page is re-rendered with their errorMsg attribute already set.
     */
    public ActionForward showServerSettingsPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        request.setAttribute("selectedTreeElem", "helpDeskServerSettings");
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("customersegmentation", "false");

        // Twenty random letters and digits drawn from SecureRandom. The same value goes into the
        // cache and into the page, and saveServiceDeskPlusServerDetails refuses any save whose
        // posted salt differs from the cached one.
        final String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
        ApiFactoryProvider.getCacheAccessAPI().putCache(CSRF_SALT_KEY_NAME, salt, 4);
        request.setAttribute(CSRF_SALT_KEY_NAME, salt);
        // closeLink writes Hide into this parameter; whatever is stored is passed through
        // unchanged as showHideRoadMapLink.
        final String value = SyMUtil.getSyMParameter("SDPRoadMapLink");
        request.setAttribute("showHideRoadMapLink", value);
        Long userID = null;
        try {
            // The logged-in user id is needed later to read that user's dismissal flag for the
            // insecure-connection notice.
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // First pass over successMsg: it sets the plain message only when getHowToAccessDC
            // reports an empty uiMsg. The second pass further down repeats the check once the
            // enabled product is known and overwrites the attribute.
            String successMsg = request.getParameter("successMsg");
            if(successMsg != null){
            	String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Updated_Successfully");
                HashMap dcInfo=SolutionUtil.getInstance().getHowToAccessDC();
                String uiInfoMsg=(String)dcInfo.get("uiMsg");
                if(uiInfoMsg.isEmpty()){
                	request.setAttribute("successMsg", sucessMessage);
                }
            }else{
            	String errorMsg = request.getParameter("errorMsg");
                if(errorMsg != null){
                	request.setAttribute("errorMsg", errorMsg);
                }
            }
            // Current per-feature integration modes. These are the same flags
            // generateWMIClassesUtil writes, read back here so the page reflects what is stored
            // rather than what was last posted.
            final boolean sdpInvEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            final boolean sdpTemplateEnabled = SolutionUtil.getInstance().isTemplateConfigMode();
            final boolean sdpMDMInvEnabled = SolutionUtil.getInstance().isMDMInvIntegrationMode();
            final boolean sdpSWDEnabled = SolutionUtil.getInstance().isSWDIntegrationMode();
            final boolean sdpHTREnabled = SolutionUtil.getInstance().isHTRIntegrationMode();
            final boolean sdpRDSEnabled = SolutionUtil.getInstance().isRDSIntegrationMode();
            final boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode();
            final boolean sdpInvHtrEnabled = SolutionUtil.getInstance().isInvHTRIntegrationMode();
            final boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
            final boolean sdpAssetDelEnabled = SolutionUtil.getInstance().isAssetDelIntegrationMode();
            final boolean isSDPXMLPOSTStopped = SolutionUtil.getInstance().isSDPXMLPOSTStopped();
            String sdpAssetDelValue = SolutionUtil.getInstance().getAssetDelValue();
            final String postOwner = SolutionUtil.getInstance().getPostOwner();
            final String swTypePost = SolutionUtil.getInstance().getSWTypePostingtoSDPOD();
            String sdpMDMAssetDelValue = SolutionUtil.getInstance().getMDMAssetDelValue();
            final String postMDMOwner = SolutionUtil.getInstance().getMDMPostOwner();
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isToolsAddon = false;
            final String sdpTemplateConfig = SolutionUtil.getInstance().getTemplateConfig();
            final boolean isPluginMode = DCPluginUtil.getInstance().isPlugin();
            // isToolsAddon is true only for product type TOOLSADDON, compared case-insensitively.
            // In that mode the page is later forced into the all-disabled state unless HelpDesk is
            // enabled.
            if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
                isToolsAddon = true;
            } else {
                isToolsAddon = false;
            }
            final String invScanMsg = I18N.getMsg("desktopcentral.admin.helpdeskserver.ITAssetScanTime");
            final String deviceScanMsg = I18N.getMsg("desktopcentral.admin.helpdeskserver.MDMAssetScanTime");
            // Starts true and turns false only when the record being shown has no
            // AUTHENDICATION_KEY.
            Boolean isKeyValidated = Boolean.valueOf(true);
            request.setAttribute("ENABLE_INVENTORY", sdpInvEnabled);
            request.setAttribute("ENABLE_MDM_INVENTORY", sdpMDMInvEnabled);
            request.setAttribute("ENABLE_SWD", sdpSWDEnabled);
            request.setAttribute("ENABLE_HTR", sdpHTREnabled);

            // isSDPXMLPOSTStopped is exposed only while inventory integration is on, as are
            // postOwner and swTypePost below; otherwise the page receives no value for them at
            // all.
            if (sdpInvEnabled) {
                request.setAttribute("isSDPXMLPOSTStopped", isSDPXMLPOSTStopped);
            }
            request.setAttribute("ENABLE_INVHTR", sdpInvHtrEnabled);
            request.setAttribute("isProfEdition", isProfEdition);
            request.setAttribute("ENABLE_RDS", sdpRDSEnabled);
            request.setAttribute("ENABLE_PROHIBITSW", sdpProhibitSWEnabled);
            request.setAttribute("ENABLE_TEMPLATE", sdpTemplateEnabled);
            final String sdprequesttemplate = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_REQUEST_TEMPLATE");
            request.setAttribute("SDP_REQUEST_TEMPLATE", sdprequesttemplate);
            request.setAttribute("ENABLE_DEL_INVENTORY", sdpAssetDelEnabled);
            request.setAttribute("deleteAsset", sdpAssetDelValue);
            request.setAttribute("deleteMDMAsset", sdpMDMAssetDelValue);
            request.setAttribute("isMSP", isMSP);
            request.setAttribute("isToolsAddon", isToolsAddon);
            request.setAttribute("isPluginMode", isPluginMode);
            final boolean bRemoveSDPLink = SolutionUtil.getInstance().removeSDPLinkEnabled();
            request.setAttribute("removeSDPLink", bRemoveSDPLink);
            request.setAttribute("invSchScanMsg", invScanMsg);
            request.setAttribute("deviceScanMsg", deviceScanMsg);
            request.setAttribute("createTemplate", sdpTemplateConfig);
            // State and next execution details of ADUpdateScheduler are shown alongside the
            // helpdesk settings.
            final boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("ADUpdateScheduler");
            request.setAttribute("DISABLE_AD_UPDATE_SCHEDULER", String.valueOf(disabled));
            final SchedulerUtil schedulerUtil = new SchedulerUtil();
            final Properties executionTime = schedulerUtil.executionTime("ADUpdateScheduler");
            request.setAttribute("AD_UPDATE_SCHEDULER_DETAILS", executionTime);
            if (sdpInvEnabled) {
                request.setAttribute("postOwner", postOwner);
                request.setAttribute("swTypePost", swTypePost);
            }
            if (sdpMDMInvEnabled) {
                request.setAttribute("postMDMOwner", postMDMOwner);
            }
            Boolean isSDPEnabled = false;
            Boolean isSDPODEnabled = false;
            Boolean isAEnabled = false;
            // Product detection chain: HelpDesk is checked first, HelpDeskOD only if HelpDesk is
            // off, AssetExplorer only if both are off. props keeps the last record fetched, so the
            // host, port and key shown below come from the enabled product, or from the
            // AssetExplorer record when none is enabled. Example: HelpDesk off and HelpDeskOD on
            // leaves props holding the HelpDeskOD record, and AssetExplorer is never read.
            Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME);
            if (props != null) {
                isSDPEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
            }

            // The template compatibility probe runs only when HelpDesk and template mode are both
            // on; in every other case the template section is shown.
            boolean showTemplate = true;
            if (isSDPEnabled && sdpTemplateEnabled) {
                showTemplate = checkSDPTemplateCompatablity();
            }
            request.setAttribute("showTemplate", showTemplate);

            if (!isSDPEnabled) {
                props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
                if (props != null) {
                    isSDPODEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                }
            }   
            if (!isSDPEnabled && !isSDPODEnabled) {
                props = SolutionUtil.getInstance().getServerSettings(ASSETEXPLORER);
                if (props != null) {
                    isAEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                }
            }
            // props is null only when the last lookup found no record. That case falls to the else
            // branch, which reports every product off, protocol http and installation type sdp.
            if (props != null) {
                if (props.getProperty("SERVER") != null) {
                    request.setAttribute("helpdeskHost", props.getProperty("SERVER"));
                }
                if (props.getProperty("PORT") != null) {
                	String port=props.getProperty("PORT");
                	// An empty PORT is not passed to the page. HelpDeskOD records are saved with
                	// an empty port, so for them no port is shown.
                	if(!port.isEmpty()){
                		 request.setAttribute("helpdeskPort", props.getProperty("PORT"));
                	}
                }
                if (props.getProperty("PROTOCOL") != null) {
                    request.setAttribute("helpdeskProtocol", props.getProperty("PROTOCOL").toLowerCase());
                }
                if (props.getProperty("INSTALLATION_TYPE") != null) {
                    request.setAttribute("installationType", props.getProperty("INSTALLATION_TYPE"));
                }
                if (props.getProperty("AUTHENDICATION_KEY") != null) {
                	String sdpAuthKey = props.getProperty("AUTHENDICATION_KEY");
                    // The stored key is decoded with Encoder.convertFromBase before display; the
                    // HelpDeskOD save encodes keys with Encoder.convertToNewBase before storing
                    // them.
                    sdpAuthKey = Encoder.convertFromBase(sdpAuthKey);
                    request.setAttribute("sdpAuthKey",sdpAuthKey);
                } else {
                    isKeyValidated = false;
                    logger.log(Level.FINE, "SDP Auth Key is empty | sdpAuthKey = null");
                }
                logger.log(Level.FINE, "SDP Auth Key Validation | isKeyValidated = " + isKeyValidated);
                String protocol = props.getProperty("PROTOCOL");
                // The insecure-connection notice applies only to http with HelpDesk or
                // AssetExplorer enabled. enableSecureComm then carries the user's dismissal flag,
                // which closeSecureEnableMsg sets to true; a missing or empty flag counts as
                // "false". For https, or a HelpDeskOD-only setup, it is the boolean true.
                if (protocol != null && protocol.equalsIgnoreCase("http") && ((isSDPEnabled) || isAEnabled)) {
                    String msgString = "false";
                    if(isAEnabled){
                    	msgString = SyMUtil.getUserParameter(userID, "ASSETEX_ENABLE_SECURE_MSG");
                    	 request.setAttribute("enableSecurecomMsg", (I18N.getMsg("dc.admin.helpdeskserversecuremsg")));
                         request.setAttribute("secureCommLink", "https://www.vendor.example/products/asset-explorer/help/introduction/change-web-server-port.html");
                    }else{
                    	msgString = SyMUtil.getUserParameter(userID, "SDP_ENABLE_SECURE_MSG");
                    	 // For HelpDesk the notice text and help link differ between MSP and
                    	 // non-MSP setups; AssetExplorer has a single variant.
                    	 if (!isMSP) {
                             request.setAttribute("enableSecurecomMsg", (I18N.getMsg("dc.admin.helpdeskserversecuresdpmsg")));
                             request.setAttribute("secureCommLink", "https://help.helpdesk-docs.example/introduction/install-ssl.html");
                         } else {
                             request.setAttribute("enableSecurecomMsg", (I18N.getMsg("dc.admin.helpdeskserversecuremsgmsp")));
                             request.setAttribute("secureCommLink", "https://www.vendor.example/products/service-desk-msp/help/installation-guide/documents/install-ssl.html");
                         }
                    }
                    if(msgString == null || msgString.equals("")){
                        msgString = "false";
                    }
                    request.setAttribute("enableSecureComm", msgString);
                } else {
                    request.setAttribute("enableSecureComm", true);
                }
                // Reconciles the cached flag SDP_LICENSE_STANDARD with the license name
                // SDP_LICENSE that checkEdition stored. Example: name Standard with flag false and
                // HelpDesk enabled flips the flag to true and reports isStandard true. A
                // non-Standard name with flag true flips it back to false and sets
                // isLicenseChanged true. When both already agree, nothing is written.
                final String sdpLicense = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE_STANDARD");
                if (sdpLicense != null && sdpLicense.equalsIgnoreCase("true")) {
                    request.setAttribute("isStandard", true);
                } else {
                    request.setAttribute("isStandard", false);
                }
                final String license = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE");

                if (license != null && license.equalsIgnoreCase("Standard") && isSDPEnabled && sdpLicense != null && sdpLicense.equalsIgnoreCase("false")) {
                    request.setAttribute("isLicenseChanged", false);
                    request.setAttribute("sdpLicenseCngInfo", "Enterprise-standard");
                    SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE_STANDARD", "true");
                    request.setAttribute("isStandard", true);
                } else if (license != null && !license.equalsIgnoreCase("Standard") && isSDPEnabled && sdpLicense != null && sdpLicense.equalsIgnoreCase("true")) {
                    request.setAttribute("sdpLicenseCngInfo", "With your Enterprise Edition, You can Perceive complete details on your Asset data.");
                    request.setAttribute("isLicenseChanged", true);
                    SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE_STANDARD", "false");
                    request.setAttribute("isStandard", false);
                } else {
                    request.setAttribute("isLicenseChanged", false);
                }
                // MSP setups always report isStandard false, overriding the reconciliation above,
                // while the stored flag keeps whatever was written.
                if (isMSP) {
                    request.setAttribute("isStandard", false);
                }
                request.setAttribute("isKeyValidated", (Object) isKeyValidated);
                request.setAttribute("ENABLE_SDP", (Object) isSDPEnabled);
                request.setAttribute("ENABLE_SDPOD", (Object) isSDPODEnabled);
                request.setAttribute("ENABLE_AE", (Object) isAEnabled);
                // serverStatus is set to needtocheck only if nothing earlier in this request set
                // it, so a caller that already probed the server keeps its own status.
                if (isSDPEnabled || isSDPODEnabled || isAEnabled) {
                    if (request.getAttribute("serverStatus") == null) {
                        request.setAttribute("serverStatus", "needtocheck");
                    }
                }
                if(!isSDPEnabled && !isSDPODEnabled && !isAEnabled) {
                	 request.setAttribute("DISABLE_ALL", (Object) true);
                } else {
                	 request.setAttribute("DISABLE_ALL", (Object) false);
                }
                  

                // SKIP_AUTHENTICATION is cast to Boolean, so when present the record must hold a
                // Boolean under that key.
                if(props.get("SKIP_AUTHENTICATION")!=null)
                    request.setAttribute("skipAuthentication", (Object)((Boolean)props.get("SKIP_AUTHENTICATION")));

                // The build compatibility check runs for HelpDesk and HelpDeskOD records but not
                // for AssetExplorer; it is the only place that can set isSDPCompatible to false.
                if(!isAEnabled){
                	checkSDPBuildCompatabilityAPIKey(request);
                }

                // A tools add-on install without HelpDesk enabled shows all products off, even if
                // the HelpDeskOD or AssetExplorer record is enabled.
                if (isToolsAddon && !isSDPEnabled) {
                        request.setAttribute("ENABLE_SDP", (Object) false);
                        request.setAttribute("ENABLE_SDPOD", (Object) false);
                        request.setAttribute("ENABLE_AE", (Object) false);
                        request.setAttribute("DISABLE_ALL", (Object) true);
                    }

            } else {

                request.setAttribute("ENABLE_SDP", (Object) false);
                request.setAttribute("ENABLE_SDPOD", (Object) false);
                request.setAttribute("ENABLE_AE", (Object) false);
                request.setAttribute("DISABLE_ALL", (Object) true);
                request.setAttribute("helpdeskProtocol", "http");
                request.setAttribute("installationType", "sdp");

            }
            // Consents of all four groups are fetched as one JSON array for the page; the save
            // actions return the same list in their JSON answers.
            final String[] groupList = { "ServiceDeskPlus", "ServiceDeskPlusOD","AssetExplorer","HelpDesk" };
            final JSONArray consentList = PrivacySettingsUtil.getConsentByGroup(groupList);
            request.setAttribute("consentList", consentList);
            
            final String[] productList = { "HelpDeskOD", "HelpDesk", "AssetExplorer"};
            // Maps each product key to SolutionUtil.isProductNew, giving the page an object such
            // as {"HelpDeskOD":true,"HelpDesk":false,"AssetExplorer":false}.
            final JSONObject productDetails = getProductStatus(productList);
            request.setAttribute("productDetails", productDetails);
            
            // Demo mode is passed as the string "true" or "false", not as a Boolean.
            final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            
            
            // Second successMsg pass: the message depends on which product is enabled, checked in
            // the order HelpDesk, AssetExplorer, HelpDeskOD, then none. For HelpDesk a non-empty
            // uiMsg is appended on a new line and stored as successWithInfoMsg instead.
            successMsg = request.getParameter("successMsg");
            if(successMsg != null){
                if(isSDPEnabled){
                    String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Updated_Successfully");
                    HashMap dcInfo=SolutionUtil.getInstance().getHowToAccessDC();
                    String uiInfoMsg=(String)dcInfo.get("uiMsg");
                    if(uiInfoMsg.isEmpty()){
                        request.setAttribute("successMsg", sucessMessage);
                    }else {
                        request.setAttribute("successWithInfoMsg", sucessMessage + "\n" + uiInfoMsg);
                    }
                }
                else if (isAEnabled) {
                    String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.AE_Enabled_Successfully");
                    request.setAttribute("successMsg", sucessMessage);
                }
                else if(isSDPODEnabled){
                    String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Updated_Successfully");
                    request.setAttribute("successMsg", sucessMessage);
                }
                else if(!isSDPEnabled && !isSDPODEnabled && !isAEnabled){
                    String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Disabled_Successfully");
                    logger.log(Level.WARNING,"Integration Settings disabled successfully");
                    request.setAttribute("successMsg", sucessMessage);
                }
            }else{
                String errorMsg = request.getParameter("errorMsg");
                if(errorMsg != null){
                    request.setAttribute("errorMsg", errorMsg);
                }
            }
            final SolutionUtilAPI solutioUtilObj = SolutionUtil.getInstance();
            final boolean isHTREnabled=solutioUtilObj.isHTRIntegrationMode();
            // ticketsasRequest is set only when HTR mode is on; otherwise the attribute is absent
            // rather than false.
            if(isHTREnabled){
            	request.setAttribute("ticketsasRequest", "success");
            }
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // The current customer's agent setting SHOW_SEND_REQ_MENU becomes showhelpdeskinfomsg.
            final Properties prop=AgentSettingsUtil.getAgentSettings(customerId);
            final Boolean showSendReqMenu=(Boolean)prop.get("SHOW_SEND_REQ_MENU");
            request.setAttribute("showhelpdeskinfomsg",showSendReqMenu);
            final String server_home = System.getProperty("server.home");
            // keyStoreFileExists is set only when server.home/conf/SDPSSL/sdp.keystore exists;
            // when the file is absent the attribute stays unset.
            final String keyStoreFilePath = server_home + File.separator + "conf" + File.separator + "SDPSSL" + File.separator + "sdp.keystore";
            final File keyStoreFile = new File(keyStoreFilePath);
            if(keyStoreFile.exists()) {
            	request.setAttribute("keyStoreFileExists", "true");
            }
            request.setAttribute("proxy_defined",SyMUtil.getSyMParameter("proxy_defined"));
            // Only users in role Ssp_Epr trigger the SSP approval lookup; everyone else gets false
            // without any query.
            if(request.isUserInRole("Ssp_Epr")){
                request.setAttribute("isSSPApprovalUsed",SWPackageUtil.getInstance().checkIsSSPPkgPublishedWithApproval());
            }else {request.setAttribute("isSSPApprovalUsed",false);}
        }
        catch (final Exception e) {
            logger.log(Level.WARNING, "Problem while showing help desk server settings page", e);
            // Every failure while building the page, including failures inside the helper calls,
            // is wrapped in SyMException code 1002 and routed to configFailure.
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)e), request, mapping, "configFailure");
        }
        return mapping.findForward("helpDeskServerSettingsPage");
    }
    
    /**
     * Runs SDPODSoftwareTypeChangeTask synchronously in this request, passing fullSWTypeScan only
     * when the request carries it. Failures are logged to the HelpDeskOD log, and the same forward
     * is returned either way.
     */
    public ActionForward postFullSWTypeListtoSDPOD(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
        	String enableFull = request.getParameter("fullSWTypeScan");
        	final Properties taskProps = new Properties();
        	if(enableFull != null){
        		 taskProps.put("fullSWTypeScan", enableFull);
        	}
            SDPODSoftwareTypeChangeTask.getInstance().executeTask(taskProps);
        }
        catch (Exception ex) {
            sdpodlogger.log(Level.SEVERE, "Integration : Exception while posting software type to ServiceDesk Plus ondemand ", ex);
        }
        return mapping.findForward(null);
    }
    
    /**
     * Builds the object one product at a time; a JSONException stops the loop, and the entries
     * added so far are returned.
     */
    private JSONObject getProductStatus(String... productList) {
        JSONObject productStatus = new JSONObject();
        try {
            for (String product : productList) {
                productStatus.put(product, SolutionUtil.getInstance().isProductNew(product));
            }
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Error while adding data to product status");
        }
        return productStatus;
    }

    /**
     * Saves the connection details for one server kind and answers with a JSON object holding
     * serverStatus, errorMessage, sdpLicense (installed path only) and consentList. It then
     * applies the feature settings unless fromRegenerate is present. Order matters: salt check,
     * consent save, switching the other kinds off, storing the new record, probing, and only then
     * feature updates, which read the same request's parameters.
     */
    public ActionForward saveServiceDeskPlusServerDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String helpdeskHost = request.getParameter("helpdeskHost");
        final String helpdeskPort = request.getParameter("helpdeskPort");
        final String helpdeskProtocol = request.getParameter("helpdeskProtocol");
        String sdpEnabled = request.getParameter("sdpEnabled");
        String aeEnabled = request.getParameter("aeEnabled");
        String sdpodEnabled=request.getParameter("sdpodEnabled");
        String authKey = request.getParameter("authKey");
        final String issaverequired = request.getParameter("issaverequired");
        final String fromRegenerate = request.getParameter("fromRegenerate");
        JSONObject status = new JSONObject();
        String serverStatus = null;
        boolean isSdpEnabled = false;
        boolean isAEEnabled = false;
        boolean isSdpODEnabled = false;
        Long userID = null;
        String errorMessage = "";
        // customerIdForConsent is set to null on MSP setups below, so consents are saved without a
        // customer there.
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        Long customerIdForConsent = customerId;
        // The salt cached by showServerSettingsPage must equal the posted one exactly; a missing
        // value on either side also fails. A refused save answers 403 and writes nothing, not even
        // consents.
        final String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
        final String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
        if (csrfPreventionSaltFromSession == null || csrfPreventionSaltFromRequest == null || !csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
            logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                try {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                }
                catch (IOException e) {
                    logger.log(Level.SEVERE, "Error rejecting request ", e);
                }
                return null;
        }
        // consentDetails is read before the try so that the consent step below can use it
        // directly.
        String consentDetails=request.getParameter("consentDetails");
        try {

            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String userName=SYMClientUtil.getUserNameforUserID(userID);
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

            if (isMSP) {
                customerIdForConsent = null;
            }
            // saveConsentDetails must return the literal "success". Any other string becomes the
            // page error, and the page is re-rendered without saving server details. An exception
            // here is only logged, and the save continues.
            errorMessage=PrivacySettingsUtil.saveConsentDetails(consentDetails,userName,userID,customerIdForConsent);
            if(!errorMessage.equals("success")){
                request.setAttribute("errorMsg",errorMessage);
                logger.log(Level.SEVERE, "Error on saving consent while updating serviceDesk server settings");
                return this.showServerSettingsPage(mapping, form, request, response);
            }else {
                errorMessage = "";
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Error on saving consent while updating serviceDesk server settings");
        }
        // Installed path: runs when HelpDesk or AssetExplorer is requested. The HelpDeskOD path
        // below runs only if neither is. When none of the three is true, nothing is saved, but the
        // consent list is still written.
        if ((sdpEnabled != null && sdpEnabled.equalsIgnoreCase("true")) || (aeEnabled != null && aeEnabled.equalsIgnoreCase("true"))) {

        try {
                logger.log(Level.INFO, "################## Saving SDP Server Details: ");
                // Before saving, other enabled kinds are switched off by writing sdpEnabled false
                // to their records: HelpDeskOD unless sdpodEnabled is also true, AssetExplorer
                // unless aeEnabled is true, and HelpDesk unless sdpEnabled is true.
                final Properties sdpODProps = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
                if (sdpODProps != null) {
                    isSdpODEnabled = Boolean.TRUE.equals(sdpODProps.get("IS_ENABLED"));
                }
                if (isSdpODEnabled && (sdpodEnabled == null || !sdpodEnabled.equalsIgnoreCase("true"))) {
                logger.log(Level.INFO, "################## Saving SDP Server Details & Disabling SDPOD Server Details: ");
                final Properties serverODProps = new Properties();
                serverODProps.put("sdpEnabled", "false");
                SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME_SDPOD, serverODProps);
                }
                final Properties aeProps = SolutionUtil.getInstance().getServerSettings(ASSETEXPLORER);
                if (aeProps != null) {
                    isAEEnabled = Boolean.TRUE.equals(aeProps.get("IS_ENABLED"));
                    }     
                if (isAEEnabled && (aeEnabled == null || !aeEnabled.equalsIgnoreCase("true"))) {
                    logger.log(Level.INFO, "################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                    sdpodlogger.log(Level.INFO,"################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                    final Properties disableProps = new Properties();
                    disableProps.put("sdpEnabled", "false");
                    SolutionUtil.getInstance().addOrUpdateServerSettings(ASSETEXPLORER, disableProps);
                }      
                    final Properties sdpProps = SolutionUtil.getInstance().getServerSettings(APPNAME);
                    if (sdpProps != null) {
                        isSdpEnabled = Boolean.TRUE.equals(sdpProps.get("IS_ENABLED"));
                    }
                    if(isSdpEnabled && (sdpEnabled == null || !sdpEnabled.equalsIgnoreCase("true"))){
                        logger.log(Level.INFO, "################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                        sdpodlogger.log(Level.INFO, "################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                        final Properties serverODProps = new Properties();
                        serverODProps.put("sdpEnabled", "false");
                        SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME, serverODProps);
                    }
                    final String baseURL = helpdeskProtocol + "://" + helpdeskHost + ":" + helpdeskPort + "/";
                    final Properties serverProps = new Properties();
                    final String action = request.getParameter("action");
                    if (action != null) {
                        serverProps.put("action", action);
                    }
                    // sdpEnabled stores the raw parameter text. sdpAuthKey is passed on as posted;
                    // this method itself does not encode it, unlike the HelpDeskOD path.
                    serverProps.put("sdpEnabled", String.valueOf(sdpEnabled));
                    serverProps.put("serverName", helpdeskHost);
                    serverProps.put("serverPort", helpdeskPort);
                    serverProps.put("serverProtocol", helpdeskProtocol);
                    serverProps.put("sdpAuthKey", authKey);
                    // For https the server certificate may be imported into the JRE's jssecacerts
                    // file with addInstallCert before the new settings are stored.
                    if(helpdeskProtocol.equalsIgnoreCase("https")){
                    	DataObject dataObject = SolutionUtil.getInstance().getServerSettingsDO(APPNAME);
                	    String HostName = helpdeskHost.concat(":");
                		String installcertHostName = HostName.concat(helpdeskPort);
                		boolean isJssecacertsCreation = SolutionUtil.getInstance().isJssecacertsCreation(helpdeskHost,helpdeskPort);
                		String server_home = System.getProperty("server.home");
                        char SEP = File.separatorChar;
                        File file = new File(server_home + SEP + "jre" + SEP + "lib" + SEP + "security" + SEP + "jssecacerts");
                        // The import runs when no HelpDesk record is stored yet, when
                        // isJssecacertsCreation says so, when jssecacerts is missing, or when
                        // issaverequired is true. With issaverequired, the existing jssecacerts
                        // file is deleted before the import.
                        if(dataObject.isEmpty() || (!dataObject.isEmpty() && isJssecacertsCreation) || (!dataObject.isEmpty() && !file.isFile())  || "true".equalsIgnoreCase(issaverequired)) {
							  	try{
	                        		if("true".equalsIgnoreCase(issaverequired)){
	                       			 String fileName = server_home+SEP+"jre"+SEP+"lib"+SEP+"security"+SEP+"jssecacerts";
	                			     ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);
	                		    	}
	                            	SolutionUtil.getInstance().addInstallCert(installcertHostName);
	             			} catch (Exception e) {
	             				boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
								if(isMSP){
									 errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_MSP");
								}else{
									 errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection");
									 if("true".equalsIgnoreCase(aeEnabled)){
										 errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_AE");
									 }
								}
	                            }
                       }
                    }
                    // AssetExplorer settings are written directly under their key, with sdpEnabled
                    // replaced by the aeEnabled text. HelpDesk settings go through
                    // SolutionUtil.updateServerDetails.
                    if("true".equalsIgnoreCase(aeEnabled)){
                    	serverProps.put("sdpEnabled", String.valueOf(aeEnabled));
                    	SolutionUtil.getInstance().addOrUpdateServerSettings(ASSETEXPLORER, serverProps);
                	}else{
                		SolutionUtil.getInstance().updateServerDetails(serverProps);
                	}
                    // Probe: posts an empty body to the discovery servlet and reads the first line
                    // of the reply. SDP_XML_POST mode is turned on only when that line parses as
                    // JSON with response_status.messages[0].statuscode equal to 4010; any other
                    // reply turns it off. Reaching the end of the block marks serverStatus
                    // running.
                    if (errorMessage.equals("")) {
                        try {
                            final String path = baseURL + "/discoveryServlet/WsDiscoveryServlet";
                            final URL url = new URL(path);
                            String contentType = "text/xml; charset=\"UTF-8\"";
                            URLConnection urlConn = SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, true, true, false);
                            OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream(),"UTF-8");
                            wr.flush();
                            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                            String line = rd.readLine();
                            // The substring test filters first, and the JSON is parsed only after
                            // it matches. A matching line that does not have that JSON shape
                            // throws JSONException, which is not an IOException, so it reaches the
                            // outer catch and status gets neither serverStatus nor errorMessage.
                            if(line!=null && line.contains("4010")){
                                JSONObject responseJSON = new JSONObject(line);
                                JSONObject propJSON = (JSONObject) responseJSON.get("response_status");
                                JSONArray statusJSON = propJSON.getJSONArray("messages");
                                JSONObject statuscode = statusJSON.getJSONObject(0);
                                int sPropertyValue = statuscode.getInt("statuscode");
                                if(sPropertyValue==4010){
                                    SolutionUtil.getInstance().setIntegrationMode(true, "SDP_XML_POST");
                                }else {
                                    SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
                                }
                            }else {
                                SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
                            }
                            wr.close();
                            rd.close();
                            serverStatus = "running";
                	        }
                            catch (SSLHandshakeException sslEx) {
                                final char SEP = File.separatorChar;
                        		final String server_home = System.getProperty("server.home");
                                final File file = new File(server_home + SEP + "jre" + SEP + "lib" + SEP + "security" + SEP + "jssecacerts");
                        		if(file.isFile()) {
                        			errorMessage = "Successfully updated the sdp settings.You must restart the Desktop Central server for the changes to reflect.";
                        		}
                        		else {
                        			errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection");
                        		}
                            logger.log(Level.INFO, "SDP Path -- " + helpdeskProtocol + "://" + helpdeskHost + ":" + helpdeskPort);
                            logger.log(Level.INFO, "Exception due to Host Name Mismatch. Keystore File should be taken from the own SDP running server.");
                            logger.log(Level.WARNING, "Exception while checking SDP Server Settings :", (Throwable)sslEx);
                        }
                            catch (IOException ioe) {
                                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                                 if(isMSP){
                                     errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_MSP");
                                 }else{
                                     errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection");
                                     if("true".equalsIgnoreCase(aeEnabled)){
                                         errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_AE");
                                     }
                                 }
                                logger.log(Level.INFO, "SDP Path -- " + helpdeskProtocol + "://" + helpdeskHost + ":" + helpdeskPort);
                                logger.log(Level.WARNING, "Exception while checking SDP Server Settings :", (Throwable)ioe);
                        }
                    }
                        // Any message at all, including the restart notice, marks the server not
                        // running.
                        if (!errorMessage.equals("")) {
                            serverStatus = "not running";
                        }
                    final SolutionUtilAPI solutioUtilObj = SolutionUtil.getInstance();
                    final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    // Key validation and the trial ticket run only for HelpDesk, and only if the
                    // connection step left no message. AssetExplorer saves stop after the probe.
                    if (errorMessage.equals("") && sdpEnabled != null && sdpEnabled.equalsIgnoreCase("true")) {
                        final String sdpLicense = solutioUtilObj.getIntegrationParamsValue("SDP_LICENSE_STANDARD");
                        if (sdpLicense != null && sdpLicense.equalsIgnoreCase("true")) {
                            status.put("sdpLicense", "Standard");
                    }
                        else {
                            status.put("sdpLicense", "NotStandard");
                    }
                        // validateKey's return value becomes the message. The details of this
                        // server are pushed with updateDCServerDetailsToSDP only if that value is
                        // null and neither permission check below replaced it.
                        errorMessage = solutioUtilObj.validateKey(baseURL + "/", authKey);
                        AgentTrayIconServlet trialTicket=new AgentTrayIconServlet();
                    try { 
                        boolean isValidSDPKey = false;
                        // Outside MSP the key is tested twice: isValidAuthendicationKey, then a
                        // real trial ticket through AgentTrayIconServlet.sendRequestToSdp. Any
                        // trial reply other than success marks the key invalid, and the reply text
                        // picks the message. A reply containing both "worklog" and "request" ends
                        // with the request message, because that check runs last.
                        if (!isMSP) {
                           String trialMsg="";
                    	isValidSDPKey = HelpDeskFactory.getRequestObject().isValidAuthendicationKey(authKey);
                        trialMsg=trialTicket.sendRequestToSdp(customerId, request,"<pre> Trial Ticket </pre>",false);
                         if(!trialMsg.equalsIgnoreCase("success")){
                         	isValidSDPKey=false;
                         }
                        if(!isValidSDPKey){
                         if(trialMsg.contains("worklog")){
                        	errorMessage = I18N.getMsg("dc.admin.HelpDeskServerSettingsAction.no_permission_for_tech_role_worklog");
                        	errorMessage = errorMessage+"<a style=\"color: blue;\" href=\"http://www.vendor.example/products/desktop-central/invalid-authentication-key.html\" target=\"_blank\">"+I18N.getMsg("dc.common.LEARN_MORE")+"</a>";
                        	logger.log(Level.INFO,"The technician with Auth Key - does not have permission to add helpdesk request");
                         }
                         if(trialMsg.contains("request")){
                         	errorMessage = I18N.getMsg("dc.admin.HelpDeskServerSettingsAction.no_permission_for_tech_role_request");
                         	errorMessage = errorMessage+"<a style=\"color: blue;\" href=\"http://www.vendor.example/products/desktop-central/invalid-authentication-key.html\" target=\"_blank\">"+I18N.getMsg("dc.common.LEARN_MORE")+"</a>";
                         	logger.log(Level.INFO,"The technician with Auth Key - does not have permission to add worklog");
                            }
                         }
                         // This log line is written for every non-MSP key check, whether or not
                         // the key turned out valid.
                         logger.log(Level.INFO,"The technician with Auth Key - is not reqired/does not have permission to add helpdesk request. Trial worklog is not added");
                        }
                    }
                    catch (Exception e) {
                    	logger.log(Level.WARNING, "Exception while Validating Authendication Key :" + e.getMessage(), (Throwable)e);
                    	String trialMsg=trialTicket.sendRequestToSdp(customerId, request,"<pre> Trial Ticket </pre>",false);
                        if(trialMsg.contains("worklog")){
                       	errorMessage = I18N.getMsg("dc.admin.HelpDeskServerSettingsAction.no_permission_for_tech_role_worklog");
                       	errorMessage = errorMessage+"<a style=\"color: blue;\" href=\"http://www.vendor.example/products/desktop-central/invalid-authentication-key.html\" target=\"_blank\">"+I18N.getMsg("dc.common.LEARN_MORE")+"</a>";
                       	logger.log(Level.INFO,"The technician with Auth Key does not have permission to add helpdesk request");
                        }
                        if(trialMsg.contains("request")){
                        	errorMessage = I18N.getMsg("dc.admin.HelpDeskServerSettingsAction.no_permission_for_tech_role_request");
                        	errorMessage = errorMessage+"<a style=\"color: blue;\" href=\"http://www.vendor.example/products/desktop-central/invalid-authentication-key.html\" target=\"_blank\">"+I18N.getMsg("dc.common.LEARN_MORE")+"</a>";
                        	logger.log(Level.INFO,"The technician with Auth Key does not have permission to add worklog");
                           }
                          }
                          if(errorMessage==null) {
                            errorMessage = updateDCServerDetailsToSDP(baseURL + "/", authKey);
                          }
                        }
                        	// status is filled only when the installed path reaches this point; an
                        	// exception earlier in the path leaves serverStatus and errorMessage
                        	// out of the JSON.
                        	status.put("serverStatus", serverStatus);
                        	status.put("errorMessage", errorMessage);
                     }catch (Exception e) {
                         logger.log(Level.SEVERE, "Exception while updating the servicedesk plus server details", e);
                    }
                 } else if( sdpodEnabled !=null && sdpodEnabled.equalsIgnoreCase("true")) {
                     try {
                         sdpodlogger.log(Level.INFO, "################## Saving SDPOD Server Details : ");
                         final boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode();
                         if (sdpProhibitSWEnabled) {
                             SdpProhibitSWPost.getInstance().deleteWaitingforApprovalRequest();
                         }
                         final Properties sdpProps = SolutionUtil.getInstance().getServerSettings(APPNAME);
                         if (sdpProps != null) {
                             isSdpEnabled = Boolean.TRUE.equals(sdpProps.get("IS_ENABLED"));
                     }
                         if (isSdpEnabled) {
                             logger.log(Level.INFO, "################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                             sdpodlogger.log(Level.INFO,"################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                             final Properties serverODProps = new Properties();
                             serverODProps.put("sdpEnabled", "false");
                             SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME, serverODProps);
                           }
                         final Properties aeProps = SolutionUtil.getInstance().getServerSettings(ASSETEXPLORER);
                         if (aeProps != null) {
                             isAEEnabled = Boolean.TRUE.equals(aeProps.get("IS_ENABLED"));
                         }
                         if (isAEEnabled) {
                             logger.log(Level.INFO, "################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                             sdpodlogger.log(Level.INFO,"################## Saving SDPOD Server Details & Disabling SDP Server Details: ");
                             final Properties disableProps = new Properties();
                             disableProps.put("sdpEnabled", "false");
                             SolutionUtil.getInstance().addOrUpdateServerSettings(ASSETEXPLORER, disableProps);
                         }
                         helpdeskHost = helpdeskHost.replace("https://", "");
                         final String helpdeskODHost = helpdeskHost;
                         final String helpdeskODPort = "";
                         final String helpdeskODProtocol = "https";
                         final String installationType = "sdpod";
                         final Properties serverProps = new Properties();
                         final String action = request.getParameter("action");
                         if (action != null) {
                             serverProps.put("action", action);
                 }
                         serverProps.put("sdpEnabled", String.valueOf(sdpodEnabled));
                         serverProps.put("serverName", helpdeskODHost);
                         serverProps.put("serverPort", helpdeskODPort);
                         serverProps.put("serverProtocol", helpdeskODProtocol);
                         serverProps.put("installationType", installationType);
                         // The key is encoded with Encoder.convertToNewBase before storing, and
                         // XML post mode is switched off for this kind.
                         authKey = Encoder.convertToNewBase(authKey);
                         serverProps.put("sdpAuthKey", authKey);
                         SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME_SDPOD, serverProps);
                         SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
                         // Base URL and query parameters are rebuilt from the record just saved,
                         // not from the request.
                         String baseURL = "";
                         String urlParams = "";
                         baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
                         urlParams = SDPODIntegrationUtil.getInstance().getServiceDeskODURLParams(TYPE_OF_REQUEST);
                         errorMessage = SDPODIntegrationUtil.getInstance().validateSDPODServerSettings(baseURL);
		     // Reachability comes from the text returned by validateSDPODServerSettings:
		     // containing "Server Unreachable" means not running, and anything else means running.
		     if (errorMessage.contains("Server Unreachable")) {
                       serverStatus = "not running";
                     }
                     else{
                       serverStatus = "running";
                     }	 
                         // The key counts as valid when the reply contains any of three fixed
                         // phrases, including the two not-found replies. On success the message is
                         // the placeholder VaildKey. An unknownhostException reply instead marks
                         // the server not running and gives the proxy error message.
                         final String responseSDPOD = SDPODIntegrationUtil.getInstance().validateKeySDPOD(baseURL + urlParams);
                         errorMessage = "VaildKey";
                         if (!responseSDPOD.contains("Request details fetched successfully") && !responseSDPOD.contains("No request found with id") && !responseSDPOD.contains("Invalid input for REQUESTID")) {
                             if (responseSDPOD.contains("unknownhostException")) {
                             serverStatus = "not running";
                             errorMessage = I18N.getMsg("dc.admin.HelpDesk.sdpod.proxyerror");
                             }
                             else {
                                 sdpodlogger.log(Level.WARNING, "Authentication Key is Invalid ");
                                 errorMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Authentication_Key_Invalid");                                 
                             }
                         }
                         else {
                             sdpodlogger.log(Level.INFO, "################## The Authentication Key is Valid ##################");
                             final Properties addRequestSDPOD = new Properties();
                             addRequestSDPOD.setProperty("SUBJECT", "HelpDeskIntegration_Test");
                             addRequestSDPOD.setProperty("DESCRIPTION", "Test_Integration");
                             // ENABLE_HTR and ENABLE_INVHTR count as set only for the text "true",
                             // ignoring case.
                             final String sdpHtrEnabledStr = request.getParameter("ENABLE_HTR");
                             boolean sdpHtrEnabled = false;
                             if (sdpHtrEnabledStr != null && sdpHtrEnabledStr.equalsIgnoreCase("true")) {
                                 sdpHtrEnabled = true;
                             }
                             final String sdpInvHtrEnabledStr = request.getParameter("ENABLE_INVHTR");
                             boolean sdpInvHtrEnabled = false;
                             if (sdpInvHtrEnabledStr != null && sdpInvHtrEnabledStr.equalsIgnoreCase("true")) {
                                 sdpInvHtrEnabled = true;
                             }
                             // With HTR or inventory HTR requested, a test request is added on the
                             // server. A result message containing "Invalid input for" gives the
                             // request error. Otherwise retrieveStatusFromJSONResponse must report
                             // "Request added successfully", or the message says the technician
                             // lacks permission.
                             if (sdpHtrEnabled || sdpInvHtrEnabled) {
                                 String responsefromSdpOD = HelpDeskFactory.getSDPODRequestObject().addRequest(addRequestSDPOD, "ADD_REQUEST", false, false);
                                 JSONObject responseJson = new JSONObject(responsefromSdpOD);
                                 JSONObject operationJson = responseJson.getJSONObject("operation");
                                 JSONObject resultJson = operationJson.getJSONObject("result");
                                 String message = resultJson.getString("message");                                
                                 if (message != null && message.contains("Invalid input for")) {
                                        resultJson.getString("input_field");
                                        logger.log(Level.INFO, "------------------------Response from SPDOD Server for addRequest--------------------" + responsefromSdpOD);
                                        errorMessage = I18N.getMsg("dc.admin.HelpDesk.sdpod.requesterror");
                                  }else{
                                      // These properties describe the test call for
                                      // retrieveStatusFromJSONResponse: a trial add-request with
                                      // worklog off.
                                      addRequestSDPOD.setProperty("OPERATION_NAME", "ADD_REQUEST");
                                      addRequestSDPOD.setProperty("TYPE_OF_OPERATION", "ADD_REQUEST");
                                      addRequestSDPOD.setProperty("IS_NOT_TRAIL", "false");
                                      addRequestSDPOD.setProperty("IS_WORKLOG_ENABLED", "false");
                                      final String trialMsgSDPOD = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdpOD, addRequestSDPOD);
                                      if (trialMsgSDPOD.contains("Request added successfully")) {
                                           sdpodlogger.log(Level.INFO, "################## The Authentication Key is Valid ##################");
                                        }
                                        else {                                           
                                            sdpodlogger.log(Level.WARNING, "Authentication Key is Invalid: Technician does not have permission to add request");
                                            errorMessage = I18N.getMsg("dc.admin.HelpDeskServerODSettingsAction.no_permission_for_tech_role") + " ";
                                            errorMessage = errorMessage + "<a style=\"color: blue;\" href=\"http://www.vendor.example/products/desktop-central/sdp-on-demand-invalid-authentication-key.html\" target=\"_blank\">" + I18N.getMsg("dc.common.LEARN_MORE") + "</a>";                                            
                                        }
                                	}
                              }
                          }
                         status.put("serverStatus", serverStatus);
                         status.put("errorMessage", errorMessage);
                     }catch (Exception e) {
                         sdpodlogger.log(Level.SEVERE, "Exception while updating the ServiceDesk Plus ondemand server details", (Throwable)e);
                     }
                     
            
                 } 
        // Runs after every path, including failed ones: the consent list is added, and the whole
        // status object is written as one line of JSON.
        try{
        final String[] groupList = { "ServiceDeskPlus", "ServiceDeskPlusOD","AssetExplorer","HelpDesk"};
        final JSONArray consentList = PrivacySettingsUtil.getConsentByGroup(groupList);
        status.put("consentList", consentList);
        response.getWriter().println(status);
        }
        catch(Exception e){
        	logger.log(Level.INFO, "Exception while getting consent list ");
        }
        // Feature settings are applied after the response has been written, so a failure there is
        // only logged and does not change the JSON the caller already received.
        if(fromRegenerate == null) {
   	      errorMessage = updateFeatureServerSettings(request);
    }  
        return null;
    }
    
    /**
     * Returns "pending", "saveandrestart" or the empty string. The socket connect is only a
     * reachability test of the given host and port; if it fails, the catch returns the empty
     * string. A value is computed only for https records whose server is not running and only when
     * jssecacerts exists, by comparing the file's creation day with today.
     */
    private String getrestartmessage(String serverAddress,int portNumber){
        String informationMsg="";
        try(Socket s = new Socket(serverAddress, portNumber)) {
            // Same detection chain as showServerSettingsPage; props ends as the last record read.
            Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME);
            boolean isSDPEnabled = false;
            boolean isSDPODEnabled = false;
            boolean isAEnabled = false;
            if (props != null) {
                isSDPEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
            }
           
            if (!isSDPEnabled) {
                props = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
                if (props != null) {
                    isSDPODEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                }
            }
           
            if (!isSDPEnabled && !isSDPODEnabled) {
                props = SolutionUtil.getInstance().getServerSettings(ASSETEXPLORER);
                if (props != null) {
                    isAEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                }
            }
            String infoProtocol= "";
            if (props.getProperty("PROTOCOL") != null) {
                infoProtocol = props.getProperty("PROTOCOL");
            }
            if(infoProtocol.equalsIgnoreCase("HTTPS")){
            	boolean isSDPServerRunning = false;
            	// HelpDesk uses its stored URL for the running check. In all other cases the
            	// AssetExplorer base URL is checked, also when HelpDeskOD is the enabled kind.
            	if(isSDPEnabled) {
            		isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning();
            	}else {
            		String baseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
            		isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning(baseURL);
            	}
            	 if(!isSDPServerRunning){
            	    final char SEP = File.separatorChar;
            	    String server_home = System.getProperty("server.home");
            	    File file = new File(server_home + SEP + "jre" + SEP + "lib" + SEP + "security" + SEP + "jssecacerts");
            	   if(file.isFile()) {
            		   Path p = Paths.get(file.getAbsolutePath());
            		   BasicFileAttributes view = Files.getFileAttributeView(p, BasicFileAttributeView.class).readAttributes();
            	       FileTime fileTime = view.creationTime(); 
            		   // Formatting and parsing through dd/MM/yy cuts both instants to midnight,
            		   // so diff counts calendar days rather than 24-hour spans. Example: file
            		   // created yesterday at 23:00 and now 01:00 gives diff 1.
            		   SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
            		   Date dateobj = new Date();
            		   String inputString1 = df.format(dateobj);
            		   String inputString2 = df.format(fileTime.toMillis());
            		   Date date1 = df .parse(inputString1); 
            		   Date date2 = df.parse(inputString2); 
            		   long diff = date1.getTime() - date2.getTime(); 
            		   // Dividing by 86,400,000 ms gives whole days. Example: created 2 days ago
            		   // gives 2, which is "pending"; 3 or more gives "saveandrestart".
            		   diff = diff / (24 * 60 * 60 *1000);
            		   if(diff < 3){
            			   informationMsg="pending";
            		   }else {
                           informationMsg="saveandrestart";
            		   }
            	   }
            	}
            }
        }catch(Exception e){
            logger.log(Level.INFO, "Exception while getting restart message ",e);
        }
        return informationMsg;
    }
    
    /**
     * Asks the target server's DCPluginServlet for version details, stores its license type, and
     * answers editionEqual false when exactly one side is MSP. Any failure, including a missing
     * isMSP value in the reply, answers editionEqual true.
     */
    public ActionForward checkEdition(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String sdpMSP = null;
        String host = null;
        String port = null;
        String protocol = null;
        String baseURL = null;
        host = request.getParameter("helpdeskHost");
        port = request.getParameter("helpdeskPort");
        protocol = request.getParameter("helpdeskProtocol");
        String sdpLicense = null;
        final JSONObject status = new JSONObject();
        try {

            status.put("editionEqual", "true");
            baseURL = protocol + "://" + host + ":" + port + "/";
            if (port != null && port.trim().length() != 0) {
                baseURL = protocol + "://" + host + ":" + port;
            }
            else {
                baseURL = protocol + "://" + host;
            }
            baseURL += "/servlets/DCPluginServlet?action=getVersionDetails";
            // The result map must carry isMSP and licenseType as strings; both are cast to String.
            final Map resultMap = SolutionUtil.getInstance().getValidationResultMap(baseURL);
            sdpMSP = (String) resultMap.get("isMSP");
            sdpLicense = (String) resultMap.get("licenseType");
            // Standard sets SDP_LICENSE_STANDARD to true and SDP_LICENSE to Standard. Any other
            // value clears the flag and stores the name, with a missing type stored as Enterprise.
            // showServerSettingsPage later reconciles these two parameters.
            if (sdpLicense != null && sdpLicense.equalsIgnoreCase("Standard")) {             
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE_STANDARD", "true");               
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE", "Standard");
            }else{
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE_STANDARD", "false");  
 	 	 	 	 	  if(sdpLicense == null) {
 	 	 	 	 		  sdpLicense = "Enterprise";
 	 	 	 	 	  }
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE", sdpLicense);
            }
            // Example: this server non-MSP and the target reporting true gives false; MSP here
            // with false there also gives false; matching values keep true.
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            logger.log(Level.WARNING, "service desk plus edition is msp=", sdpMSP);
            if (!isMSP) {
                if (sdpMSP.equalsIgnoreCase("true")) {
                    status.put("editionEqual", "false");
                }
            }
            else if (sdpMSP.equalsIgnoreCase("false")) {
                status.put("editionEqual", "false");
            }
            response.getWriter().println(status);
        }
        catch (Exception e) {
            try {
                status.put("editionEqual", "true");
                response.getWriter().println(status);
            }
            catch (Exception e2) {
                logger.log(Level.WARNING, "Exception while getting service desk plus MSP");
            }
        }
        return null;
    }

    /**
     * Clears SDP_LICENSE_STANDARD and XML post mode, and turns all ten feature flags off through
     * generateWMIClassesUtil. Server records, schedulers and agent settings are left as they are,
     * and no response body is written.
     */
    public ActionForward disableAllFeatures(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {           
            SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE_STANDARD", "false");
            SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");           
            final Properties props = new Properties();
            props.put("sdpMDMInventoryEnabled", false);
            props.put("sdpInventoryEnabled", false);
            props.put("sdpHtrEnabled", false);
            props.put("sdpInvHtrEnabled",false);
            props.put("sdpSwdEnabled", false);
            props.put("sdpRdsEnabled", false);    
            props.put("sdpMDMDelAssetEnabled", false);
            props.put("sdpDelAssetEnabled", false);
            props.put("sdpProhibitEnabled", false);
            props.put("sdpTemplateEnabled", false);
            generateWMIClassesUtil(props);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception while disabling the features", e);
        }
        return null;
    }

    /**
     * Records for the current user that the insecure-connection notice was dismissed:
     * ASSETEX_ENABLE_SECURE_MSG when aeEnabled is true, SDP_ENABLE_SECURE_MSG otherwise.
     * showServerSettingsPage reads these back into enableSecureComm.
     */
    public ActionForward closeSecureEnableMsg(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String sdpEnabled = null;   
        String aeEnabled = null;
        try {
            sdpEnabled = request.getParameter("sdpEnabled");
            aeEnabled = request.getParameter("aeEnabled");
            // The user id comes from the auth API, not from the request as in the other actions.
            final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String msgString = null;
            if(aeEnabled != null && aeEnabled.equalsIgnoreCase("true")){
            	SyMUtil.updateUserParameter(userID, "ASSETEX_ENABLE_SECURE_MSG", "true");
            }else{
            	SyMUtil.updateUserParameter(userID, "SDP_ENABLE_SECURE_MSG", "true");
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while closing the enable secure communication message");
        }
        return null;
    }
    
    /**
     * Answers htrAlert true only when HTR mode is stored on, the request moves away from it, a
     * HELP_DESK email address exists, and the customer's agent settings show the send-request
     * menu. Any exception answers false.
     */
    public ActionForward checkHtrAlert(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String sdpEnabled = null;
        String aeEnabled = null;
        String sdpodEnabled = null; 
        final JSONObject status = new JSONObject();
        try {
            sdpEnabled = request.getParameter("sdpEnabled");
            aeEnabled = request.getParameter("aeEnabled");
            sdpodEnabled = request.getParameter("sdpODEnabled");
            String enableHtr = request.getParameter("enableHtr");
            boolean sdpHtrEnabled = SolutionUtil.getInstance().isHTRIntegrationMode();
            // Moving away means AssetExplorer requested, or enableHtr false with HelpDesk or
            // HelpDeskOD requested. Example: HTR on, sdpEnabled true, enableHtr false passes; with
            // enableHtr true it does not.
            if (sdpHtrEnabled && ( "true".equalsIgnoreCase(aeEnabled) || ("false".equalsIgnoreCase(enableHtr) && ( "true".equalsIgnoreCase(sdpEnabled) || "true".equalsIgnoreCase(sdpodEnabled))) )) {
                final Long customerId = MSPWebClientUtil.getCustomerID(request);
                final String emailAddr = SettingsUtil.getEmailAddress("HELP_DESK", customerId);
                Boolean showSendReqMenu = false;
                // A null customer or customer 0 skips the agent settings read, so showSendReqMenu
                // stays false and the alert is false.
                if (customerId != null && !customerId.equals(new Long(0L))) {
                    final Properties props = AgentSettingsUtil.getAgentSettings(customerId);
                    if (props != null) {
                        showSendReqMenu = (Boolean) props.get("SHOW_SEND_REQ_MENU");
                    }
                }
                if (emailAddr != null && showSendReqMenu) {
                    status.put("htrAlert", "true");
                }else{
                    status.put("htrAlert", "false");
                }
            }else{
                 status.put("htrAlert", "false");
            }
            response.getWriter().println(status);
        }
        catch (Exception e) {           
                try {
                    status.put("htrAlert", "false");
                    response.getWriter().println(status);
                }
                catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception while getting the proh alert message");
                }
        }
        return null;
    }
    
     /**
      * Answers prohAlert true when prohibit mode is stored on, the request moves away from it, and
      * SdpProhibitSWPost.prohMsgAlert reports true. Any exception answers false.
      */
     public ActionForward checkProhSWAlert(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String sdpEnabled = null;
        String aeEnabled = null;
        String sdpodEnabled = null;
        String prohibitEnabled = null;
        String disableAllEnabled = null;
        final JSONObject status = new JSONObject();
        try {
            sdpEnabled = request.getParameter("sdpEnabled");
            aeEnabled = request.getParameter("aeEnabled");
            sdpodEnabled = request.getParameter("sdpODEnabled");
            prohibitEnabled = request.getParameter("prohibitEnabled");
            disableAllEnabled = request.getParameter("disableAllEnabled");
            boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode(); 
            // Moving away means AssetExplorer, HelpDeskOD or disable-all requested, or
            // prohibitEnabled false with HelpDesk requested. Example: prohibit on with sdpEnabled
            // true and prohibitEnabled true does not alert.
            if (sdpProhibitSWEnabled && ("true".equalsIgnoreCase(aeEnabled) || "true".equalsIgnoreCase(sdpodEnabled) || "true".equalsIgnoreCase(disableAllEnabled) ||
                    (("false".equalsIgnoreCase(prohibitEnabled) && "true".equalsIgnoreCase(sdpEnabled))))){
                boolean sdpProhMsgAlert = SdpProhibitSWPost.getInstance().prohMsgAlert(); 
                if (sdpProhMsgAlert) {
                    status.put("prohAlert", "true");
                }else{
                    status.put("prohAlert", "false");
                }
            }else{
                 status.put("prohAlert", "false");
            }
            response.getWriter().println(status);
        }
        catch (Exception e) {           
                try {
                    status.put("prohAlert", "false");
                    response.getWriter().println(status);
                }
                catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception while getting the proh alert message");
                }
        }
        return null;
    }
    /**
     * Turns every integration off after saving consents. Each enabled server record gets
     * sdpEnabled false, the HelpDeskOD schedulers stop, the remove-link flag is cleared, all ten
     * feature flags and XML post mode go off, diff settings are written, and agent tray files are
     * regenerated. The reply is plain text.
     */
    public ActionForward disableAll(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        Boolean isSdpEnabled = false;
        Boolean isSdpODEnabled = false;
        Boolean isAEEnabled = false;
        String errorMessage = "";
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        Long customerIdForConsent = customerId;
        Long userID = null;
        String consentDetails=request.getParameter("consentDetails");
        try {
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String userName=SYMClientUtil.getUserNameforUserID(userID);
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

            if (isMSP) {
                customerIdForConsent = null;
            }
            errorMessage=PrivacySettingsUtil.saveConsentDetails(consentDetails,userName,userID,customerIdForConsent);
            if(!errorMessage.equals("success")){
                request.setAttribute("errorMsg",errorMessage);
                logger.log(Level.SEVERE, "Error on saving consent while updating serviceDesk server settings");
                return this.showServerSettingsPage(mapping, form, request, response);
            }else {
                errorMessage = "";
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Error on saving consent while updating serviceDesk server settings");
        }
        try {
            // Pending approval requests are deleted before the feature flags are cleared below,
            // while isProhibitIntegrationMode can still report true.
            final boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode(); 
            if (sdpProhibitSWEnabled) {
                SdpProhibitSWPost.getInstance().deleteWaitingforApprovalRequest();
            }
            final Properties sdpProps = SolutionUtil.getInstance().getServerSettings(APPNAME);
            if (sdpProps != null) {
                isSdpEnabled = Boolean.TRUE.equals(sdpProps.get("IS_ENABLED"));
            }
            if (isSdpEnabled) {
                final Properties disablesdpProps = new Properties();
                disablesdpProps.put("sdpEnabled", "false");
                SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME, disablesdpProps);
                logger.log(Level.INFO, "################## Disabling the SDP Server ##################");
                sdpodlogger.log(Level.INFO,"################## Disabling the SDP Server ##################");
            }
            // Each record is checked separately, so any combination of enabled kinds is switched
            // off in one call.
            final Properties sdpodProps = SolutionUtil.getInstance().getServerSettings(APPNAME_SDPOD);
            if (sdpodProps != null) {
                isSdpODEnabled = Boolean.TRUE.equals(sdpodProps.get("IS_ENABLED"));
            }
            if (isSdpODEnabled) {
                final Properties disablesdpodProps = new Properties();
                disablesdpodProps.put("sdpEnabled", "false");
                SolutionUtil.getInstance().addOrUpdateServerSettings(APPNAME_SDPOD, disablesdpodProps);
                // Both HelpDeskOD schedulers are disabled only when the HelpDeskOD record was
                // enabled.
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODSoftwareTypeChangeScheduler");
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODZipProcessingScheduler");
                sdpodlogger.log(Level.INFO,"################## Disabling the SDP On-Demand Server ##################");
            }
            final Properties assetExporerProps = SolutionUtil.getInstance().getServerSettings(ASSETEXPLORER);
            if (assetExporerProps != null) {
                isAEEnabled = Boolean.TRUE.equals(assetExporerProps.get("IS_ENABLED"));
            }
           if (isAEEnabled) {
                final Properties disablesdpodProps = new Properties();
                disablesdpodProps.put("sdpEnabled", "false");
                SolutionUtil.getInstance().addOrUpdateServerSettings(ASSETEXPLORER, disablesdpodProps);
                sdpodlogger.log(Level.INFO,"################## Disabling the SDP On-Demand Server ##################");
           }
           // The remove-link flag is reset to false here, the same value updateSDPLinkStatus
           // stores for a missing parameter.
           final Boolean removeSDPLinkSDPOD = false;
            SolutionUtil.getInstance().setRemoveSDPLink(removeSDPLinkSDPOD);
            logger.log(Level.INFO, "Remove SDP link value has been set Successfully (For Disabling DC-SDP & DC-SDPOD Server Integration). Current status - " + removeSDPLinkSDPOD);
            sdpodlogger.log(Level.INFO, "Remove SDP link value has been set Successfully (For Disabling DC-SDP & DC-SDPOD Server Integration). Current status - " + removeSDPLinkSDPOD);
            

            final Properties props = new Properties();
            props.put("sdpMDMInventoryEnabled", false);
            props.put("sdpInventoryEnabled", false);
            props.put("sdpHtrEnabled", false);
            props.put("sdpInvHtrEnabled",false);
            props.put("sdpSwdEnabled", false);
            props.put("sdpRdsEnabled", false);
            props.put("sdpMDMDelAssetEnabled", false);
            props.put("sdpDelAssetEnabled", false);
            props.put("sdpProhibitEnabled", false);
            props.put("sdpTemplateEnabled", false);
            generateWMIClassesUtil(props);
            SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
            // This path passes "1","0" to updateDiffSettings; the feature updaters pass other
            // pairs.
            InvDBUtil.getInstance().updateDiffSettings("1", "0");
            updateSDPDetailsInAgentTray();
            // UserMappingScheduler is disabled unless SERVICENOW_USERMAPPING is the text "true";
            // the same rule appears in each feature updater.
            final String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
            if(userMappingEnabled == null || !userMappingEnabled.equalsIgnoreCase("true")){
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "UserMappingScheduler");
            }
            logger.log(Level.INFO, "################## Integration Settings Disabled Successfully ##################");
            sdpodlogger.log(Level.INFO,"################## Integration Settings Disabled Successfully ##################");
            // errorMessage is empty after a successful consent save, so the disabled message is
            // written. A consent failure has already returned with the page.
            if(errorMessage != null && !errorMessage.equals("")){
                response.getWriter().write(errorMessage);
            }else{
                String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Disabled_Successfully");
                response.getWriter().write(sucessMessage);
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Exception while disabling the servicedesk plus integration", (Throwable)e);
        }
        return null;
    }

    /**
     * Answers serverStatus running, pending, saveandrestart or not running. keyStatus is added
     * when the server runs, a key is stored, and validateKey returns non-empty text. The running
     * check uses the stored URL, while the restart message probes the host and port from the
     * request. A missing or non-numeric port throws and answers not running.
     */
    public ActionForward checkSDPServerStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String keyStatus = "";
        String serverStatus = "not running";
        final JSONObject status = new JSONObject();
        try {
        	Properties props = SolutionUtil.getInstance().getServerSettings(APPNAME);
        	String sdpAuthKey ="";
        	// The stored key is decoded with Encoder.convertFromBase before validation.
        	if(props.getProperty("AUTHENDICATION_KEY") != null) {
        	sdpAuthKey = props.getProperty("AUTHENDICATION_KEY");
            sdpAuthKey = Encoder.convertFromBase(sdpAuthKey);
            request.setAttribute("sdpAuthKey",sdpAuthKey);
        	}
            final String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            final String serverAddress = request.getParameter("helpdeskHost");
            final int portNumber = Integer.valueOf(request.getParameter("helpdeskPort"));
            String restartMeassage = getrestartmessage(serverAddress,portNumber);
            boolean isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning();
            if (isSDPServerRunning) {
                serverStatus = "running";
                // validating key only if sdp server is running
                if(props.getProperty("AUTHENDICATION_KEY") != null) {
                keyStatus = SolutionUtil.getInstance().validateKey(baseURL + "/", sdpAuthKey);
                   if (keyStatus != null && !keyStatus.equals("")) {
                    status.put("keyStatus", keyStatus);
                	  }
                }
            }
            else if(restartMeassage.equalsIgnoreCase("pending")){
                  serverStatus = "pending";
            }else if(restartMeassage.equalsIgnoreCase("saveandrestart")){
                  serverStatus = "saveandrestart";
            } 
              else {
                serverStatus = "not running";
            }
        }
        catch (Exception e) {
            serverStatus = "not running";
        }
        try {
            status.put("serverStatus", serverStatus);
            response.getWriter().println(status);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Problem while printing server status in response ", ex);
        }
        return null;
    }
    
    /**
     * Same as checkSDPServerStatus but with the AssetExplorer base URL and no key check.
     */
    public ActionForward checkAEServerStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String serverStatus = "not running";
        final JSONObject status = new JSONObject();
        try {    
            final String baseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
            final String serverAddress = request.getParameter("helpdeskHost");
            final int portNumber = Integer.valueOf(request.getParameter("helpdeskPort"));
            String restartMeassage = getrestartmessage(serverAddress,portNumber);
            boolean isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning(baseURL);
            if (isSDPServerRunning) {
                serverStatus = "running";
            }else if(restartMeassage.equalsIgnoreCase("pending")){
                serverStatus = "pending";
            }else if(restartMeassage.equalsIgnoreCase("saveandrestart")){
                serverStatus = "saveandrestart";
            }else {
                serverStatus = "not running";
            }
        }
        catch (Exception e) {
            serverStatus = "not running";
        }
        try {
            status.put("serverStatus", serverStatus);
            response.getWriter().println(status);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Problem while printing server status in response ", ex);
        }
        return null;
    }
    
    /**
     * Answers serverStatus from the text of validateSDPODServerSettings, and keyStatus "false"
     * when the key reply lacks all three accepted phrases. An unknownhostException reply also
     * forces not running. A valid key adds no keyStatus.
     */
    public ActionForward checkSDPODServerStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String keyStatus = "";
        String serverStatus = "not running";
        final JSONObject status = new JSONObject();
        try {
            String helpdeskHost = "";
            String baseURL = "";
            String urlParams = "";
            baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
            urlParams = SDPODIntegrationUtil.getInstance().getServiceDeskODURLParams(TYPE_OF_REQUEST);
            String errorMessage = "";
            errorMessage = SDPODIntegrationUtil.getInstance().validateSDPODServerSettings(baseURL);
                if (errorMessage.contains("Server Unreachable")) {
                serverStatus = "not running";
                }
                else {
                serverStatus = "running";
                }
                request.setAttribute("serverStatus",serverStatus);
                final String responseSDPOD = SDPODIntegrationUtil.getInstance().validateKeySDPOD(baseURL + urlParams);
                // Same three accepted phrases as the HelpDeskOD save path, so the poll and the
                // save agree on what counts as a valid key.
                if (!responseSDPOD.contains("Request details fetched successfully") && !responseSDPOD.contains("No request found with id") && !responseSDPOD.contains("Invalid input for REQUESTID")) {
                    if (responseSDPOD.contains("unknownhostException")) {
                        keyStatus = "false";
                        status.put("keyStatus", keyStatus);
                        serverStatus = "not running";
                    }
                    else {
                        keyStatus = "false";
                        status.put("keyStatus", keyStatus);
                        sdpodlogger.log(Level.WARNING, "Authentication Key is Invalid  (Checking Server Status)");
                    }
                }
                else {                    
                    sdpodlogger.log(Level.INFO, "################## The Authentication Key is Valid (Checking Server Status)##################");
                }            
        }
        catch (Exception e) {
            serverStatus = "not running";
        }
        try {
            status.put("serverStatus", serverStatus);
            response.getWriter().println(status);
        }
        catch (Exception ex) {
            sdpodlogger.log(Level.WARNING, "Problem while Checking SDPOD server status in response ", ex);
        }
        return null;
    }

    /**
     * Saves consents, then sets the single integration mode named by updatedParam to isEnabled and
     * answers with the consent list. Boolean.valueOf treats anything other than "true", ignoring
     * case, as false. updatedParam must be present, because it is compared with equalsIgnoreCase
     * right after the mode is written.
     */
    public ActionForward enableDisableFeature(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        JSONObject status = new JSONObject();
        String errorMessage = "";
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        Long customerIdForConsent = customerId;
        Long userID = null;
        String consentDetails=request.getParameter("consentDetails");
        String sdpodEnabled=request.getParameter("sdpodEnabled");
        // The AssetExplorer flag arrives in parameter aEEnaled.
        String aeEnabled = request.getParameter("aEEnaled");
        try {
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String userName=SYMClientUtil.getUserNameforUserID(userID);
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

            if (isMSP) {
                customerIdForConsent = null;
            }
            errorMessage=PrivacySettingsUtil.saveConsentDetails(consentDetails,userName,userID,customerIdForConsent);
            if(!errorMessage.equals("success")){
                request.setAttribute("errorMsg",errorMessage);
                logger.log(Level.SEVERE, "Error on saving consent while updating serviceDesk server settings");
                return this.showServerSettingsPage(mapping, form, request, response);
            }else {
                errorMessage = "";
                String isEnabled = request.getParameter("isEnabled");
                String updatedParam = request.getParameter("updatedParam");
                SolutionUtil.getInstance().setIntegrationMode(Boolean.valueOf(isEnabled), updatedParam);
                // Turning HTR on pushes help desk properties and agent settings to all customers.
                // Turning it off clears agent settings only when no HELP_DESK email is set for the
                // request's customer.
                if (updatedParam.equalsIgnoreCase("SDP_HTR_INTEGRATION") && isEnabled != null && isEnabled.equalsIgnoreCase("true")) {
                    SettingsUtil.setHelpDeskPropsForAllCustomer();
                    SettingsUtil.updateAgentSettingsForAllCustomer(true);
                } else if (updatedParam.equalsIgnoreCase("SDP_HTR_INTEGRATION")) {
                    final String emailAddr = SettingsUtil.getEmailAddress("HELP_DESK", customerId);
                    if (emailAddr == null) {
                        SettingsUtil.updateAgentSettings(customerId, false);
                        SettingsUtil.updateAgentSettingsForAllCustomer(false);
                    }
                }
                // Up to three diff-settings calls run in this order: "1","1" for HelpDeskOD
                // inventory on, then "0","0" for AssetExplorer, then "0","0" on MSP. An MSP setup
                // therefore always makes the "0","0" call last.
                if (sdpodEnabled != null && sdpodEnabled.equalsIgnoreCase("true") && updatedParam.equalsIgnoreCase("SDP_INV_INTEGRATION") && (isEnabled != null && isEnabled.equalsIgnoreCase("true"))) {
                    InvDBUtil.getInstance().updateDiffSettings("1", "1");
                }
                if (aeEnabled != null && aeEnabled.equalsIgnoreCase("true")){
                	InvDBUtil.getInstance().updateDiffSettings("0", "0");
                }
                if(isMSP){
                	InvDBUtil.getInstance().updateDiffSettings("0", "0");
                }
                final String[] groupList = { "ServiceDeskPlus", "ServiceDeskPlusOD","AssetExplorer","HelpDesk" };
                final JSONArray consentList = PrivacySettingsUtil.getConsentByGroup(groupList);
                status.put("consentList", (Object) consentList);
                response.getWriter().println(status);
            }
        }catch (Exception e){
            logger.log(Level.INFO, "Exception while enable or disable the features ", e);
        }
        return null;
    }
    
    /**
     * Applies the HelpDeskOD feature form. It stores the owner and software-type options, manages
     * the two HelpDeskOD schedulers, and passes inventory, HTR, inventory HTR, MDM inventory and
     * asset delete to generateWMIClassesUtil with the other five flags forced off. Outcome is
     * reported through request attributes and the log; it returns the empty message.
     */
    public String updateSDPODFeatureSettings(final HttpServletRequest request) {
        String errorMessage = "";
        try {
            final Properties props = new Properties();
            final String sdpInventoryEnabledStr = request.getParameter("ENABLE_INVENTORY");
            final String delAssetValue = request.getParameter("deleteAsset"); 
            // postOwner and postSWType are stored only when present; a missing value keeps the
            // stored one.
            final String postOwner = request.getParameter("postOwner");
            if(postOwner != null){
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_POST_OWNER", postOwner);
            }
            final String swTypePost =request.getParameter("postSWType");
            if (swTypePost !=null) {
                SolutionUtil.getInstance().updateIntegrationParameter("SDPOD_SWTYPE_POST", swTypePost);
            }         
            boolean sdpInventoryEnabled = false;            
            if (sdpInventoryEnabledStr != null && sdpInventoryEnabledStr.equalsIgnoreCase("true")) {
                sdpInventoryEnabled = true;
                    // With inventory on, SDPODSoftwareTypeChangeScheduler follows postSWType: for
                    // "managed" it is enabled if it exists and created otherwise; any other or
                    // missing value disables it.
                    if ((swTypePost !=null && swTypePost.equalsIgnoreCase("managed"))) {
                     if(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SDPODSoftwareTypeChangeScheduler")) {
                               ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "SDPODSoftwareTypeChangeScheduler");
                          }else {
                              final SDPODSoftwareTypeChangeTask softwareChange = SDPODSoftwareTypeChangeTask.class.newInstance();
                              softwareChange.createSoftwareTypeChanginginSDPODTask();
                          }
                     }else {
                          ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODSoftwareTypeChangeScheduler");
                     }                
                // SDPODZipProcessingScheduler is enabled only if it already exists; nothing in
                // this class creates it.
                if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SDPODZipProcessingScheduler")) {
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "SDPODZipProcessingScheduler");
                }
                CustomerInfoUtil.getInstance().isMSP();
            } else {
                // Inventory off disables both HelpDeskOD schedulers.
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODZipProcessingScheduler");
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODSoftwareTypeChangeScheduler");
            }
            boolean sdpDelAssetEnabled = false;
            // The delete value is stored as given, and anything other than "none" (ignoring case)
            // turns the delete flag on. Example: "none" gives false and any other text gives true;
            // a missing value stores nothing and leaves the flag false.
            if (delAssetValue != null) {
                if(!delAssetValue.equalsIgnoreCase("none")) {
                	sdpDelAssetEnabled = true;
                }
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_ASSET_DEL_VALUE", delAssetValue);
            }
            props.put("sdpInventoryEnabled", sdpInventoryEnabled);
            final String sdpHtrEnabledStr = request.getParameter("ENABLE_HTR");
            boolean sdpHtrEnabled = false;
            if (sdpHtrEnabledStr != null && sdpHtrEnabledStr.equalsIgnoreCase("true")) {
                sdpHtrEnabled = true;
            }
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            // HTR on pushes help desk properties to all customers; HTR off clears this customer's
            // agent setting only when it has no HELP_DESK email. Either way, the HTR state is then
            // applied to every customer's agent settings.
            if (sdpHtrEnabled) {
                SettingsUtil.setHelpDeskPropsForAllCustomer();
            } else {
                final String emailAddr = SettingsUtil.getEmailAddress("HELP_DESK", customerId);
                if (emailAddr == null) {
                    SettingsUtil.updateAgentSettings(customerId, false);
                }
            }
            props.put("sdpHtrEnabled", sdpHtrEnabled);
            SettingsUtil.updateAgentSettingsForAllCustomer(sdpHtrEnabled);
            final String sdpInvHtrEnabledStr = request.getParameter("ENABLE_INVHTR");
            boolean sdpInvHtrEnabled = false;
            if (sdpInvHtrEnabledStr != null && sdpInvHtrEnabledStr.equalsIgnoreCase("true")) {
                sdpInvHtrEnabled = true;
            }
            props.put("sdpInvHtrEnabled", sdpInvHtrEnabled);
            final String sdpMDMInventoryEnabledStr = request.getParameter("ENABLE_MDM_INVENTORY");
            boolean sdpMDMInventoryEnabled = false;
            if (sdpMDMInventoryEnabledStr != null && sdpMDMInventoryEnabledStr.equalsIgnoreCase("true")) {
                sdpMDMInventoryEnabled = true;
            }
            props.put("sdpMDMInventoryEnabled", sdpMDMInventoryEnabled);           
            // These five features are written false on every HelpDeskOD save, whatever the form
            // sent.
            props.put("sdpSwdEnabled", false);   
            props.put("sdpRdsEnabled", false);          
            props.put("sdpMDMDelAssetEnabled", false);
            props.put("sdpDelAssetEnabled", sdpDelAssetEnabled);
            props.put("sdpProhibitEnabled", false);            
            props.put("sdpTemplateEnabled", false); 
            generateWMIClassesUtil(props);
            // The HelpDeskOD path passes "1","1" to updateDiffSettings, then regenerates agent
            // tray files so agents pick up the new settings.
            InvDBUtil.getInstance().updateDiffSettings("1", "1");
            updateSDPDetailsInAgentTray();
            final String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
            if(userMappingEnabled == null || !userMappingEnabled.equalsIgnoreCase("true")){
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "UserMappingScheduler");
            }            
            sdpodlogger.log(Level.INFO, "################## SDPOD Server Settings Enabled Successfully ##################");            
            if(errorMessage != null && !errorMessage.equals("")) {
                request.setAttribute("errorMsg",errorMessage);
            }else {
                final String sucessMessage = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Updated_Successfully");
                request.setAttribute("successMsg", (Object) sucessMessage);
            }
        }
        catch (Exception e) {
            sdpodlogger.log(Level.SEVERE, "Exception while updating the ServiceDesk Plus Ondemand feature Details");
        }
        return errorMessage;
    }
    
    /**
     * Applies the HelpDesk feature form: parses each ENABLE_* parameter, stores the option values
     * that are present, adjusts help desk agent settings, and forces asset features off under a
     * standard license. It then writes the ten flags, sets diff settings by server build, and
     * manages the user mapping scheduler. It ends by reinitialising SolutionUtil and updating the
     * tracking property, and returns null.
     */
    public String updateSDPFeatureSettings(final HttpServletRequest request) {
        String errorMessage = "";
        try {
        	final String delAssetValue = request.getParameter("deleteAsset");
        	final String postOwner=request.getParameter("postOwner");
        	final String createTemplate=request.getParameter("createTemplate");
        	final String deleteMDMAsset=request.getParameter("deleteMDMAsset");
        	final String postMDMOwner=request.getParameter("postMDMOwner");
        	// Each ENABLE_* flag is true only for the text "true", ignoring case; a missing
        	// parameter means false.
        	final String sdpInventoryEnabledStr = request.getParameter("ENABLE_INVENTORY");
            boolean sdpInventoryEnabled = false;
            if (sdpInventoryEnabledStr != null && sdpInventoryEnabledStr.equalsIgnoreCase("true")) {
                sdpInventoryEnabled = true;
            }
            final String sdpTemplateActionStr = request.getParameter("ENABLE_TEMPLATE");
            boolean sdpTemplateAction = false;
            if (sdpTemplateActionStr != null && sdpTemplateActionStr.equalsIgnoreCase("true")) {
                sdpTemplateAction = true;
            }
            final String sdpMDMInventoryEnabledStr = request.getParameter("ENABLE_MDM_INVENTORY");
            boolean sdpMDMInventoryEnabled = false;
            if (sdpMDMInventoryEnabledStr != null && sdpMDMInventoryEnabledStr.equalsIgnoreCase("true")) {
                sdpMDMInventoryEnabled = true;
            }
            final String sdpSwdEnableStr = request.getParameter("ENABLE_SWD");
            boolean sdpSwdEnabled = false;
            if (sdpSwdEnableStr != null && sdpSwdEnableStr.equalsIgnoreCase("true")) {
                sdpSwdEnabled = true;
            }
            final String sdpRdsWorklogEnableStr = request.getParameter("ENABLE_RDS");
            boolean sdpRdsEnabled = false;
            if (sdpRdsWorklogEnableStr != null && sdpRdsWorklogEnableStr.equalsIgnoreCase("true")) {
                sdpRdsEnabled = true;
            }           
            final String sdpProhibitEnabledStr = request.getParameter("ENABLE_PROHIBITSW");
            boolean sdpProhibitEnabled = false;
            if (sdpProhibitEnabledStr != null && sdpProhibitEnabledStr.equalsIgnoreCase("true")) {
                sdpProhibitEnabled = true;
            }
            // The request template is stored only when prohibit is enabled, so turning prohibit
            // off keeps the previously stored template.
            if(sdpProhibitEnabled){
            	String sdpProhibitRequest=request.getParameter("SDP_REQUEST_TEMPLATE");
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_REQUEST_TEMPLATE", sdpProhibitRequest);
            }
            final String sdpHtrEnabledStr = request.getParameter("ENABLE_HTR");
            boolean sdpHtrEnabled = false;
            if (sdpHtrEnabledStr != null && sdpHtrEnabledStr.equalsIgnoreCase("true")) {
                sdpHtrEnabled = true;
            }
            final String sdpInvHtrEnabledStr = request.getParameter("ENABLE_INVHTR");
            boolean sdpInvHtrEnabled = false;
            if (sdpInvHtrEnabledStr != null && sdpInvHtrEnabledStr.equalsIgnoreCase("true")) {
                sdpInvHtrEnabled = true;
            }
            boolean sdpDelAssetEnabled = false;
            if (delAssetValue != null ) {
                if(!delAssetValue.equalsIgnoreCase("none")){
                	sdpDelAssetEnabled = true;
                }
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_ASSET_DEL_VALUE", delAssetValue);
            }
            // The MDM delete value follows the same rule as the asset delete value: stored when
            // present, and enabled for anything but "none".
            boolean sdpMDMDelAssetEnabled = false;
            if(deleteMDMAsset!=null){
                if(!deleteMDMAsset.equalsIgnoreCase("none")){
                	sdpMDMDelAssetEnabled = true;
                }
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_MDM_ASSET_DEL_VALUE", deleteMDMAsset);
            }
            // sdpPostOwner is true for any present value other than "none"; together with
            // inventory it later decides the user mapping scheduler.
            boolean sdpPostOwner = false;
            if(postOwner!=null){
                if(!postOwner.equalsIgnoreCase("none")) {
            		sdpPostOwner = true;
            	}
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_POST_OWNER", postOwner);
            }
            // The MDM owner and template action are stored verbatim when present and do not affect
            // any flag here.
            if(postMDMOwner!=null){
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_MDM_POST_OWNER", postMDMOwner);
            }
            if(createTemplate!=null){
                SolutionUtil.getInstance().updateIntegrationParameter("SDP_TEMPLATE_ACTION", createTemplate);
            }
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            if (sdpHtrEnabled) {
                SettingsUtil.setHelpDeskPropsForAllCustomer();
            } else {
                final String emailAddr = SettingsUtil.getEmailAddress("HELP_DESK", customerId);
                if (emailAddr == null) {
                    SettingsUtil.updateAgentSettings(customerId, false);
                }
            }
            SettingsUtil.updateAgentSettingsForAllCustomer(sdpHtrEnabled);
            // When prohibit is off and HTR is on, HelpDeskOD processing is stopped: both its
            // schedulers, its populator thread, and pending prohibit approval requests if prohibit
            // mode is still stored on.
            if(!sdpProhibitEnabled){
            if (sdpHtrEnabledStr != null && sdpHtrEnabledStr.equalsIgnoreCase("true")) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODZipProcessingScheduler");
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODSoftwareTypeChangeScheduler");
                SDPODInvDataPopulator.getInstance().stopSDPODThread();
                final boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode(); 
                if (sdpProhibitSWEnabled) {
                    SdpProhibitSWPost.getInstance().deleteWaitingforApprovalRequest();
                }
            }
           }
            // A standard license outside MSP forces inventory, MDM inventory and both delete
            // features off. The two asset consents, ITAssetRequire and ITMDMAssetRequire, are
            // recorded as denied and their status rows deleted; the ids come from
            // consentIdForCosentName.
            final String sdpLicense = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE_STANDARD");
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (sdpLicense != null && sdpLicense.equalsIgnoreCase("true")&& !isMSP) {
                sdpInventoryEnabled = false;
                sdpMDMDelAssetEnabled = false;
                sdpMDMInventoryEnabled = false;
                sdpDelAssetEnabled = false;
                final Long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                PrivacySettingsUtil.saveConsentValue(userId, sdpInventoryEnabled, consentIdForCosentName("ITAssetRequire","ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpMDMInventoryEnabled, consentIdForCosentName("ITMDMAssetRequire","ServiceDeskPlus"), customerId);
                ConsentStatusUtil.deleteConsentStatusDetails(consentIdForCosentName("ITAssetRequire","ServiceDeskPlus"));
                ConsentStatusUtil.deleteConsentStatusDetails(consentIdForCosentName("ITMDMAssetRequire","ServiceDeskPlus"));
            }
            // The flags written here are the values after the license override above, not the raw
            // form values.
            final Properties props = new Properties();
            props.put("sdpMDMInventoryEnabled", sdpMDMInventoryEnabled);
            props.put("sdpInventoryEnabled", sdpInventoryEnabled);
            props.put("sdpHtrEnabled", sdpHtrEnabled);
            props.put("sdpInvHtrEnabled",sdpInvHtrEnabled);
            props.put("sdpSwdEnabled", sdpSwdEnabled);
            props.put("sdpRdsEnabled", sdpRdsEnabled);
            props.put("sdpMDMDelAssetEnabled", sdpMDMDelAssetEnabled);
            props.put("sdpDelAssetEnabled", sdpDelAssetEnabled);
            props.put("sdpProhibitEnabled", sdpProhibitEnabled);
            props.put("sdpTemplateEnabled", sdpTemplateAction);
            generateWMIClassesUtil(props);
            // Outside MSP the stored build number decides the diff settings: build 9302 or lower,
            // or no stored build, gives "0","0", and anything above gives "1","1". Example: 9303
            // gives "1","1". MSP setups always get "0","0". A non-numeric build throws and skips
            // the rest of the method.
            if(!isMSP) {
            	final String sdpBuildValue = SolutionUtil.getInstance().getSDPBuildNumber();
            if(sdpBuildValue != null) {
            final int sdpBuild = Integer.valueOf(sdpBuildValue);
            logger.log(Level.INFO, "Going to update Diff notifiation.xml");
            if(sdpBuild <= 9302){
                InvDBUtil.getInstance().updateDiffSettings("0", "0");
            }
            else {
                InvDBUtil.getInstance().updateDiffSettings("1", "1");
             }
            }else {
            	InvDBUtil.getInstance().updateDiffSettings("0", "0");
            }
            }else {
            	InvDBUtil.getInstance().updateDiffSettings("0", "0");
            }
            // The HelpDeskOD populator thread is stopped on every HelpDesk feature save.
            SDPODInvDataPopulator.getInstance().stopSDPODThread();
            updateSDPDetailsInAgentTray();
            // Inventory plus a post owner other than "none" needs UserMappingScheduler: it is
            // created through UserMappingtoSDP if absent and enabled otherwise, and HelpDeskOD zip
            // processing is disabled. In every other case the scheduler is disabled unless
            // SERVICENOW_USERMAPPING is "true".
            if(sdpInventoryEnabled && sdpPostOwner){
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODZipProcessingScheduler");
                    if(!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("UserMappingScheduler")){
                    final UserMappingtoSDP userMapping=UserMappingtoSDP.class.newInstance();
                    userMapping.createuserMappingtoSDPTask();
                    logger.log(Level.INFO, "Going to create a Scheuler for SDPDC user mapping");
                    }else {
                        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "UserMappingScheduler");
                    }  
                }else{
                    final String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
                    if(userMappingEnabled == null || !userMappingEnabled.equalsIgnoreCase("true")){
                        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "UserMappingScheduler");
                    }
               }           
            logger.log(Level.INFO, "################## SDP Server Settings Enabled Successfully ##################");
        	SolutionUtil.reInitializeObject(); //reinitializing SolutionUtil instance
        	SolutionUtil.getInstance().updateSDPPropertyForTracking();
        }
        catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception While updating the ServiceDesk Plus FeatureDetails");
        }
        return null;
    }
    
    /**
     * AssetExplorer keeps only inventory and MDM inventory; the other eight flags are forced off,
     * the diff settings call gets "0","0", and both HelpDeskOD schedulers are disabled. Returns
     * null.
     */
    public String updateAssetExplorerFeature(final HttpServletRequest request) {
        String errorMessage = "";
        try {	
        	 final String sdpInventoryEnabledStr = request.getParameter("ENABLE_INVENTORY");
             boolean sdpInventoryEnabled = false;
             if (sdpInventoryEnabledStr != null && sdpInventoryEnabledStr.equalsIgnoreCase("true")) {
                 sdpInventoryEnabled = true;
             }
             final String sdpMDMInventoryEnabledStr = request.getParameter("ENABLE_MDM_INVENTORY");
             boolean sdpMDMInventoryEnabled = false;
             if (sdpMDMInventoryEnabledStr != null && sdpMDMInventoryEnabledStr.equalsIgnoreCase("true")) {
                 sdpMDMInventoryEnabled = true;
             }
             InvDBUtil.getInstance().updateDiffSettings("0", "0");
             updateSDPDetailsInAgentTray();
             // The prohibit check runs before generateWMIClassesUtil clears the prohibit flag, so
             // pending requests are still found and deleted.
             final boolean sdpProhibitSWEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode(); 
             if (sdpProhibitSWEnabled) {
                     SdpProhibitSWPost.getInstance().deleteWaitingforApprovalRequest();
             }
             final String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
             if(userMappingEnabled == null || !userMappingEnabled.equalsIgnoreCase("true")){
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "UserMappingScheduler");
               }
             SolutionUtil.reInitializeObject(); //reinitializing SolutionUtil instance
             final Properties props = new Properties();
             props.put("sdpMDMInventoryEnabled", sdpMDMInventoryEnabled);
             props.put("sdpInventoryEnabled", sdpInventoryEnabled);
             props.put("sdpHtrEnabled", false);
             props.put("sdpInvHtrEnabled", false);
             props.put("sdpSwdEnabled", false);
             props.put("sdpRdsEnabled", false);
             props.put("sdpMDMDelAssetEnabled", false);
             props.put("sdpDelAssetEnabled", false);
             props.put("sdpProhibitEnabled", false);
             props.put("sdpTemplateEnabled", false);
             generateWMIClassesUtil(props);
             ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODZipProcessingScheduler");
             ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "SDPODSoftwareTypeChangeScheduler");
             SolutionUtil.getInstance().updateSDPPropertyForTracking();
        }
        catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception While updating the ServiceDesk Plus FeatureDetails");
        }
        return null;
    }

    /**
     * Runs one updater chosen by precedence: HelpDeskOD first, then HelpDesk, then AssetExplorer.
     * If more than one flag is "true", only the first runs; if none is, nothing changes. Returns
     * the empty message it started with.
     */
    public String updateFeatureServerSettings(final HttpServletRequest request) {
        request.setAttribute("selectedTreeElem", "helpDeskServerSettings");
        request.setAttribute("selectedTab", "Admin");
        String errorMessage = "";
        try {
            final String serviceDeskPlusODEnabledStr = request.getParameter("sdpodEnabled");
            final String serviceDeskPlusEnabledStr = request.getParameter("sdpEnabled");
            final String assetExplorerEnabledStr = request.getParameter("aeEnabled");
            if (serviceDeskPlusODEnabledStr != null && serviceDeskPlusODEnabledStr.equalsIgnoreCase("true")) {
              updateSDPODFeatureSettings(request);               
            } else if (serviceDeskPlusEnabledStr != null && serviceDeskPlusEnabledStr.equalsIgnoreCase("true")) {
                updateSDPFeatureSettings(request);
            } else if (assetExplorerEnabledStr != null && assetExplorerEnabledStr.equalsIgnoreCase("true")) {
                updateAssetExplorerFeature(request);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception While updating the  FeatureDetails");
        }
        return errorMessage;
    }
    
    /**
     * Writes host, port and protocol under the HelpDesk key only when all three are non-null;
     * otherwise it does nothing and raises no error.
     */
    public void updateServerDetails(final String helpdeskHost, final String helpdeskPort, final String helpdeskProtocol) throws SyMException {
        final Properties serverProps = new Properties();
        if (HelpDeskServerSettingsAction.APPNAME != null && helpdeskHost != null && helpdeskPort != null && helpdeskProtocol != null) {
            serverProps.put("helpdeskHost", helpdeskHost);
            serverProps.put("helpdeskPort", helpdeskPort);
            serverProps.put("helpdeskProtocol", helpdeskProtocol);
            SolutionUtil.getInstance().addOrUpdateServerSettings(HelpDeskServerSettingsAction.APPNAME, serverProps);
            logger.log(Level.INFO, "Successfully saved the help desk Server settings in HelpDeskServerSettingsAction");
        }
    }
    
    /**
     * Like the three-argument form, but the host comes from the request and a non-null key is
     * encoded with Encoder.convertToNewBase.
     */
    public void updateServerDetails(final HttpServletRequest request, final String helpdeskPort, final String helpdeskProtocol, String sdpAuthKey, final String action) throws Exception {
        final String helpdeskHost = request.getParameter("helpdeskHost");
        final Properties serverProps = new Properties();
        if (HelpDeskServerSettingsAction.APPNAME != null && helpdeskHost != null && helpdeskPort != null && helpdeskProtocol != null) {
            serverProps.put("helpdeskHost", helpdeskHost);
            serverProps.put("helpdeskPort", helpdeskPort);
            serverProps.put("helpdeskProtocol", helpdeskProtocol);
                if (sdpAuthKey != null) {
                    sdpAuthKey = Encoder.convertToNewBase(sdpAuthKey);
                    serverProps.put("sdpAuthKey", sdpAuthKey);
                }
            // Action "init" inserts only when no HelpDesk record exists, so it never overwrites
            // stored settings; any other action, including null, writes unconditionally.
            if (action != null && action.equals("init")) {
                final Properties props = SolutionUtil.getInstance().getServerSettings(HelpDeskServerSettingsAction.APPNAME);
                if (props == null) {
                    SolutionUtil.getInstance().addOrUpdateServerSettings(HelpDeskServerSettingsAction.APPNAME, serverProps);
                }
            }
            else {
				SolutionUtil.getInstance().addOrUpdateServerSettings(HelpDeskServerSettingsAction.APPNAME, serverProps);
			}
            logger.log(Level.INFO, "Successfully saved the help desk Server settings in HelpDeskServerSettingsAction");
        }
    }
    
    /**
     * Writes ten integration modes from props and regenerates the inventory classes XML for the
     * current customer. Each of the ten keys must be present with a Boolean value, because each is
     * cast and unboxed; a missing key throws part way, leaving earlier modes already written.
     * Every caller in this class supplies all ten.
     */
    public void generateWMIClassesUtil(final Properties props) throws Exception {
        if((Boolean)props.get("sdpInventoryEnabled")) {
			boolean isDisableSWNotifyScan = SolutionUtil.getInstance().isDisableSWNotifyScan();
			if(!isDisableSWNotifyScan) {
				SolutionUtil.getInstance().setIntegrationMode(false, "DISABLE_SWNOTIFY_SCAN");
			}
		}
        // The order of writes is fixed, and the log line below reports only the inventory flag.
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpInventoryEnabled"), "SDP_INV_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpMDMInventoryEnabled"), "SDP_MDM_INV_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpSwdEnabled"), "SDP_SWD_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpHtrEnabled"), "SDP_HTR_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpRdsEnabled"), "SDP_RDS_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpDelAssetEnabled"), "SDP_ASSET_DEL_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpMDMDelAssetEnabled"), "SDP_MDM_ASSET_DEL_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpProhibitEnabled"), "SDP_PROHIBIT_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpTemplateEnabled"), "SDP_TEMPLATE_INTEGRATION");
        SolutionUtil.getInstance().setIntegrationMode((Boolean)props.get("sdpInvHtrEnabled"), "SDP_INVHTR_INTEGRATION");
        logger.log(Level.INFO, "Integration mode has been set Successfully. Current status - " + (Boolean) props.get("sdpInventoryEnabled"));
        // The WMI classes scan mode for class "35", the same text as PATCH_CLASS_ID, follows the
        // inventory flag.
        SettingsUtil.setWMIClassesScanMode("35", (Boolean) props.get("sdpInventoryEnabled"));
        logger.log(Level.INFO, "WMIClasses scan mode has been set Successfully. ");
        // The XML is regenerated only for the current customer id, unlike
        // updateSDPDetailsInAgentTray, which covers all MSP customers.
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        DCMetaDataUtil.getInstance().generateInvWmiClassesXML(customerID);
        logger.log(Level.INFO, "WMIClasses.xml created Successfully. Current status");
    }
    
    /**
     * Boolean.valueOf maps a missing or non-"true" parameter to false, so a call without
     * REMOVE_SDP_LINK clears the flag. showServerSettingsPage shows the stored value as
     * removeSDPLink.
     */
    public ActionForward updateSDPLinkStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final String removeSDPLinkStr = request.getParameter("REMOVE_SDP_LINK");
        final boolean removeSDPLink = Boolean.valueOf(removeSDPLinkStr);
        logger.log(Level.INFO, "removeSDPLink  " + removeSDPLinkStr);
        SolutionUtil.getInstance().setRemoveSDPLink(removeSDPLink);
        logger.log(Level.INFO, "Remove SDP link value has been set Successfully. Current status - " + removeSDPLink);
        return null;
    }

    /**
     * Deletes the HelpDesk record, sets SDP_INV_INTEGRATION and SDP_SWD_INTEGRATION off, and
     * re-renders the page. On failure, the error text is written to the response before the page
     * forward still runs.
     */
    public ActionForward removeServerSettings(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        request.setAttribute("selectedTreeElem", "helpDeskSettings");
        request.setAttribute("selectedTab", "Admin");
        try {
            if (HelpDeskServerSettingsAction.APPNAME != null) {
                SettingsUtil.removeServerSettings(HelpDeskServerSettingsAction.APPNAME);
                SolutionUtil.getInstance().setIntegrationMode(false, "SDP_INV_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(false, "SDP_SWD_INTEGRATION");
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Problem in removeServerSettings of HelpDeskServerSettingsAction :", e);
            try {
                response.getWriter().write(I18N.getMsg("desktopcentral.admin.helpdeskserver.failed_to_delete_settings"));
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while writing in the response in removeServerSettings", ex);
            }
        }
        return this.showServerSettingsPage(mapping, form, request, response);
    }
    
    /**
     * The caller's base URL ends in a slash; the servlet path with operation addConfig is appended
     * directly, and SolutionUtil's message is returned unchanged.
     */
    private String updateDCServerDetailsToSDP(String baseURL, final String authKey) throws Exception {
        baseURL += "DcServlet?operation=addConfig";
        final String errorMessage = SolutionUtil.getInstance().updateDCServerDetailsToSDP(baseURL, authKey);
        return errorMessage;
    }

    /**
     * Returns false only when the HelpDesk server is running, the setup is not MSP, and the stored
     * build is below 9325. Example: build 9300 gives false and 9325 gives true. A stopped server,
     * an MSP setup, or an unreadable build keeps true.
     */
    public boolean checkSDPTemplateCompatablity() {
        boolean showTemplate=true;
        boolean isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning();
        try {
            if (isSDPServerRunning) {
                final int sdpBuild = Integer.valueOf(SolutionUtil.getInstance().getSDPBuildNumber());
                Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                String productType = (!isMSP)? "Enterprise":"MSP";
                if ((!isMSP && sdpBuild < 9325)) {
                    showTemplate=false;
                }
                else {
                	logger.log(Level.INFO, "SDP "+productType+" "+sdpBuild+" is compatible for Template");
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in checkSDPBuildCompatabilityAPIKey - ", e);
        }
        return showTemplate;
    }

        /**
         * Sets isSDPCompatible to false only for a running server whose build is below 9033 on
         * non-MSP, or below 8306 on MSP, and whose HelpDesk record has SKIP_AUTHENTICATION present
         * and false. Example: non-MSP build 9000 with SKIP_AUTHENTICATION false sets it; with the
         * key absent nothing is set. Otherwise the attribute stays unset.
         */
        public void checkSDPBuildCompatabilityAPIKey(final HttpServletRequest request) {
        boolean isSDPServerRunning = NotificationTaskUtil.isSDPServerRunning();
        try {
            if (isSDPServerRunning) {
                final int sdpBuild = Integer.valueOf(SolutionUtil.getInstance().getSDPBuildNumber());
                Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                String productType = (!isMSP)? "Enterprise":"MSP";
                if ((!isMSP && sdpBuild < 9033) || (isMSP && sdpBuild<8306)) {

                final Properties props = SolutionUtil.getInstance().getServerSettings(HelpDeskServerSettingsAction.APPNAME);
                    if (props.get("SKIP_AUTHENTICATION")!=null) {
                        final Boolean skipAuth = (Boolean) props.get("SKIP_AUTHENTICATION");
                        if(skipAuth == false) {
                            request.setAttribute("isSDPCompatible", (Object) false);
                            logger.log(Level.INFO, "SDP "+productType+" "+sdpBuild+" is NOT compatible with DC");
                        }
                    }
                }
                else {
                    logger.log(Level.INFO, "SDP "+productType+" "+sdpBuild+" is compatible with DC");
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in checkSDPBuildCompatabilityAPIKey - ", e);       
	    }
    }
    
    /**
     * Stores Hide in SDPRoadMapLink, which showServerSettingsPage passes on as
     * showHideRoadMapLink, and answers with the text Success. Exceptions propagate to Struts.
     */
    public ActionForward closeLink(final ActionMapping mapping, final ActionForm form,final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    	logger.log(Level.INFO, "SDP closeLink function called"); 
        final String messagedata = "Success";
        SyMUtil.updateSyMParameter("SDPRoadMapLink", "Hide");
        
            response.getWriter().write(messagedata);
        logger.log(Level.INFO, "closeLink function ended"); 
        return null;
    }
    
    /**
     * Regenerates agent settings XML for every customer id from the database on MSP setups, or for
     * the default customer otherwise. A failure is logged, and the remaining customers are
     * skipped.
     */
    private void updateSDPDetailsInAgentTray() {
        try {
            Long[] customers = null;
            if(CustomerInfoUtil.getInstance().isMSP()){
                customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            }
            else {
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                customers = new Long[] { customerId };
            }
            for (Long customerID : customers) {
                AgentSettingsUtil.generateAgentSettingsXMLs(customerID); 
            }
        }catch (Exception ex){
            logger.log(Level.WARNING, "Exception While updating Agent Setting to show SDP server- ", ex);
        }
    }
    /**
     * Joins ConsentGroupTable to Consent on CONSENT_GROUP_ID and selects CONSENT_ID where both the
     * group name and the consent name match. Returns the last matching id read, or 0 when nothing
     * matches. The connection and data set are closed in finally, and close errors are only
     * logged.
     */
    public long consentIdForCosentName(String consentName,String consentGroup) throws Exception{
        Connection conn = null;
        DataSet ds = null;
        long consentIds=0L;
        try {
            SelectQuery consentsForParticularGroup  = new SelectQueryImpl(Table.getTable("ConsentGroupTable"));
            Criteria groupNameCriteria = new Criteria(new Column("ConsentGroupTable","CONSENT_GROUP_NAME"),consentGroup,QueryConstants.EQUAL);
            Criteria consentNameCriteria = new Criteria(new Column("Consent","CONSENT_NAME"),consentName,QueryConstants.EQUAL);
            consentsForParticularGroup.addJoin(new Join("ConsentGroupTable", "Consent", new String[]{"CONSENT_GROUP_ID"},new String[]{"CONSENT_GROUP_ID"}, Join.INNER_JOIN));
            Criteria fullCri = groupNameCriteria.and(consentNameCriteria);
            consentsForParticularGroup.setCriteria(fullCri);
            consentsForParticularGroup.addSelectColumn(Column.getColumn("Consent","CONSENT_ID"));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(consentsForParticularGroup, conn);
            while (ds.next()) {
                consentIds = (Long)ds.getValue("CONSENT_ID");
            }
        }finally {
            if (conn!=null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"Exception in consentIdForCosentName",e);
                }
            }
            if(ds!=null){
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"Exception in consentIdForCosentName",e);
                }
            }
        }
        return consentIds;
    }

     /**
      * Saves one consent decision with an audit event and returns true only when
      * ConsentStatusUtil.saveConsentStatus returns 1000. Any exception returns false.
      */
     public static boolean saveConsentValue(Long userId, boolean status, Long consent_id,Long customerId,String product){
        try {
            JSONObject con = ConsentsUtil.getConsent(consent_id);
            String consentDesc = "";
            if(con!=null){
                if(product!=null && product.equalsIgnoreCase("ServiceDeskPlus")){
                    consentDesc = "Log Inventory Alerts as tickets to ServiceDesk Plus";
                }else{
                    consentDesc ="Log Inventory Alerts as tickets to ServiceDesk Plus OnDemand";
                }
            }
            int consentStatus;
            int eventId;
            String consentState;
            // Common consents use status 3 with the enabled event or 4 with the disabled event;
            // other consents use 1 (Approved) or 2 (Denied).
            if(ConsentsUtil.isCommonConsent(consent_id)){
                if(status){
                    consentStatus = 3;
                    eventId = EventConstant.EVENT_CONSENT_ENABLED;
                    consentState = I18N.getMsg("dc.common.ENABLED");
                }else{
                    consentStatus = 4;
                    eventId = EventConstant.EVENT_CONSENT_DISABLED;
                    consentState = I18N.getMsg("dc.common.Disabled");
                }
            }else {
                if(status){
                    consentStatus = 1;
                    eventId = EventConstant.EVENT_CONSENT_APPROVED;
                    consentState = "Approved";
                }else{
                    consentStatus = 2;
                    eventId = EventConstant.EVENT_CONSENT_DENIED;
                    consentState = "Denied";
                }
            }
            String userName = SYMClientUtil.getUserNameforUserID(userId);
            // The remark joins description, state and user name with REMARK_DELIMITER. Example: an
            // approved consent by user admin gives "<description>@@@Approved@@@admin".
            String remarksParam = I18N.getMsg(consentDesc) + REMARK_DELIMITER + consentState + REMARK_DELIMITER + userName;
            JSONObject consentEventDetails = new JSONObject();
            consentEventDetails.put("event_id", eventId);
            consentEventDetails.put("remarks", "dc.privacy.consent.remark.update");
            consentEventDetails.put("remarksArgs", remarksParam);
            int code = ConsentStatusUtil.saveConsentStatus(userId, consentStatus, consent_id, consentEventDetails,customerId);
            if(1000 != code){
                logger.log(Level.SEVERE,"Error while saving the consent("+consent_id+") with status("+status+") ErrorCode("+code+")");
                return false;
            }
            logger.info("Consent("+consent_id+") with status("+status+") Saved Successfully");
            return true;
        }catch (DataAccessException e){
            logger.log(Level.SEVERE,"Data Access Error While saving consent {userId="+userId+"}",e);
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Error While saving consentList {userId="+userId+"}",e);
            return false;
        }
    }
}
