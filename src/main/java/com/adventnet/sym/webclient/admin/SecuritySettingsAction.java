/*
 * Backs an admin security-settings page as a Struts dispatch action, with one entry point to
 * render the page, one to save changes and one to check for legacy operating systems. Rendering
 * gathers each protection flag into a map and turns the count of enabled ones into a percentage.
 * Saving does the reverse: it converts the percentage the browser sends back into a count, moves
 * that count up or down by one for each setting changed in the request, and converts it back into
 * a percentage for the JSON reply. The two conversions use the same edition-dependent divisor, so
 * a percentage shown on the page survives the round trip.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public abstract class SecuritySettingsAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger(SecuritySettingsAction.class.getName());
    /**
     * Status codes written under STATUS_CODE in JSON replies; saveSecuritySettings emits SUCCESS,
     * WAN_MISMATCH or RESTART.
     */
    public static final int SUCCESS = 0;
    public static final int WAN_MISMATCH = 1;
    public static final int ERROR = 2;
    public static final int RESTART = 3;
    
    public ActionForward showSecuritySettings(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Attributes that pick the navigation tab and tree node for the page.
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "securitySettings");
        request.setAttribute("customersegmentation", "false");
        this.setSecuritySettingsData(request, response);
        final DCLicenseHandler dcLicenseHandler = new DCLicenseHandler();
        final String techCount = dcLicenseHandler.getNoOfTechnicians();
        request.setAttribute("NOOFTECHBUY", techCount);
        final String isGDPRExistingCustomer = SyMUtil.getSyMParameter("gdprIsExistingCustomer");
        // A missing or empty stored parameter is sent to the view as the string "false" so the
        // page always receives a value.
        if (isGDPRExistingCustomer != null && !isGDPRExistingCustomer.equalsIgnoreCase("")) {
            request.setAttribute("gdprIsExistingCustomer", isGDPRExistingCustomer);
        }
        else {
            request.setAttribute("gdprIsExistingCustomer", "false");
        }
        return actionmapping.findForward("securitySettings");
    }
    
    public void setSecuritySettingsData(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // The customer ID may be null; getSecureSettings then skips the per-customer agent
        // settings and marks NO_CUSTOMER.
        final Long customerId = MSPWebClientUtil.getCustomerID(request);
        final Map settings = this.getSecureSettings(customerId);
        final MessageProvider msgPro = MessageProvider.getInstance();
        Properties msgProperty = msgPro.getPropertiesList("SECURITY_SETTING_PAGE", null, null, request);
        request.setAttribute("messageProperties", msgProperty);
        final String isServerRestarted = SyMUtil.getSyMParameter("DC_SERVER_RESTARTED");
        final String isServerRestartRequired = SecurityUtil.getSecurityParameter("TLS_RESTART_REQUIRED");
        // The restart message is shown when the server is recorded as not yet restarted, or when a
        // TLS change still needs a restart; otherwise it is hidden.
        if ((isServerRestarted != null && isServerRestarted.equalsIgnoreCase("false")) || (isServerRestartRequired != null && isServerRestartRequired.equalsIgnoreCase("true"))) {
            com.adventnet.sym.webclient.message.MessageProvider.getInstance().unhideMessage("RESTART_SERVER_SECURITY");
            // The property list is fetched again after the message visibility changes so that the
            // page receives the updated state, replacing the list set just above.
            msgProperty = msgPro.getPropertiesList("SECURITY_SETTING_PAGE", null, null, request);
            request.setAttribute("messageProperties", msgProperty);
        }
        else {
            com.adventnet.sym.webclient.message.MessageProvider.getInstance().hideMessage("RESTART_SERVER_SECURITY");
            msgProperty = msgPro.getPropertiesList("SECURITY_SETTING_PAGE", null, null, request);
            request.setAttribute("messageProperties", msgProperty);
        }
        request.setAttribute("SETTINGS", settings);
    }
    
    /**
     * Builds the settings map the page reads under SETTINGS, adding one to secureScore for each
     * protection found enabled. For MSP, the agent HTTPS, uninstall, service-protect, WAN HTTPS
     * and share-lock checks are always treated as off, which fits the smaller MSP divisor in
     * calculatePercentageSecure.
     */
    protected Map getSecureSettings(final Long customerId) throws Exception {
        final Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final Boolean isPMP = CustomerInfoUtil.isPMP();
        final Boolean isRAP = CustomerInfoUtil.getInstance().isRAP();
        long secureScore = 0L;
        final Map settings = new HashMap();
        // Starts as an empty Properties rather than null, so with no customer the later lookups
        // find no keys and fall through to false.
        Properties installationProps = new Properties();
        if (customerId != null) {
            installationProps = AgentSettingsUtil.getAgentPostInstSettings(customerId);
            // Boolean.valueOf on the stored text is true only for "true", ignoring case; any other
            // value counts as off.
            if (!isMSP && installationProps != null && installationProps.get("ENABLE_HTTPS") != null && Boolean.valueOf(installationProps.get("ENABLE_HTTPS").toString())) {
                ++secureScore;
                SecuritySettingsAction.logger.log(Level.INFO, "Enable HTTPS" + installationProps.get("ENABLE_HTTPS"));
                settings.put("ENABLE_HTTPS", Boolean.valueOf(installationProps.get("ENABLE_HTTPS").toString()));
            }
            else {
                SecuritySettingsAction.logger.log(Level.INFO, "Enable HTTPs is false");
                settings.put("ENABLE_HTTPS", false);
            }
        }
        if (!isMSP && installationProps != null && installationProps.get("HIDE_UNINSTALL") != null && Boolean.valueOf(installationProps.get("HIDE_UNINSTALL").toString())) {
            ++secureScore;
            settings.put("DISABLE_AGENT", true);
        }
        else {
            // NO_CUSTOMER is added only with a null customer ID and otherwise never appears in the
            // map.
            if (customerId == null) {
                settings.put("NO_CUSTOMER", true);
            }
            settings.put("DISABLE_AGENT", false);
        }
        if (!isMSP && installationProps != null && installationProps.get("SERVICE_PROTECT") != null && Boolean.valueOf(installationProps.get("SERVICE_PROTECT").toString())) {
            ++secureScore;
            settings.put("STOP_AGENT", true);
        }
        else {
            settings.put("STOP_AGENT", false);
        }
        // The server-wide login HTTPS flag comes from a global parameter, unlike the agent HTTPS
        // flag read from per-customer install settings above.
        String httpsEnabled = SyMUtil.getSyMParameter("ENABLE_HTTPS");
        if (httpsEnabled != null) {
            settings.put("ENABLE_HTTPS_LOGIN", Boolean.valueOf(httpsEnabled));
            if (Boolean.valueOf(httpsEnabled)) {
                ++secureScore;
                settings.put("ENABLE_HTTPS_LOGIN", true);
            }
            else {
                settings.put("ENABLE_HTTPS_LOGIN", false);
            }
        }
        else {
            settings.put("ENABLE_HTTPS_LOGIN", false);
        }
        httpsEnabled = SecurityUtil.getSecurityParameter("ENABLE_WAN_HTTPS");
        // WAN HTTPS is scored only when the product is neither RAP nor MSP.
        if (!isRAP && !isMSP && httpsEnabled != null && Boolean.valueOf(httpsEnabled)) {
            ++secureScore;
            settings.put("ENABLE_HTTPS_WAN", true);
        }
        else {
            settings.put("ENABLE_HTTPS_WAN", false);
        }
        if (SecurityUtil.isTLSEnabled()) {
            ++secureScore;
            settings.put("ENABLE_TLS", true);
        }
        else {
            settings.put("ENABLE_TLS", false);
        }
        // Share locking is looked up even for a null customer ID, but it is scored only outside
        // MSP and PMP.
        final Boolean isShareLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
        if (!isMSP && !isPMP && isShareLocked) {
            ++secureScore;
            settings.put("IS_SHARE_LOCKED", true);
        }
        else {
            settings.put("IS_SHARE_LOCKED", false);
        }
        final String fwsConfigured = SyMUtil.getSyMParameter("forwarding_server_config");
        if (fwsConfigured != null && fwsConfigured.equalsIgnoreCase("true")) {
            ++secureScore;
            settings.put("FWS_CONFIGURED", true);
        }
        else {
            settings.put("FWS_CONFIGURED", false);
        }
        // Worked example: a non-MSP install with no edition reductions and five checks enabled
        // gets round(5 × 100 / 13) = 38.
        settings.put("SECURE_PERCENTAGE", this.calculatePercentageSecure(isMSP, secureScore));
        return settings;
    }
    
    /**
     * Converts a count of enabled settings into a rounded percentage of the settings that apply to
     * the running edition and product type.
     */
    public long calculatePercentageSecure(final Boolean isMSP, final long secureScore) {
        final Boolean isProfessionalEdition = new DCLicenseImpl().isProfessionalEdition();
        Boolean isToolsAddon = Boolean.FALSE;
        if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
            isToolsAddon = Boolean.TRUE;
        }
        final Boolean isPMP = CustomerInfoUtil.isPMP();
        final Boolean isRAP = CustomerInfoUtil.getInstance().isRAP();
        // Divisor is the number of settings counted for this edition
        double divisor = isMSP ? 7.0 : 13.0;
        // The edition reductions add up: for example, a non-MSP PMP Professional install gives 13
        // − 2 − 1 = 10, so each enabled setting is worth 10 percent.
        divisor = (isToolsAddon ? (divisor - 1.0) : divisor);
        divisor = (isPMP ? (divisor - 2.0) : divisor);
        divisor = (isProfessionalEdition ? (divisor - 1.0) : divisor);
        divisor = (isRAP ? (divisor - 3.0) : divisor);
        final double multiplier = 100.0 / divisor;
        final double result = secureScore * multiplier;
        // Math.round rounds halves upward, so 6.5 percent becomes 7.
        return Math.round(result);
    }
    
    /**
     * Inverse of calculatePercentageSecure, built from the same divisor steps; the two must change
     * together or saved scores will drift.
     */
    public long findScore(final Boolean isMSP, final long securityPercentage) {
        final Boolean isProfessionalEdition = new DCLicenseImpl().isProfessionalEdition();
        Boolean isToolsAddon = Boolean.FALSE;
        if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
            isToolsAddon = Boolean.TRUE;
        }
        final Boolean isPMP = CustomerInfoUtil.isPMP();
        final Boolean isRAP = CustomerInfoUtil.getInstance().isRAP();
        double divisor = isMSP ? 7.0 : 13.0;
        divisor = (isToolsAddon ? (divisor - 1.0) : divisor);
        divisor = (isPMP ? (divisor - 2.0) : divisor);
        divisor = (isProfessionalEdition ? (divisor - 1.0) : divisor);
        divisor = (isRAP ? (divisor - 3.0) : divisor);
        // Converts a percentage back into a count of enabled settings
        final double result = divisor * securityPercentage / 100.0;
        // Worked example: with divisor 13, 38 percent gives 13 × 38 / 100 = 4.94, which rounds
        // back to 5, the count that produced 38.
        return Math.round(result);
    }
    
    /**
     * Applies the changed settings sent as a JSON object in changedSettings and replies with the
     * new percentage and a status code. Only keys present in the JSON are acted on. securePercent
     * must be an integer string, or parsing throws before any setting is changed.
     */
    public ActionForward saveSecuritySettings(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final String changedSettings = request.getParameter("changedSettings");
        final String securePercent = request.getParameter("securePercent");
        long securityScore = Integer.parseInt(securePercent);
        final Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // The percentage is turned back into a count so that each change below can add or subtract
        // exactly one setting.
        securityScore = this.findScore(isMSP, securityScore);
        final JSONObject requestJSON = new JSONObject(changedSettings);
        final JSONObject responseJSON = new JSONObject();
        int status = SUCCESS;
        if (requestJSON.has("ENABLE_HTTPS_LOGIN")) {
            // The value is applied through its text form, while getBoolean on the next line throws
            // JSONException if the value is neither a boolean nor the text "true" or "false".
            SecurityUtil.secureLogin(Boolean.valueOf(requestJSON.get("ENABLE_HTTPS_LOGIN").toString()));
            if (requestJSON.getBoolean("ENABLE_HTTPS_LOGIN")) {
                ++securityScore;
                this.addActionLogViewer(EventConstant.SS_HTTPS_ENABLED, "dc.admin.security.settings.enable.https");
            }
            else {
                --securityScore;
                this.addActionLogViewer(EventConstant.SS_HTTPS_DISABLED, "dc.admin.security.settings.disable.https");
            }
        }
        // Counts how many of agent HTTPS and WAN HTTPS were switched on in this request; it
        // reaches 2 only when both were sent as true.
        int noRevert = 0;
        if (requestJSON.has("ENABLE_HTTPS")) {
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            // Agent HTTPS is applied for the request's customer, which may be null here, unlike
            // the uninstall and stop settings below, which are skipped without a customer.
            SecurityUtil.secureAgentServerCommunication(Boolean.valueOf(requestJSON.get("ENABLE_HTTPS").toString()), customerId);
            if (requestJSON.getBoolean("ENABLE_HTTPS")) {
                ++securityScore;
                ++noRevert;
            }
            else {
                --securityScore;
            }
        }
        if (requestJSON.has("ENABLE_HTTPS_WAN")) {
            // A non-zero result is the count of remote offices that are not yet on HTTPS.
            final long responseROSecured = SecurityUtil.secureRemoteOffice(Boolean.valueOf(requestJSON.get("ENABLE_HTTPS_WAN").toString()), false);
            // Remote offices still on HTTP: report the mismatch and stop here
            if (responseROSecured != 0L) {
                status = WAN_MISMATCH;
                responseJSON.put("HTTP_RO_COUNT", responseROSecured);
                // The HTTPS port is sent with the count so the page can tell the user which port
                // the remote offices should use.
                responseJSON.put("HTTPS_PORT", ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
                responseJSON.put("STATUS_CODE", WAN_MISMATCH);
                // The reply uses the score as adjusted by the changes applied so far, before WAN
                // HTTPS is counted. It is written directly, and later settings in the same request
                // are not applied.
                securityScore = this.calculatePercentageSecure(isMSP, securityScore);
                responseJSON.put("SECURE_PERCENT", securityScore);
                this.writeResponse(response, responseJSON);
                return null;
            }
            if (requestJSON.getBoolean("ENABLE_HTTPS_WAN")) {
                ++securityScore;
                ++noRevert;
            }
            else {
                --securityScore;
            }
        }
        if (requestJSON.has("ENABLE_HTTPS") || requestJSON.has("ENABLE_HTTPS_WAN")) {
            SecurityUtil.checkAndShowHTTPSAlerts(noRevert == 2);
        }
        if (requestJSON.has("ENABLE_HTTPS") || requestJSON.has("ENABLE_HTTPS_WAN")) {
            SecurityUtil.checkAndShowHTTPSAlerts(noRevert == 2);
        }
        if (requestJSON.has("ENABLE_TLS")) {
            SecurityUtil.checkAndEnableTLS(Boolean.valueOf(requestJSON.get("ENABLE_TLS").toString()));
            // Any TLS change reports RESTART and a restart message, whether TLS was turned on or
            // off.
            status = RESTART;
            responseJSON.put("STATUS_MSG", I18N.getMsg("dc.tools.port_settings.restart_server", new Object[0]));
            if (requestJSON.getBoolean("ENABLE_TLS")) {
                ++securityScore;
                this.addActionLogViewer(EventConstant.SS_OLDER_TLS_ENABLED, "dc.admin.security.settings.enable.tls");
            }
            else {
                --securityScore;
                this.addActionLogViewer(EventConstant.SS_OLDER_TLS_DISABLED, "dc.admin.security.settings.disable.tls");
            }
        }
        if (requestJSON.has("DISABLE_AGENT")) {
            // Without a customer ID the uninstall setting is neither applied nor scored.
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            if (customerId != null) {
                SecurityUtil.secureAgentUninstall(Boolean.valueOf(requestJSON.get("DISABLE_AGENT").toString()), customerId);
                if (requestJSON.getBoolean("DISABLE_AGENT")) {
                    ++securityScore;
                }
                else {
                    --securityScore;
                }
            }
        }
        if (requestJSON.has("STOP_AGENT")) {
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            if (customerId != null) {
                SecurityUtil.secureAgentStop(Boolean.valueOf(requestJSON.get("STOP_AGENT").toString()), customerId);
                if (requestJSON.getBoolean("STOP_AGENT")) {
                    ++securityScore;
                }
                else {
                    --securityScore;
                }
            }
        }
        // Worked example: starting from 38 percent with divisor 13 (5 settings), enabling login
        // HTTPS and TLS gives 7 settings, and round(7 × 100 / 13) = 54.
        securityScore = this.calculatePercentageSecure(isMSP, securityScore);
        responseJSON.put("SECURE_PERCENT", securityScore);
        responseJSON.put("STATUS_CODE", status);
        // The normal reply is placed on the request rather than written to the response, unlike
        // the WAN mismatch path, and null is returned so no forward is followed.
        request.setAttribute("responseJSONValue", responseJSON);
        return null;
    }
    
    /**
     * Records an audit event for the logged-in user under the given event code and message key.
     */
    private void addActionLogViewer(final int eventConstant, final String propKey) throws Exception {
        final String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        DCEventLogUtil.getInstance().addEvent(eventConstant, userName, null, propKey, null, true);
    }
    
    /**
     * Sends the JSON as text and flushes, committing the response so the action can return null.
     */
    public void writeResponse(final HttpServletResponse response, final JSONObject responseJSON) throws IOException {
        response.getWriter().write(responseJSON.toString());
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
    }
    
    /**
     * Replies with STATUS_CODE 1 when no legacy operating systems are listed and 2 when at least
     * one is listed, written directly to the response.
     */
    public ActionForward checkLegacyOs(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final List legacyOsList = SecurityUtil.getLegacyOSList();
        final JSONObject responseJSON = new JSONObject();
        if (legacyOsList.isEmpty()) {
            responseJSON.put("STATUS_CODE", 1);
        }
        else {
            responseJSON.put("STATUS_CODE", 2);
        }
        response.getWriter().write(responseJSON.toString());
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
        return null;
    }
}
