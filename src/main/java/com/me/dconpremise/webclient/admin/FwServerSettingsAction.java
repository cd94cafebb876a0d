/*
 * Serves the forwarding-server page under Admin and the background calls that page makes.
 * showSettings fills request attributes from server parameters, the NAT configuration and
 * FwsUtil.fsProps, then forwards to "fwsSettings". The check, email, trial and UI-access methods
 * write text or JSON straight to the response, or nothing at all, and return null so that Struts
 * renders no view. The static natProps and fsCheckStopped are shared by every request: natProps is
 * loaded only in showSettings, and the three check methods read whatever it last stored there.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.security.CommonCryptoImpl;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.util.FwsUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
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

public class FwServerSettingsAction extends DispatchAction{
    private static final Logger OUT = Logger.getLogger(FwServerSettingsAction.class.getName());
    /**
     * NAT settings copied by each showSettings call; the check methods read port numbers from it.
     */
    public static Properties natProps = new Properties();
    /**
     * Set to true by showSettings when the server parameter "fsCheckStopped" is "true". While it
     * is true, checkCertificateSync and checkFwsServersStatus return at once without contacting
     * the forwarding server.
     */
    public static boolean fsCheckStopped = Boolean.FALSE;
    /**
     * Values sent as STATUS_CODE in the JSON replies; besides the two noted below, 1001 means
     * every port passed and 1004 means checks are stopped.
     */
    public static final int FW_DOWN_ERROR = 1000;
    public static final int FW_PORT_ERROR = 1002;
    public static final int FW_SUCCESS = 1001;
    public static final int FW_CHK_STOPPED = 1004;
    
    /*
    1000- fs is down
    1002- port not accessible from server
    */
    
    public ActionForward showSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "fwsServer");
        String configuredStatus = SyMUtil.getSyMParameter("forwarding_server_config");
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        String checkStopped = SyMUtil.getSyMParameter("fsCheckStopped");
        // The match ignores case, and any other value leaves the static flag as it was.
        if(checkStopped != null && checkStopped.equalsIgnoreCase("true")){
            fsCheckStopped = Boolean.TRUE;
        }
        request.setAttribute("isFsConfigured", configuredStatus);
        String serverName = null;
        int httpsPort = 0;

        // Refreshed on every page load, so the later AJAX checks use the NAT settings that were
        // current when the page was last shown.
        natProps = NATHandler.getNATConfigurationProperties();
        if(configuredStatus != null && configuredStatus.equalsIgnoreCase("true")){
            if (FwsUtil.fsProps != null && FwsUtil.fsProps.getProperty("publicIP") != null) {
                serverName = FwsUtil.fsProps.getProperty("publicIP");
            } else {
                serverName = natProps.getProperty("NAT_ADDRESS");
            }
            // NAT_HTTPS_PORT is held as an Integer object, so it is fetched with get and cast
            // rather than read through getProperty.
            httpsPort = (Integer) natProps.get("NAT_HTTPS_PORT");
            request.setAttribute("URL", "https://"+serverName+":"+httpsPort);
        }
        MessageProvider msgProp = MessageProvider.getInstance();
        Properties msgProperty = msgProp.getPropertiesList("FW_SERVER_PAGE", null, customerId, request);
        request.setAttribute("messageProperties", msgProperty); 
        if(configuredStatus != null && configuredStatus.equalsIgnoreCase("true")){
            request.setAttribute("natProps", natProps);
            if(FwsUtil.fsProps != null && FwsUtil.fsProps.getProperty("buildNumber") != null){
               // A non-numeric build number throws NumberFormatException out of this method. A
               // build of 90044 sets showUpgrade to "true" and omits fsDetails, while 90045 or
               // higher exposes fsDetails and sets showUpgrade to "false". If buildNumber is
               // absent, showUpgrade is not set at all.
               int fwBuildNumber = Integer.parseInt(FwsUtil.fsProps.getProperty("buildNumber"));
                if(fwBuildNumber >= 90045){
                    request.setAttribute("fsDetails", FwsUtil.fsProps);
                    request.setAttribute("URL", "https://"+serverName+":"+httpsPort);
                    request.setAttribute("showUpgrade", "false");
                }
                else{
                    request.setAttribute("showUpgrade", "true");
                }
            }
            // Email alert settings are attached only when a forwarding server is configured.
            request.setAttribute("emailInfo", getEmailInfo());
        } else {
            DCLicenseHandler.getInstance().isFwsEnabled();
            // With no forwarding server configured, any leftover "not reachable" banner is hidden.
            MessageProvider.getInstance().hideMessage("FWS_NOT_REACHABLE_ENABLE");
        }
        request.setAttribute("serverProps", getDCServerDetails());
        // The restart banner is shown or hidden on each load to match the current parameter, so it
        // clears once the parameter is no longer "true".
        String restartRequired = SyMUtil.getSyMParameter("fws_restart_required");
        if (restartRequired != null && restartRequired.equalsIgnoreCase("true")) {
            MessageProvider.getInstance().unhideMessage("FWS_RESTART_REQUIRED");
        }
        else {
            MessageProvider.getInstance().hideMessage("FWS_RESTART_REQUIRED");
        }
        return actionmapping.findForward("fwsSettings");
    }

    /**
     * Collects this server's name and ports for display. WS_PORT and WSS_PORT are added only when
     * the web socket gateway is enabled, and FTP_PORT only when the remote connection row exists
     * with USE_SSL equal to 1. uiEnabled is true only for a "ui.fws.enabled" value of "true" in
     * any case; when the key is absent or holds anything else, it is false.
     */
    public Properties getDCServerDetails() throws Exception{
        Properties webServerProps = WebServerUtil.getWebServerSettings();
        Properties serverDetails = new Properties();
        serverDetails.put("SERVER_NAME", webServerProps.getProperty("server.fqdn"));
        serverDetails.put("INTERNAL_SERVER_NAME", SyMUtil.getServerName());
        serverDetails.put("NS_PORT", DCApiFactoryProvider.getNotificationServiceAPI().getNSPort());
        serverDetails.put("HTTP_PORT", webServerProps.getProperty("http.port"));
        serverDetails.put("HTTPS_PORT", webServerProps.getProperty("https.port"));
        if(WebServerUtil.isWebSocketGatewayEnabled()){
            serverDetails.put("WS_PORT", webServerProps.getProperty("ws.port"));
            serverDetails.put("WSS_PORT", webServerProps.getProperty("wss.port"));
        }
        Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
        if(row != null && ((Integer)row.get("USE_SSL")).intValue()==1){
            serverDetails.put("FTP_PORT", (Integer) row.get("FT_SSL_PORT"));
        }
        if(webServerProps.containsKey("ui.fws.enabled") && webServerProps.getProperty("ui.fws.enabled").equalsIgnoreCase("true")){
            serverDetails.put("uiEnabled", true);
        }
        else{
            serverDetails.put("uiEnabled", false);
        }
        return serverDetails;
    }
    
    /**
     * Replies with plain text: "--" when checks are stopped, otherwise "Synchronous" or
     * "Asynchronous" according to FwsUtil.getCertSyncDetails for the forwarding server's address
     * and NAT HTTPS port.
     */
    public ActionForward checkCertificateSync(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        if(fsCheckStopped){
            response.getWriter().write("--");
            response.addHeader("Content-Type", "application/plain");
            response.flushBuffer();
            return null;
        }
        String serverName;
        if(FwsUtil.fsProps.getProperty("publicIP")!=null){
            serverName = FwsUtil.fsProps.getProperty("publicIP");
        }
        else {
            serverName = natProps.getProperty("NAT_ADDRESS");
        }
        int httpsPort = (Integer) natProps.get("NAT_HTTPS_PORT");
        boolean crtSynced = FwsUtil.getCertSyncDetails(serverName, httpsPort);
        if(crtSynced){
            response.getWriter().write("Synchronous");
        }
        else{
            response.getWriter().write("Asynchronous");
        }
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
        return null;
    }
    
    /**
     * Asks the forwarding server for its own view of its ports. A null reply means it could not be
     * reached, which gives code 1000 and shows the "not reachable" banner. Any reply hides that
     * banner before the port flags are checked.
     */
    public ActionForward checkFwsServersStatus(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        String serverName = null;
        JSONObject responseJSON = new JSONObject();
        if(fsCheckStopped){
            responseJSON.put("STATUS_CODE", FW_CHK_STOPPED);
            response.getWriter().write(responseJSON.toString());
            response.addHeader("Content-Type", "application/plain");
            response.flushBuffer();
            return null;
        }
        if (FwsUtil.fsProps.getProperty("publicIP") != null) {
            serverName = FwsUtil.fsProps.getProperty("publicIP");
        } else {
            serverName = natProps.getProperty("NAT_ADDRESS");
        }
        int httpsPort = (Integer) natProps.get("NAT_HTTPS_PORT");
        
        JSONObject fwsStatus = FwsUtil.getFwsServerStatus(serverName, httpsPort);
        
        // Collects the NAT port numbers whose flag is false, joined by commas. The comma is added
        // only when earlier text exists, so there is never a leading comma. For example, with
        // tcpPort false, wssPort true, ftpPort false, and NS and FT ports of 5000 and 6000,
        // ERROR_MSG is "5000,6000" and the code is 1002.
        StringBuilder errorMsg = new StringBuilder();
        if(fwsStatus == null){
            responseJSON.put("STATUS_CODE", FW_DOWN_ERROR);
            MessageProvider.getInstance().unhideMessage("FWS_NOT_REACHABLE_ENABLE");
            response.getWriter().write(responseJSON.toString());
            response.addHeader("Content-Type", "application/plain");
            response.flushBuffer();
            return null;
        }

        MessageProvider.getInstance().hideMessage("FWS_NOT_REACHABLE_ENABLE");

        // getBoolean throws if the reply lacks one of these keys, and the exception then leaves
        // the method.
        if(!fwsStatus.getBoolean("tcpPort")){
            errorMsg.append(natProps.get("NAT_NS_PORT"));
        }
        if(!fwsStatus.getBoolean("wssPort")){
            if(errorMsg.length()>0){
                errorMsg.append(",");
            }
            errorMsg.append(natProps.get("NAT_RDS_HTTPS_PORT"));
        }
        if(!fwsStatus.getBoolean("ftpPort")){
            if(errorMsg.length()>0){
                errorMsg.append(",");
            }
            errorMsg.append(natProps.get("NAT_FT_HTTPS_PORT"));
        }
        if(errorMsg.length()>0){
            responseJSON.put("STATUS_CODE", FW_PORT_ERROR);
            responseJSON.put("ERROR_MSG", errorMsg.toString());
        }
        else{
            responseJSON.put("STATUS_CODE", FW_SUCCESS);
        }
        response.getWriter().write(responseJSON.toString());
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
        return null;
    }
    
    /**
     * Probes the forwarding server's three NAT ports from this server and builds the same code and
     * comma-joined port list as checkFwsServersStatus. Unlike that method, it ignores
     * fsCheckStopped and never shows or hides the banner.
     */
    public ActionForward checkFwReachability(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        String serverName = null;
        if (FwsUtil.fsProps.getProperty("publicIP") != null) {
            serverName = FwsUtil.fsProps.getProperty("publicIP");
        } else {
            serverName = natProps.getProperty("NAT_ADDRESS");
        }
        // All three ports must be present in natProps as Integers, because each is unboxed to an
        // int.
        int tcpPort = (Integer) natProps.get("NAT_NS_PORT");
        int wssport = (Integer) natProps.get("NAT_RDS_HTTPS_PORT");
        int ftpPort = (Integer) natProps.get("NAT_FT_HTTPS_PORT");
        JSONObject fwsStatus = FwsUtil.getPortReachabilityFromServer(serverName, tcpPort, wssport, ftpPort);
        JSONObject responseJSON = new JSONObject();
        StringBuilder errorMsg = new StringBuilder();
        if(fwsStatus == null){
            responseJSON.put("STATUS_CODE", FW_DOWN_ERROR);
            response.getWriter().write(responseJSON.toString());
            response.addHeader("Content-Type", "application/plain");
            response.flushBuffer();
            return null;
        }
        // Port numbers are listed in NS, RDS, FT order whenever their reachability flag is false.
        if(!fwsStatus.getBoolean("tcpReachable")){
            errorMsg.append(natProps.get("NAT_NS_PORT"));
        }
        if(!fwsStatus.getBoolean("wssReachable")){
            if(errorMsg.length()>0){
                errorMsg.append(",");
            }
            errorMsg.append(natProps.get("NAT_RDS_HTTPS_PORT"));
        }
        if(!fwsStatus.getBoolean("ftpReachable")){
            if(errorMsg.length()>0){
                errorMsg.append(",");
            }
            errorMsg.append(natProps.get("NAT_FT_HTTPS_PORT"));
        }
        if(errorMsg.length()>0){
            responseJSON.put("STATUS_CODE", FW_PORT_ERROR);
            responseJSON.put("ERROR_MSG", errorMsg.toString());
        }
        else{
            responseJSON.put("STATUS_CODE", FW_SUCCESS);
        }
        response.getWriter().write(responseJSON.toString());
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
        return null;
    }
    
    /**
     * Boolean.valueOf gives false for a missing or non-"true" enable value. A failure is only
     * printed to the stack trace; the caller gets an empty body either way.
     */
    public ActionForward addorUpdateEmail(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        String emailAddr = request.getParameter("EmailAddr");
        String enableValue = request.getParameter("enable");
        Boolean enable = Boolean.valueOf(enableValue);
        try {
            FwsUtil.addOrUpdateEmailAddr("FwServer", enable, emailAddr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes only the send-mail flag of the "FwServer" email entry, leaving the address as it is.
     */
    public ActionForward updateEmailStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        String enableValue = request.getParameter("enable");
        Boolean enable = Boolean.valueOf(enableValue);
        try {
            FwsUtil.addOrUpdateEmailAddr("FwServer", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the EMailAddr row for module "FwServer". If the row is missing or the lookup throws,
     * enabled stays false and Email stays "". The key mail_not_configured carries whatever
     * isMailServerConfigured returns.
     */
    public Properties getEmailInfo() throws Exception{
        Properties responseJSON = new Properties();
        Boolean enabled = Boolean.FALSE;
        String EmailAddr = "";
        try {
            Row EmailInfo = DBUtil.getRowFromDB("EMailAddr", "MODULE", "FwServer");
            if(EmailInfo != null ){
                enabled = (Boolean)EmailInfo.get("SEND_MAIL");
                EmailAddr = (String)EmailInfo.get("EMAIL_ADDR");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseJSON.put("mail_not_configured", ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured());
        responseJSON.put("enabled", enabled);
        responseJSON.put("Email", EmailAddr);
        return responseJSON;
    }
    /**
     * Writes the submitted address into the shared fsProps and stores it in the properties file
     * under server.home before regenerateProps runs. From then on, every address choice in this
     * class uses it ahead of NAT_ADDRESS.
     */
    public ActionForward saveIP(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fwsIP = request.getParameter("ipaddress");
        FwsUtil.fsProps.setProperty("publicIP", fwsIP);
        String confFile = System.getProperty("server.home") + File.separator + FwsUtil.fsPropsFile;
        FileAccessUtil.storeProperties(FwsUtil.fsProps, confFile, true);
        FwsUtil.regenerateProps();
        return actionMapping.findForward("fwsSettings");
    }

    /**
     * Returns the ServerParams rows whose PARAM_NAME matches paramName through a LIKE criterion;
     * the result is empty when none match.
     */
    public static DataObject getServerParamsDO(String paramName) throws Exception {
        Column col = Column.getColumn("ServerParams", "PARAM_NAME");
        Criteria crit = new Criteria(col, paramName, QueryConstants.LIKE, false);
        DataObject serverParamsDObj = SyMUtil.getPersistence().get("ServerParams", crit);
        return serverParamsDObj;
    }

    /**
     * Opts into the trial at most once per marker. It proceeds only when no ServerParams row named
     * isFwsTrialed exists and the encrypted isFwsTrialed value in fsProps does not decrypt to
     * "true". That value is decrypted only when FwsTrialPeriod is also present.
     */
    public ActionForward getFwsTrial(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            DataObject serverParamsDO = getServerParamsDO("isFwsTrialed");
            Boolean isFwsTrialed = Boolean.FALSE;
            if (FwsUtil.fsProps != null && FwsUtil.fsProps != null) {
                if (FwsUtil.fsProps.getProperty("FwsTrialPeriod") != null && FwsUtil.fsProps.getProperty("isFwsTrialed") != null) {
                    CommonCryptoImpl crypt = new CommonCryptoImpl();
                    isFwsTrialed = Boolean.parseBoolean(crypt.decrypt(FwsUtil.fsProps.getProperty("isFwsTrialed")));
                }
            }
            // The marker row is stored before FwsUtil.getFwsTrial is called, so a failed enable
            // still blocks later attempts. On success, event 20000 is logged with the login name.
            // All exceptions are logged and swallowed.
            if (serverParamsDO.isEmpty() && !isFwsTrialed) {
                Row rowIsFosTrialed = new Row("ServerParams");
                rowIsFosTrialed.set(2, "isFwsTrialed");
                rowIsFosTrialed.set(3, "true");
                serverParamsDO.addRow(rowIsFosTrialed);
                SyMUtil.getPersistence().update(serverParamsDO);
                if (FwsUtil.getFwsTrial(request)) {
                    String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    String remarks = I18N.getMsg("dc.admin.fws.trial.opt_event.msg");
                    DCEventLogUtil.getInstance().addEvent(20000, userName, null, remarks, null, true);
                } else {
                    OUT.log(Level.INFO, "Trial cannot be enabled");
                }
            }
        } catch (Exception exc) {
            OUT.log(Level.WARNING,"Error in enabling FOS trail", exc);
        }
        return null;
    }

    /**
     * Reports trial state as string values in JSON. Only a license of type "R" without
     * forwarding-server rights is examined; any other license returns all false with a period of
     * -1.
     */
    public ActionForward fwsTrialLicenseInfo(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isLicenseValid = Boolean.FALSE;
        Boolean isTrialExpired = Boolean.FALSE;
        Boolean canOptTrial = Boolean.FALSE;
        long trialLicenseExpiryPeriod = -1;
        org.json.simple.JSONObject fwsResponseJSON = new org.json.simple.JSONObject();
        if (DCLicenseHandler.getInstance().getLicenseType().equalsIgnoreCase("R") && !DCLicenseHandler.getInstance().isFwsEnabled()) {
            String isFwsTrialed = SyMUtil.getServerParameter("isFwsTrialed");
            // Trial taken: a positive expiry period means valid and is reported, while zero or
            // less means expired. Otherwise canOptTrial is true only when both the trial flag is
            // off and the parameter is not "true". A flag that is on while the parameter is absent
            // yields all false.
            if (FwsUtil.isFwsTrialFlagEnabled() && isFwsTrialed != null && isFwsTrialed.equalsIgnoreCase("true")) {
                long expiryPeriod = FwsUtil.getFwsTrialExpiryPeriod();
                if (expiryPeriod > 0) {
                    isLicenseValid = Boolean.TRUE;
                    trialLicenseExpiryPeriod = expiryPeriod;
                } else {
                    isTrialExpired = Boolean.TRUE;
                }
            } else {
                if (!FwsUtil.isFwsTrialFlagEnabled() && (isFwsTrialed == null || !isFwsTrialed.equalsIgnoreCase("true"))) {
                    canOptTrial = Boolean.TRUE;
                } else {
                    canOptTrial = Boolean.FALSE;
                }
            }
        }
        fwsResponseJSON.put("isLicenseValid", isLicenseValid.toString());
        fwsResponseJSON.put("isTrialExpired", isTrialExpired.toString());
        fwsResponseJSON.put("trialLicenseExpiryPeriod", Long.toString(trialLicenseExpiryPeriod));
        fwsResponseJSON.put("canOptTrial", canOptTrial.toString());
        response.addHeader("Content-Type", "application/plain");
        response.getWriter().write(fwsResponseJSON.toJSONString());
        OUT.log(Level.INFO,"forwarding server trial license info: {0}", fwsResponseJSON.toJSONString());
        return null;
    }
    
    /**
     * Passes the raw enableUIValue parameter to FwsUtil.enableUIAccess and prints whatever that
     * returns as the response body.
     */
    public ActionForward enableUIAccess(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws IOException{
        String enableUIAccess = request.getParameter("enableUIValue");
        response.getWriter().print(FwsUtil.enableUIAccess(enableUIAccess));
        return null;
    }
}
