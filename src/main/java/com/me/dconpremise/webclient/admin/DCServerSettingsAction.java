/*
 * Backs the server settings and version pages of a Struts dispatch action. showServerSettings
 * stores a fresh random salt in the session and fills the form. saveServerSettings then requires
 * the Settings_Write role and that same salt before it persists auto-assign, task sharing, NS port
 * and the startup-failure mail alert; the alert is also mirrored into mail-settings.props.
 * showBuildVersionDetails runs checkforVersionUpdate, which builds a JSON result from stored
 * update parameters and sets the static msg_status. It then counts a click for that status, and
 * for a no-connection result it reruns the checker task and checks again.
 */
package com.me.dconpremise.webclient.admin;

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
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.common.DCFlashMessageConstants;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.NativeException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHelper;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.simple.JSONObject;

/**
 * Extends ServerSettingsAction and always lets the parent load or save the common fields before
 * handling its own.
 */
public class DCServerSettingsAction extends ServerSettingsAction {

    private static Logger logger = Logger.getLogger(DCServerSettingsAction.class.getName());
    /**
     * Holds the latest update-check JSON, which showBuildVersionDetails exposes as
     * checkforUpdatesJSON. checkforVersionUpdate builds its own local object of the same name and
     * returns it.
     */
    protected JSONObject versionUpdatesJson = new JSONObject();
    /**
     * ErrorCode values written into the update-check JSON; only NO_INTERNET_CONNECTION (2) makes
     * showBuildVersionDetails rerun the checker task.
     */
    public static final int DOWNLOAD_FAILURE = 1;
    public static final int NO_INTERNET_CONNECTION = 2;
    /**
     * Minutes; checkforVersionUpdate uses the same 120 as a literal default, which the
     * downloadThreshold system property overrides.
     */
    public static final int DOWNLOAD_THRESHOLD = 120;
    /**
     * Static status shared by all requests: checkforVersionUpdate writes "Error", "Updates
     * Available" or "Up-to-Date", and showBuildVersionDetails uses it as the key of the click
     * counter. It is never reset, so a branch that assigns nothing leaves the previous value.
     */
    static String msg_status = new String();
    /**
     * Serves as both the session attribute name and the request parameter name, so the page must
     * post the salt back under this exact key.
     */
    private static final String CSRF_SALT_KEY_NAME = "dcServerSettingsPageCsrfPreventionSalt";

