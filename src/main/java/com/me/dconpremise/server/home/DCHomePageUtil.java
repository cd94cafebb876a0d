/*
 * Decides which home-page banner messages are shown and fills in their text. setHomePageMsgs runs
 * checks that hide or unhide stored messages by key: SSL certificate expiry, destination
 * reachability, proxy configuration, notification server state, free disk space and, on MSSQL,
 * transaction log size. handleHomePageMsgs is given one message's properties and rewrites its
 * title and content for the certificate-expiry, Apache reachability and antivirus-test banners,
 * returning the same Properties object. Both certificate paths load the server certificate from
 * disk and compare dates truncated to whole days.
 */
package com.me.dconpremise.server.home;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.io.File;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCHomePageUtil {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DCHomePageUtil homePageUtil = null;

    private Logger logger = Logger.getLogger(DCHomePageUtil.class.getName());

    /**
     * Returns the shared instance, constructing it on the first call and reusing it afterwards.
     */
    public static DCHomePageUtil getInstance() {
        if (homePageUtil == null) {
            homePageUtil = new DCHomePageUtil();
        }
        return homePageUtil;
    }

    /**
     * Runs the banner checks in turn; none of them returns a value, so their results show up only
     * as message visibility changes.
     */
    public void setHomePageMsgs() {
        setCertificateExpiryMsg();
        SYMClientUtil.isDestinationLocationReachable();
        SYMClientUtil.setProxyConfigMsg();
        setNotificationServerMsg();

        String activedb = DBUtil.getActiveDBName();
        com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.checkFreeDiskSpaceAvailableStatus(activedb, Boolean.FALSE);
        // The transaction log check runs only when the active database name equals mssql, ignoring
        // case.
        if (activedb.equalsIgnoreCase("mssql")) {
            this.logger.log(Level.INFO, "Going to Check MSSQL DB Transaction Log Size and recovery model.");
            com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.checkTransactionLogSizeforMSSQL();
        }
    }

    /**
     * Shows SSL_CERTIFICATE_EXPIRY_MSG only when a third-party certificate is installed and falls
     * on an alert day within 30 days of expiry, or when loading it raises
     * CertificateExpiredException. Any other exception leaves the flag false, which hides the
     * message.
     */
    private void setCertificateExpiryMsg() {
        X509Certificate x509Certificate = null;
        Boolean showMsg = false;
        try {

            if (SSLCertificateUtil.getInstance().isThirdPartySSLInstalled()) {
                x509Certificate = CertificateUtils.loadX509CertificateFromFile(new File(SSLCertificateUtil.getInstance().getServerCertificateFilePath()));
                Date expiryDate = x509Certificate.getNotAfter();
                Date todaysDate = new Date();
                this.logger.log(Level.INFO, "creation date!!!" + x509Certificate.getNotBefore());
                this.logger.log(Level.INFO, "expiry date!!!" + expiryDate);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                // Formatting to ddMMyyyy and parsing back drops the time of day, so both dates
                // become midnight in the default time zone and their difference is a whole number
                // of days.
                expiryDate = sdf.parse(sdf.format(expiryDate));
                todaysDate = sdf.parse(sdf.format(todaysDate));
                // The alert window ends 30 days after today's midnight. The long cast keeps the
                // multiplication from overflowing int, since 30 days in milliseconds is
                // 2,592,000,000.
                Long expiryAlertTime = todaysDate.getTime() + (long) 30 * 24 * 60 * 60 * 1000;
                Long noOfDays = 0L;
                if ((expiryDate != null) && (expiryDate.getTime() <= expiryAlertTime)) {
                    noOfDays = expiryDate.getTime() - todaysDate.getTime();
                    noOfDays = noOfDays / (24 * 60 * 60 * 1000);
                    // Example: an expiry 15 days away gives 15 and shows the message, 20 days
                    // gives 20 and hides it, and any value of 3 or less, including 0, shows it.
                    if ((noOfDays == 30) || (noOfDays == 15) || (noOfDays == 10) || (noOfDays <= 3)) {
                        showMsg = true;
                    }
                }
            }
        } catch (CertificateExpiredException ex) {
            try {
                showMsg = true;
            } catch (Exception e) {
                this.logger.log(Level.INFO, "Exception in getting I18N properties", e);
            }
        } catch (Exception e) {
            this.logger.log(Level.INFO, "Exception in checking certificate expiry", e);
        }
        // The key is always either unhidden or hidden here, so a state set by an earlier run never
        // lingers.
        if (showMsg) {
            MessageProvider.getInstance().unhideMessage("SSL_CERTIFICATE_EXPIRY_MSG");
        } else {
            MessageProvider.getInstance().hideMessage("SSL_CERTIFICATE_EXPIRY_MSG");
        }
    }

    private void setNotificationServerMsg() {
        Boolean isNSMsg = Boolean.FALSE;
        boolean nsEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
        boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled();
        // The message shows only when the notification component is enabled but the service itself
        // is not. With the component off, it is hidden regardless of the service state.
        if (nsCompEnabled) {
            if (!nsEnabled) {
                isNSMsg = Boolean.TRUE;
            }
        }
        if (isNSMsg) {
            MessageProvider.getInstance().unhideMessage("DC_NS_NOT_ENABLED");
        } else {
            MessageProvider.getInstance().hideMessage("DC_NS_NOT_ENABLED");
        }

    }

    /**
     * Reads MSG_NAME, MSG_CONTENT and MSG_TITLE and replaces title and content for the names it
     * recognises. It writes both back into the same Properties object, which is then returned.
     * MSG_NAME must be present, since methods are called on it directly. Unrecognised names come
     * back with their original values.
     */
    public Properties handleHomePageMsgs(Properties msgProperties) throws Exception {

        String msgName = (String)msgProperties.get("MSG_NAME");
        String msgContent =(String) msgProperties.get("MSG_CONTENT");
        String msgTitle = (String) msgProperties.get("MSG_TITLE");

        if (msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_READ_MSG") || msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG")) {
            X509Certificate x509Certificate = null;
            // The managed device count chooses between the MdmUsage wording and the plain wording,
            // in both the normal path and the exception path.
            int mobDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount();

            try {
                if (SSLCertificateUtil.getInstance().isThirdPartySSLInstalled()) {
                    x509Certificate = CertificateUtils.loadX509CertificateFromFile(new File(SSLCertificateUtil.getInstance().getServerCertificateFilePath()));
                    Date expiryDate = x509Certificate.getNotAfter();
                    Date todaysDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                    expiryDate = sdf.parse(sdf.format(expiryDate));
                    todaysDate = sdf.parse(sdf.format(todaysDate));
                    Long expiryAlertTime = todaysDate.getTime() + (long) 30 * 24 * 60 * 60 * 1000;
                    Long noOfDays = 0L;
                    String noOfDaysRemaining = "";
                    // Outside the 30-day window, the content and title stay as they were passed
                    // in.
                    if ((expiryDate != null) && (expiryDate.getTime() <= expiryAlertTime)) {
                        noOfDays = expiryDate.getTime() - todaysDate.getTime();
                        noOfDays = noOfDays / (24 * 60 * 60 * 1000);
                        // Example: 0 days gives today, 1 gives in 1 day, and 12 gives in 12 days.
                        noOfDaysRemaining = noOfDays <= 1 ? (noOfDays == 0 ? "today" : "in 1 day") : "in " + noOfDays + " days";
                        if (mobDeviceCount > 0 ) {
                            // The WRITE variant gets a link to the certificate upload form, while
                            // the READ variant tells the user to contact the administrator.
                            msgContent =  msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG") ? 
                                    I18N.getMsg("dc.ssl.server.certificate.expiry.MdmUsagemsg", noOfDaysRemaining, " <a href=\"/ImportCertificates.do?actionToCall=showUploadForm\" target=\"_blank\" >" + I18N.getMsg("dc.ssl.server.certificate") + "</a>") :
                                    I18N.getMsg("dc.ssl.server.certificate.expiry.MdmUsagemsg", noOfDaysRemaining, I18N.getMsg("dc.common.contact_your_admin"));
                        }else{
                            msgContent = msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG") ?
                                    I18N.getMsg("dc.ssl.server.certificate.expiry.msg", noOfDaysRemaining, " <a href=\"/ImportCertificates.do?actionToCall=showUploadForm\" target=\"_blank\" >" + I18N.getMsg("dc.ssl.server.certificate") + "</a>") :
                                    I18N.getMsg("dc.ssl.server.certificate.expiry.msg", noOfDaysRemaining, I18N.getMsg("dc.common.contact_your_admin"));
                                    // Only the wording used when there are no managed devices gets
                                    // the learn-more link appended.
                                    msgContent += "["
                                    + "<a href=\"https://docs.vendor.example/help/importing_ssl_certificates.html\" target=\"_blank\" >"
                                    + I18N.getMsg("dc.common.LEARN_MORE") + "</a>"
                                    + "]";
                        }
                        // The alert title is replaced only when the certificate is inside the
                        // window.
                        msgTitle = I18N.getMsg("dc.ssl.server.certificate.expiry.alert");
                    }
                }
                msgProperties.put("MSG_CONTENT", msgContent);
            } catch (Exception e) {
                // Any exception while loading or reading the certificate is handled as an expired
                // certificate, and the content is rebuilt with the expired wording.
                if ( mobDeviceCount > 0 ) {
                    String msgContent1 = "";
                    if(msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG")){
                        msgContent1 = " <a href=\"/ImportCertificates.do?actionToCall=showUploadForm\" target=\"_blank\" >Import Certificate</a>";
                    }else{
                        msgContent1 = I18N.getMsg("dc.common.contact_your_admin");
                    }
                    msgContent =  I18N.getMsg("dc.ssl.server.certificate.expired.MdmUsagemsg",  msgContent1);
                }else {
                   // With no managed devices, the learn-more link is appended to the content that
                   // was passed in, not to newly built text.
                   msgContent +=  "["
                        + "<a href=\"https://docs.vendor.example/help/importing_ssl_certificates.html\" target=\"_blank\" >"
                        + I18N.getMsg("dc.common.LEARN_MORE") + "</a>"
                        + "]";
                }
                this.logger.log(Level.WARNING, "Certificate has expired");
            }
        }
        
        
        // The Apache reachability text and heading come straight from stored parameters.
        if (msgName.equalsIgnoreCase("APACHE_SHARE_ACCESS_UNREACHABLE")) {
            msgContent = SyMUtil.getSyMParameter("Apache_Reachability_Msg");
            msgTitle = SyMUtil.getSyMParameter("Apache_Reachability_Msg_Heading");
        }
        
        if (msgName.equalsIgnoreCase("AV_DETECTION_TEST")) {
            // AVbannerDisplay selects the antivirus banner stage. It must parse as an integer, or
            // NumberFormatException propagates to the caller.
            int currentBannerStatus = Integer.parseInt(SyMUtil.getSyMParameter("AVbannerDisplay"));

            // Stages 1 to 3 each build an HTML table holding the localised text and a button that
            // calls avtest(). Stage 2 passes a second link argument to its text.
            switch (currentBannerStatus) {
                //To display AV Exclusion Test initial case
                case 1: {
                    String url = "https://docs.vendor.example/antivirus-exclusion-test-how-to.html?dci";
                    Object msgContentArgument[] = {url};
                    msgTitle = I18N.getMsg("dc.alerts.AlertType.AvTestInitial.title");
                    msgContent = "<table width=\"100%\"><tr><td class=\"bodytext\" width=\"80%\"><font color=\"white\">" + I18N.getMsg("dc.alerts.AlertType.AvTestInitial.Content", msgContentArgument) + "</font></td><td width=\"10%\"><button type=\"button\" onclick=\"avtest();\" class=\"primaryActionBtn\" style=\"float: right;\">" + I18N.getMsg("dc.alerts.AlertType.AvTest.button") + "</button></td></tr></table>";
                    break;
                }
                //To display AV Exclusion Test Failure case
                case 2: {

                    String url = "https://docs.vendor.example/antivirus-exclusion-test-how-to.html?dci";
                    String conFormLink = "https://docs.vendor.example/exclude-from-antivirus-scan.html";
                    Object msgContentArgument[] = {url, conFormLink};
                    msgTitle = I18N.getMsg("dc.alerts.AlertType.AvTestFailCase.title");
                    msgContent = "<table width=\"100%\"><tr><td class=\"bodytext\" width=\"80%\"><font color=\"white\">" + I18N.getMsg("dc.alerts.AlertType.AvTestFailCase.Content", msgContentArgument) + "</font></td><td width=\"10%\"><button type=\"button\" onclick=\"avtest();\" class=\"primaryActionBtn\" style=\"float: right;\">" + I18N.getMsg("dc.alerts.AlertType.AvTest.button") + "</button></td></tr></table>";
                    break;
                }
                //AV Exclusion Test Failure repeated case
                case 3: {
                    String url = "https://docs.vendor.example/antivirus-exclusion-test-how-to.html?dci";
                    Object msgContentArgument[] = {url};
                    msgTitle = I18N.getMsg("dc.alerts.AlertType.AvTestRepeat.title");
                    msgContent = "<table width=\"100%\"><tr><td class=\"bodytext\" width=\"80%\"><font color=\"white\">" + I18N.getMsg("dc.alerts.AlertType.AvTestRepeat.Content", msgContentArgument) + "</font></td><td width=\"10%\"><button type=\"button\" onclick=\"avtest();\" class=\"primaryActionBtn\" style=\"float: right;\">" + I18N.getMsg("dc.alerts.AlertType.AvTest.button") + "</button></td></tr></table>";
                    // Unlike stages 1 and 2, this stage also hides the stored AV_DETECTION_TEST
                    // message after building its content.
                    MessageProvider.getInstance().hideMessage("AV_DETECTION_TEST");
                    break;
                }
                // Any other stage value hides the message and leaves the title and content
                // unchanged.
                default: {
                    MessageProvider.getInstance().hideMessage("AV_DETECTION_TEST");
                    break;
                }
            }
        }
        
        // Both values are written back for every message name, whether or not they were changed.
        msgProperties.put("MSG_TITLE", msgTitle);
        msgProperties.put("MSG_CONTENT", msgContent);
        return msgProperties;
    }

}