    /**
     * Each display overwrites the session salt, so a form rendered earlier in the same session no
     * longer passes the check in saveServerSettings.
     */
    public ActionForward showServerSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "DCServerSettingsAction:showServerSettings() Starts");
        // 20 characters drawn with SecureRandom; with start and end both 0 and both flags true,
        // only letters and digits are produced.
        String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
        request.getSession().setAttribute(CSRF_SALT_KEY_NAME, salt);
        // The parent fills the shared fields first; the lines below only add this class's fields
        // to the same form.
        super.setCommonServerSettingsDataInForm(actionmapping, actionform, request, response);

        request.setAttribute("customersegmentation", "false");

        DynaActionForm personaliseForm = (DynaActionForm) actionform;

        boolean autoAssignEnabled = InvSWUtils.getInstance().isAutoAssignEnabled();
        request.setAttribute("autoAssignEnabled", autoAssignEnabled);
        // The form copy is what saveServerSettings compares against the live setting to detect a
        // change.
        personaliseForm.set("INV_CSW_AUTO_ASSIGN_SETTINGS", autoAssignEnabled);

        // saveServerSettings casts NS_PORT_NUMBER back to Integer, so this field must stay an
        // Integer.
        personaliseForm.set("NS_PORT_NUMBER", new Integer(NSUtil.getInstance().getNSPort()));
        personaliseForm.set("ENABLE_TASK_SHARING", SYMClientUtil.getTaskSharingSetting());

        // Inverted flag kept as a string: "true" means no mail server is configured.
        String mailServerNotConfigured = "true";
        boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
        logger.log(Level.INFO, "isMailServerConfigured = " + ismailServerConfigured);
        if (ismailServerConfigured) {
            mailServerNotConfigured = "false";
        }
        request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
        // Fills ENABLE_EMAIL_ALERT and EMAIL_ID; its failures are only logged, leaving those
        // fields at whatever values they already had.
        getEmailAlertConfigInfo(personaliseForm);
        logger.log(Level.INFO, "DCServerSettingsAction:showServerSettings() Ends");
        return actionmapping.findForward("serverSettings");
    }

    /**
     * Writes the bare text "true" (not configured) or "false" to the response and returns null, so
     * Struts performs no forward.
     */
    public ActionForward isEmailServerConfigured(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String mailServerNotConfigured = "true";
        boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
        logger.log(Level.INFO, "isMailServerConfigured = " + ismailServerConfigured);
        if (ismailServerConfigured) {
            mailServerNotConfigured = "false";
        }
        PrintWriter out = response.getWriter();
        out.write(mailServerNotConfigured);
        return null;
    }

    public ActionForward disableChatBot(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String enableValue = request.getParameter("enable");
        // Any non-empty "enable" value enables the chat bot, even "false" or "0"; only a missing
        // or empty parameter disables it.
        if(enableValue != null && !enableValue.isEmpty()){
            SyMUtil.updateSyMParameter("DisableChatBot", "false");
            response.getWriter().print("Chat bot is enabled.");
        }else{
            SyMUtil.updateSyMParameter("DisableChatBot", "true");
            response.getWriter().print("Chat bot is disabled.");
        }
        return null;
    }

    /**
     * A stored ServerStartupFailure entry wins. Without one, it suggests up to three distinct
     * administrator addresses and switches the alert on.
     */
    private void getEmailAlertConfigInfo(DynaActionForm dynaForm) {
        try {
            DataObject mailDObj = SyMUtil.getEmailAddDO("ServerStartupFailure");
            if (!mailDObj.isEmpty()) {
                Row row = mailDObj.getRow("EMailAddr");
                Boolean isEnabled = (Boolean) row.get("SEND_MAIL");
                String emailIDS = (String) row.get("EMAIL_ADDR");

                dynaForm.set("ENABLE_EMAIL_ALERT", isEnabled);
                dynaForm.set("EMAIL_ID", emailIDS);

            } else {
                // No stored entry: the query walks contact info to login to role mapping to role
                // and keeps only users whose role is named Administrator.
                RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                DataSet dataSet = null;
                try {
                    SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUserContactInfo"));

                    selectQuery.addSelectColumn(new Column("AaaUserContactInfo", "CONTACTINFO_ID"));
                    selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaLogin",
                            new String[]{"USER_ID"}, new String[]{"USER_ID"},
                            Join.INNER_JOIN));
                    selectQuery.addJoin(new Join("AaaLogin", "UsersRoleMapping",
                            new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                            Join.INNER_JOIN));
                    selectQuery.addJoin(new Join("UsersRoleMapping", "UMRole",
                            new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"},
                            Join.INNER_JOIN));

                    selectQuery.setCriteria(new Criteria(new Column("UMRole", "UM_ROLE_NAME"), "Administrator", QueryConstants.EQUAL));

                    conn = relapi.getConnection();
                    dataSet = relapi.executeQuery(selectQuery, conn);
                    ArrayList<Long> userContactInfoID = new ArrayList<Long>();
                    while (dataSet.next()) {
                        // IDs arrive as strings and are parsed; a non-numeric value throws into
                        // the inner catch below.
                        userContactInfoID.add(Long.parseLong(dataSet.getAsString("CONTACTINFO_ID")));
                    }

                    Criteria criteria = new Criteria(new Column("AaaContactInfo", "CONTACTINFO_ID"), userContactInfoID.toArray(new Long[userContactInfoID.size()]), QueryConstants.IN);

                    DataObject userContactInfo = DataAccess.get("AaaContactInfo", criteria);
                    String emailIDs = "";
                    int count = 0;

                    if (!userContactInfo.isEmpty()) {

                        Iterator iterator = userContactInfo.getRows("AaaContactInfo");
                        // The loop stops once three addresses are accepted; blanks and repeats are
                        // skipped without counting. Example: rows " a@x ", "", "a@x", "b@y" give
                        // "a@x,b@y,", with a trailing comma.
                        while (iterator.hasNext() && count < 3) {
                            Row row = (Row) iterator.next();
                            String mailID = (String) row.get("EMAILID");
                            mailID = mailID.trim();
                            // The repeat test is a substring search on the joined string, not an
                            // exact match per address.
                            if (!mailID.equals("") && !emailIDs.contains(mailID)) {

                                emailIDs += mailID + ",";
                                count++;

                            }

                        }
                        // Set to enabled whenever any contact row exists, even if every address
                        // was blank and EMAIL_ID ends up empty.
                        dynaForm.set("ENABLE_EMAIL_ALERT", Boolean.TRUE);
                        dynaForm.set("EMAIL_ID", emailIDs);
                    } else {
                        dynaForm.set("ENABLE_EMAIL_ALERT", Boolean.FALSE);
                        dynaForm.set("EMAIL_ID", "");
                    }

                } catch (Exception ex) {
                    // Failures here log without the exception and leave both form fields unset;
                    // the finally block still runs.
                    logger.log(Level.SEVERE, "Exception occurred ");
                } finally {
                    // The data set is closed before the connection it was read through.
                    if (dataSet != null) {
                        dataSet.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            logger.log(Level.INFO, "DynaForm = " + dynaForm);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting email-address for server failure notification page", exp);
        }
    }

    /**
     * Checks run in a fixed order: role, then CSRF salt, then saves. Missing Settings_Write
     * returns 401, and a missing or different salt returns 403; both return null with no forward.
     */
    public ActionForward saveServerSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        DynaActionForm personaliseForm = (DynaActionForm)actionform;

        boolean isAdminUser = request.isUserInRole("Settings_Write");
        if (!isAdminUser) {
            logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, I18N.getMsg(("desktopcentral.common.access_denied")));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
            }
            return null;
        } else {
            String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute(CSRF_SALT_KEY_NAME);
            String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
            // The salt is not removed after a match, so repeated posts from the same page pass
            // until showServerSettings issues a new one.
            if (csrfPreventionSaltFromSession != null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
                try {
                    // The result is discarded; any exception it raises is handled by the catch
                    // blocks below.
                    ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    logger.log(Level.INFO, "DCServerSettingsAction:saveServerSettings() Starts");
                    // A failure in the parent's save skips every setting below, because it jumps
                    // straight to the catch blocks.
                    super.saveCommonServerSettingsData(actionmapping, actionform, request, response);

                    boolean isAutoAssignEnabled = InvSWUtils.getInstance().isAutoAssignEnabled();
                    // Settings are written and an event logged only when the posted value differs
                    // from the live one; DELETE_AUTO_ASSIGNED is passed along with the change.
                    if (isAutoAssignEnabled != (Boolean) personaliseForm.get("INV_CSW_AUTO_ASSIGN_SETTINGS")) {
                        InvSWUtils.getInstance().updateAutoAssignSettings(((Boolean) personaliseForm.get("INV_CSW_AUTO_ASSIGN_SETTINGS")), (Boolean) personaliseForm.get("DELETE_AUTO_ASSIGNED"));

                        if ((Boolean) personaliseForm.get("INV_CSW_AUTO_ASSIGN_SETTINGS")) {
                            UpdateEvent("dc.admin.generalsettings.Enable_Community_Settings", null);
                        } else {
                            UpdateEvent("dc.admin.generalsettings.Disable_Community_Settings", null);
                        }

                    }
                    // The setter reports whether the stored value actually changed; an audit event
                    // is logged only in that case.
                    boolean isTaskSharingUpdated = SYMClientUtil.setTaskSharingSetting(String.valueOf(personaliseForm.get("ENABLE_TASK_SHARING")));
                    boolean newValue = (Boolean) personaliseForm.get("ENABLE_TASK_SHARING");
                    if (isTaskSharingUpdated) {
                        if (newValue) {
                            UpdateEvent("dc.admin.generalsettings.Enable_Shared_Settings", null);
                        } else {
                            UpdateEvent("dc.admin.generalsettings.Disable_Shared_Settings", null);
                        }
                    }
                    int nsPort = ((Integer) personaliseForm.get("NS_PORT_NUMBER")).intValue();
                    String message = NSUtil.getInstance().saveNSPortSettings(nsPort);
                    // An event is logged only when the returned message contains "Successfully"; a
                    // null or any other message means no event.
                    if (message != null && message.contains("Successfully")) {
                        UpdateEvent("dc.admin.generalsettings.Port_Settings", Integer.toString(nsPort));
                    }

                    String mailServerNotConfigured = "true";
                    boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();

                    if (ismailServerConfigured) {
                        mailServerNotConfigured = "false";
                    }
                    String emailIDs = String.valueOf(personaliseForm.get("EMAIL_ID"));
                    logger.log(Level.INFO, "isEmailAlert = " + emailIDs);
                    // Boolean.TRUE.equals treats a missing or null ENABLE_EMAIL_ALERT as false.
                    updateEmailAlertInfo(Boolean.TRUE.equals(personaliseForm.get("ENABLE_EMAIL_ALERT")), emailIDs);
                    request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
                } catch (NativeException e) {
                    logger.log(Level.WARNING, "NativeException while DCServerSettingsAction:saveServerSettings() ", e);
                    return SYMClientUtil.handleException(e, request, actionmapping, "configFailure");
                } catch (SyMException e) {
                    logger.log(Level.WARNING, "SyMException while DCServerSettingsAction:saveServerSettings()  ", e);
                    return SYMClientUtil.handleException(e, request, actionmapping, "configFailure");
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while DCServerSettingsAction:saveServerSettings() ", e);
                    return SYMClientUtil.handleException(new SyMException(1002, e), request, actionmapping, "configFailure");
                }
                logger.log(Level.INFO, "DCServerSettingsAction:saveServerSettings() Ends");
                return actionmapping.findForward("serverSettings");
            } else {
                logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                try {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error rejecting request ", e);
                }
                return null;
            }
        }
    }

    /**
     * Logs audit event 121 under the current login name; args is the event key and argVal its
     * parameter, for example the new port number.
     */
    public void UpdateEvent(String args, String argVal) throws Exception {
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        DCEventLogUtil.getInstance().addEvent(121, loginName, null, args, argVal, true);
    }

    /**
     * Writes the database entry first, then mirrors it to the props file. Errors are logged and
     * not rethrown, so the save request still completes.
     */
    private void updateEmailAlertInfo(boolean isEmailAlertEnabled, String emailIDs) throws Exception {
        try {
            emailIDs = emailIDs.trim();
            SyMUtil.addOrUpdateEmailAddr("ServerStartupFailure", isEmailAlertEnabled, emailIDs);
            
            // Adds receiverAddress and isEmailAlertEnabled, the two extra keys that
            // saveSmtpConfigIntoFile reads, to the mail server properties.
            Properties props = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
            props.setProperty("receiverAddress", emailIDs);
            props.setProperty("isEmailAlertEnabled", String.valueOf(isEmailAlertEnabled));
            saveSmtpConfigIntoFile(props);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while updating the email alert info for server startup failure..", e);
        }
    }

    /**
     * Host, port and password go through CryptoUtil.encrypt; the other values are written as
     * given. Errors are only logged.
     */
    public static void saveSmtpConfigIntoFile(Properties prop) {
        try {
            String mailConfig = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "user-conf" + File.separator + "mail-settings.props";
            logger.log(Level.INFO, "Mail Config = " + mailConfig);
            
            // A copy without mail.smtp.password is built just for the log line, so the password is
            // left out of it.
            Properties logProperties = new Properties();
            logProperties.putAll(prop);
            logProperties.remove("mail.smtp.password");
            logger.log(Level.INFO, "Smtp config Props = " + logProperties);
            
            File mailSettingsFile = new File(mailConfig);
            // mkdir creates just one missing folder level, user-conf, under an existing conf
            // folder.
            if(!mailSettingsFile.getParentFile().exists()){
                logger.log(Level.INFO, "Folder not available : " + mailSettingsFile.getParentFile().exists());
                logger.log(Level.INFO, "Is Folder Created : " + mailSettingsFile.getParentFile().mkdir());
            }
            if (!mailSettingsFile.exists()) {
                mailSettingsFile.createNewFile();
            }
            String password = CryptoUtil.encrypt(prop.getProperty("mail.smtp.password"));
            String host = CryptoUtil.encrypt(prop.getProperty("mail.smtp.host"));
            String port = CryptoUtil.encrypt(prop.getProperty("mail.smtp.port"));
            
            // Properties rejects null values, so a missing user, auth, isEmailAlertEnabled or
            // receiverAddress entry throws before the file is stored, and that exception lands in
            // the catch.
            Properties tmp = new Properties();
            tmp.setProperty("isEmailAlertEnabled", prop.getProperty("isEmailAlertEnabled"));
            tmp.setProperty("smtpHost", host);
            tmp.setProperty("smtpPort", port);
            tmp.setProperty("smtpUserName", prop.getProperty("mail.smtp.user"));
            tmp.setProperty("needAuthentication", prop.getProperty("mail.smtp.auth"));
            tmp.setProperty("smtpPassword", password);
            // senderAddress is written only when mail.fromAddress exists.
            if (prop.containsKey("mail.fromAddress")) {
                tmp.setProperty("senderAddress", prop.getProperty("mail.fromAddress"));
            }
            tmp.setProperty("receiverAddress", prop.getProperty("receiverAddress"));
            // String.valueOf writes the text "null" when the TLS or SMTPS key is absent, so these
            // two entries are always present.
            tmp.setProperty("tlsEnabled", String.valueOf(prop.get("mail.smtp.starttls.enable")));
            tmp.setProperty("smtpsEnabled", String.valueOf(prop.get("mail.smtp.isSMTPSEnabled")));
            StartupUtil.storeProperties(tmp, mailConfig);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while creating mail-config file..", e);
        }
    }

    /**
     * Marks the Admin tab in the session and the imagedeployment tree node in the request before
     * forwarding.
     */
    public ActionForward showImageDeploymentHelp(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
    	logger.log(Level.INFO,"Entering into showImageDeploymentHelp ....");
        request.getSession().setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "imagedeployment");
        return actionmapping.findForward("imageDeployment");
    }

    /**
     * Returns null after the call, so no page or body is written.
     */
    public ActionForward openNSPortInFirewall(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "Entering into DCServerSettingsAction:openNSPortInFirewall()");
        NSUtil.getInstance().addNSPortInFirewallException();
        return null;
    }

    /**
     * Returns rows of [label key, version]. A URI containing "versions" gets the full list with
     * runtime, database and web rows; any other URI gets only server, agents and DS. TOOLSADDON
     * omits DS, isPMP() lists the agents before DS, and the default puts DS second. In the
     * database row the label is dbName itself, not a message key.
     */
    @Override
    protected String[][] getBuildVersionDetails(HashMap serverVersionDetails, HttpServletRequest request) {
        logger.log(Level.INFO, "invoked setBuildVersionDetails(): from  DCServerSettingsAction()");
        String dcServerVer = (String) serverVersionDetails.get("dcServerVer");
        String jreVer = (String) serverVersionDetails.get("jreVer");
        String dbName = (String) serverVersionDetails.get("dbName");
        String dbVersion = (String) serverVersionDetails.get("dbVersion");
        String serviceWrapperVer = (String) serverVersionDetails.get("serviceWrapperVer");
        String webServerVer = (String) serverVersionDetails.get("webServerVer");
        String jspVer = (String) serverVersionDetails.get("jspVer");
        String servletVer = (String) serverVersionDetails.get("servletVer");
        String apacheVer = (String) serverVersionDetails.get("apacheVer");
        String reqUri = request.getRequestURI().toString();
        // This SYMClientUtil comes from a different package than the imported one.
        HashMap dcServerVersionDetails = com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.getDesktopBuildVersionDetails();
        String dcAgentVer = (String) dcServerVersionDetails.get("agentversion");
        String dcDSVer = (String) dcServerVersionDetails.get("distributionserversion");
        String dcMacAgentVer = (String) dcServerVersionDetails.get("macagentversion");
        String dcLinuxAgentVer = (String) dcServerVersionDetails.get("linuxagentversion");

        String[][] versionsArr = null;
        logger.log(Level.INFO, "invoked execute(): from  DCComponentsVersionsAction, request.getRequestURI() = " + reqUri);

        // A null URI falls through to the short lists.
        if (reqUri != null && reqUri.contains("versions")) {
            if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
                versionsArr = new String[][]{
                    {"dc.common.server_name", dcServerVer},
                    {"dc.common.dc_windows_agent", dcAgentVer},
                    {"dc.common.dc_mac_agent", dcMacAgentVer},
                    {"dc.common.dc_linux_agent", dcLinuxAgentVer},
                    {"dc.common.java_runtime", jreVer},
                    {dbName, dbVersion},
                    {"dc.common.service_wrapper", serviceWrapperVer},
                    {"dc.common.web_server", webServerVer},
                    {"dc.common.jsp", jspVer},
                    {"dc.common.servlet", servletVer},
                    {"dc.common.apache", apacheVer}
                };
            } else if(CustomerInfoUtil.isPMP()) {
                versionsArr = new String[][]{
                    {"dc.common.server_name", dcServerVer},
                    {"dc.common.dc_windows_agent", dcAgentVer},
                    {"dc.common.dc_mac_agent", dcMacAgentVer},
                    {"dc.common.dc_linux_agent", dcLinuxAgentVer},
                    {"dc.common.dc_ds", dcDSVer},
                    {"dc.common.java_runtime", jreVer},
                    {dbName, dbVersion},
                    {"dc.common.service_wrapper", serviceWrapperVer},
                    {"dc.common.web_server", webServerVer},
                    {"dc.common.jsp", jspVer},
                    {"dc.common.servlet", servletVer},
                    {"dc.common.apache", apacheVer}
                };
            } else {
                versionsArr = new String[][]{
                    {"dc.common.server_name", dcServerVer},
                    {"dc.common.dc_ds", dcDSVer},
                    {"dc.common.java_runtime", jreVer},
                    {dbName, dbVersion},
                    {"dc.common.service_wrapper", serviceWrapperVer},
                    {"dc.common.web_server", webServerVer},
                    {"dc.common.jsp", jspVer},
                    {"dc.common.servlet", servletVer},
                    {"dc.common.apache", apacheVer},
                    {"dc.common.dc_windows_agent", dcAgentVer},
                    {"dc.common.dc_mac_agent", dcMacAgentVer},
                    {"dc.common.dc_linux_agent", dcLinuxAgentVer},};
            }

        } else if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
            versionsArr = new String[][]{
                {"dc.common.server_name", dcServerVer},
                {"dc.common.dc_windows_agent", dcAgentVer},
                {"dc.common.dc_mac_agent", dcMacAgentVer},
                {"dc.common.dc_linux_agent", dcLinuxAgentVer}
            };
        } else if(CustomerInfoUtil.isPMP()) {
            versionsArr = new String[][]{
                {"dc.common.server_name", dcServerVer},
                {"dc.common.dc_windows_agent", dcAgentVer},
                {"dc.common.dc_mac_agent", dcMacAgentVer},
                {"dc.common.dc_linux_agent", dcLinuxAgentVer},
                {"dc.common.dc_ds", dcDSVer},
            };
        } else {
            versionsArr = new String[][]{
                {"dc.common.server_name", dcServerVer},
                {"dc.common.dc_ds", dcDSVer},
                {"dc.common.dc_windows_agent", dcAgentVer},
                {"dc.common.dc_mac_agent", dcMacAgentVer},
                {"dc.common.dc_linux_agent", dcLinuxAgentVer},
            };
        }
        return versionsArr;
    }
    
    /**
     * Works only from stored update parameters and returns the JSON it builds. If anything throws,
     * whatever was added so far is returned and msg_status keeps its earlier value. The
     * stopVersionMsg "true" branch assigns no status either.
     */
    private static JSONObject checkforVersionUpdate() {
		logger.info("Going to check for updates");
		boolean hasCustomPPM = hasCustomPPM();
		 JSONObject versionUpdatesJson = new JSONObject();
		try {
			String tracking_code = ProductUrlLoader.getInstance().getValue("tracking-checkforupdates");
			String updates_url = new String();
			String update_version = new String();
			String update_type = new String(); 
			String showUpdate = new String();
			String checkForUpdatesMsg=new String();
			// A lastModified of 0 means no timestamp was ever stored for the update data.
			Long lastModified = 0L;
			if((UpdatesParamUtil.getUpdParameter("updatesLastModifiedAt"))!=null){
			  lastModified = Long.parseLong(UpdatesParamUtil.getUpdParameter("updatesLastModifiedAt"));
			}
			long threshold = 120l;//Default Value
			// A non-integer downloadThreshold throws straight into the outer catch, so the empty
			// JSON is returned.
			if(System.getProperty("downloadThreshold")!=null){
			 threshold = Integer.parseInt(System.getProperty("downloadThreshold"));
			
			}
			if(!hasCustomPPM){
				String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
				if(proxyDefined!=null && proxyDefined.equalsIgnoreCase("true")){
					String stopVersionMsg = UpdatesParamUtil.getUpdParameter("STOP_VERSION_MESSAGE");
					// A proxy is defined but no update data was ever recorded, which is reported
					// as NO_INTERNET_CONNECTION.
					if(lastModified == 0 && stopVersionMsg == null){
							versionUpdatesJson.put("ErrorCode", NO_INTERNET_CONNECTION);
							msg_status="Error";
							}
				else{
					if(stopVersionMsg.equalsIgnoreCase("true")){
						versionUpdatesJson.put("stopVersionMsg","true");
					}else{
						versionUpdatesJson.put("stopVersionMsg","false");
					showUpdate = UpdatesParamUtil.getUpdParameter("showVersionMsg");
					updates_url = UpdatesParamUtil.getUpdParameter("UPDATE_DOWNLOAD_URL");
					update_version = UpdatesParamUtil.getUpdParameter("LATEST_BUILD_VERSION");
					update_type = UpdatesParamUtil.getUpdParameter("UPDATE_VERSION_TYPE");
					checkForUpdatesMsg = UpdatesParamUtil.getUpdParameter("PRODUCT_UPDATE_MSG");
					// inDB is "true" only when the URL, show flag and type are all present.
					if(updates_url != null && showUpdate != null && update_type != null){
						versionUpdatesJson.put("inDB","true");
						if(showUpdate.equalsIgnoreCase("true")){
							 Date currentDate = new Date();
							 Date fileLastModifiedDate = new Date(lastModified);
							 // The millisecond difference is divided by 1000 and then by 60 to get
							 // whole minutes. Example: data stored three hours ago gives
							 // 10,800,000 / 1000 = 10,800, then / 60 = 180; that is at least 120,
							 // so the result is DOWNLOAD_FAILURE.
							 long diffInMilliSeconds = (currentDate.getTime() - fileLastModifiedDate.getTime()) / 1000;
							 long diffInMinutes = (diffInMilliSeconds) / 60 ;
							 // The stored data is too old to trust, so it is reported as a
							 // download failure, with the URL kept for a manual download.
							 if(diffInMinutes>=threshold){
					             versionUpdatesJson.put("ErrorCode",DOWNLOAD_FAILURE);
					             // The tracking code is appended to the download URL as an extra
					             // query segment after "&".
					             versionUpdatesJson.put("URL",updates_url+"&"+tracking_code);
					             msg_status="Error";
							 }else{
								 // Difference carries the update type, and BuildVersion is added
								 // only when the latest version is known.
								 versionUpdatesJson.put("Difference",update_type);
				             	if(update_version!=null){
				             		versionUpdatesJson.put("BuildVersion",update_version);
				             	}
				             	versionUpdatesJson.put("URL",updates_url+"&"+tracking_code);
				             	versionUpdatesJson.put("ShowMessage","True");
				             	versionUpdatesJson.put("Updates_Msg",checkForUpdatesMsg);
				             	msg_status="Updates Available";
							 }
						}
						else{
							versionUpdatesJson.put("ShowMessage","False");
			             	msg_status="Error";
						}
					}
					else{
						versionUpdatesJson.put("inDB","false");
						 Date currentDate = new Date();
						 Date fileLastModifiedDate = new Date(lastModified);
						 long diffInMilliSeconds = (currentDate.getTime() - fileLastModifiedDate.getTime()) / 1000;
						 long diffInMinutes = (diffInMilliSeconds) / 60 ;
						 // No usable update row: old data yields error 10008, while recent data
						 // means no newer build, so the result is Up-to-Date.
						 if(diffInMinutes>=threshold){
				             versionUpdatesJson.put("ErrorCode",10008);
				             msg_status="Error";
						 }else{
				             versionUpdatesJson.put("Difference","None");
				             versionUpdatesJson.put("BuildVersion","Nil");
				             msg_status="Up-to-Date"; 
						 }
						
					}
				 }
			  }
			}else{
				logger.log(Level.INFO,"Proxy is Not Defined, Hence couldn't download Updates JSON");
				versionUpdatesJson.put("ErrorCode",0);
				msg_status="Error";
			}
		}else{
			// Custom patches are present, so no update status is given.
			versionUpdatesJson.put("hasCustomPPM","true");
			msg_status="Error";
		}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while checking for updates: ", e);
		}
		return versionUpdatesJson;
	}
    
    /**
     * Returns true when fixes_id.properties lists unique_id entries that no completed silent
     * update covers. Example: props "a,d" and done rows "a" and "b,c" leave "d", so the result is
     * true; props "a,b,c" leave nothing, so false. IDs are split on commas without trimming, so
     * "a, b" yields " b". A blank or missing unique_id, or any exception, gives false.
     */
    public static boolean hasCustomPPM() {
		try {
			String uniqueIdPropsPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "JarTracker" + File.separator + "fixes_id.properties";
			Properties uniqueIdProps = FileAccessUtil.readProperties(uniqueIdPropsPath);
			boolean returnVal = false;
			if (uniqueIdProps.containsKey("unique_id") && uniqueIdProps.getProperty("unique_id").trim().length()>0) {
				List<String> fixesIdListFromProps = new ArrayList<String>(Arrays.asList(uniqueIdProps.getProperty("unique_id").split(",")));
				DataObject dataObject = SilentUpdateHelper.getInstance().getQPPMDetails(new Criteria(Column.getColumn("SilentUpdateDetailsExtn", "TASK_STATUS"),SilentUpdateHandler.DONE,QueryConstants.EQUAL), false);
				if (dataObject != null && !dataObject.isEmpty()) {
					Iterator extnRows = dataObject.getRows("SilentUpdateDetailsExtn");
					// Scanning stops early once every listed ID has been matched.
					while (extnRows.hasNext() && !fixesIdListFromProps.isEmpty()) {
						Row extnRow = (Row) extnRows.next();
						if (extnRow.get("QPPM_FIXES_ID") != null) {
							List<String> fixesIdListFromSU = Arrays.asList(extnRow.get("QPPM_FIXES_ID").toString().split(","));
							fixesIdListFromProps.removeAll(fixesIdListFromSU);
						}
					}
				}
				returnVal = !fixesIdListFromProps.isEmpty();
			}
			return returnVal;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception occurred while checking is custom build : ", exp);
		}
		return false;
	}
   
    /**
     * Runs the update check, counts a click under the resulting msg_status, and on
     * NO_INTERNET_CONNECTION reruns the checker task and checks again. It always forwards to
     * dcCompVersions.
     */
    @Override
	public ActionForward showBuildVersionDetails(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) {
		logger.info("Inside CheckforUpdatesAction");
		try {
			versionUpdatesJson = checkforVersionUpdate();
			   long no_of_clicks=0L;
                           Criteria criteria = new Criteria(Column.getColumn("CheckforUpdatesStatusClicks","STATUS"), msg_status, QueryConstants.EQUAL,false);
			DataObject updParamsDO = DataAccess.get("CheckforUpdatesStatusClicks",criteria);
			// The first click for a status inserts a row with COUNT 1; later clicks add one, so
			// two earlier clicks become 3.
			if(updParamsDO.isEmpty()){
				Row r1 = new Row("CheckforUpdatesStatusClicks");
			    r1.set("STATUS", msg_status);
			    r1.set("COUNT",no_of_clicks+=1);
			    updParamsDO.addRow(r1);
			}
			else{
				Row r = updParamsDO.getRow("CheckforUpdatesStatusClicks",criteria);
		        no_of_clicks = ((Long)r.get("COUNT"));
				no_of_clicks++;
				r.set("COUNT",no_of_clicks);
		        updParamsDO.updateRow(r);
			}
			// Persists either the new row or the incremented count; the click is recorded under
			// the status of the first check only.
			DataAccess.update(updParamsDO);
					       logger.info(versionUpdatesJson.toString());
		// ErrorCode is stored as an int and read back through toString; only 2 triggers the rerun.
		if (versionUpdatesJson.containsKey("ErrorCode") && Integer.parseInt(versionUpdatesJson.get("ErrorCode").toString())==NO_INTERNET_CONNECTION){
		    Table table = new Table("SCHEDULERCLASSES");
	        SelectQuery sq = new SelectQueryImpl(table);
	        Column c1 = new Column("SCHEDULERCLASSES","SCHEDULER_CLASS_ID");
	        Column c2 = new Column("SCHEDULERCLASSES","SCHEDULER_NAME");
	        Column c3 = new Column("SCHEDULERCLASSES","CLASS_NAME");
	        ArrayList colList = new ArrayList();
	        colList.add(c1);
	        colList.add(c2);
	        colList.add(c3);
	        sq.addSelectColumns(colList);
                criteria = new Criteria(new Column("SCHEDULERCLASSES", "WORKFLOW_NAME"), "UpdatesCheckerTask", QueryConstants.EQUAL);
	        sq.setCriteria(criteria);
	        Long scheduler_class_id = 0L;
	        String scheduler_name = new String();
	        String class_name = new String();
	        Persistence per = (Persistence)BeanUtil.lookup("Persistence");
	        DataObject d = per.get(sq);
	        Iterator i = d.getRows("SCHEDULERCLASSES");
	        // If several scheduler rows match the workflow, the values of the last row are kept.
	        while(i.hasNext()){
	            Row r = (Row)i.next();
	            scheduler_class_id = (Long)r.get("SCHEDULER_CLASS_ID");
	            scheduler_name = (String)r.get("SCHEDULER_NAME");
	            class_name = (String)r.get("CLASS_NAME");
	        }
	        logger.info("id: " + scheduler_class_id + ", name: " + scheduler_name + ", class: " +class_name);
                   HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName",scheduler_name);
                long start_time=System.currentTimeMillis();
                taskInfoMap.put("schedulerTime",start_time);
	        Properties prop = new Properties();
	        prop.setProperty("schedulerClassID",String.valueOf(scheduler_class_id));
	        prop.setProperty("scheduleName",scheduler_name);
	        logger.info("Setting the value in updateparams");
	        // The checker is marked as started before it is launched asynchronously.
	        UpdatesParamUtil.updateUpdParams("UpdatesCheckerTask", "started");
	        logger.info("Reinvoking the task");
	        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(class_name, taskInfoMap, prop);
	        // Waits at most 10 seconds for a notify on TASKCHECKER and continues either way, then
	        // runs the check again on whatever data exists by then.
	        synchronized(DCFlashMessageConstants.TASKCHECKER){
	            try {
	                DCFlashMessageConstants.TASKCHECKER.wait(10000);
                        logger.info("waiting for a thread signal");
	            } catch (InterruptedException e) {
	                logger.log(Level.WARNING, "Exception occurred inside synchronized block: ", e);
	            }
	        }    
		logger.info("Reinvoking the method for updates");
	        versionUpdatesJson = checkforVersionUpdate();
		}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occurred in CheckforUpdatesAction: ", e);
		}
		// Set even after an exception, using whatever was last assigned to the field.
		request.setAttribute("checkforUpdatesJSON", versionUpdatesJson);
                // The parent's result is ignored; only the request attributes it sets matter here.
                super.showBuildVersionDetails(actionmapping,actionform, request, response);
		return actionmapping.findForward("dcCompVersions");
	}
    
}
