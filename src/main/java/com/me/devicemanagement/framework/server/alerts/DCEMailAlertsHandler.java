/*
 * Sends one e-mail alert per call in a fixed order: find the alert's class in a lazily loaded
 * name-to-class map, build a fresh instance, let it fill a data object, and write that as a
 * timestamped XML file under DCEMailAlertMetaData's folder. The XML is turned into the body by the
 * alert's style sheet, or used as raw text when no style sheet exists, and is then deleted. The
 * recipient, sender details, subject and any PDF attachment are then put into a MailDetails and
 * passed to the mail API. The handler is a process-wide singleton, so its class map is read once.
 */
package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.json.JSONObject;

/**
 * Sends e-mail alerts. The class of each alert is named in conf/emailalerts.properties under
 * server.home (alertName=class); it writes the mail's data as XML, which conf/alerts/alertName.xsl
 * turns into the body. The mail goes to the alert's "email" parameter, else to the module's addresses.
 */
public class DCEMailAlertsHandler {

    private static final Logger LOGGER = Logger.getLogger("emailalerts");
    private static DCEMailAlertsHandler handler;
    private Properties alertClasses;

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized DCEMailAlertsHandler getInstance() {
        if (handler == null) {
            handler = new DCEMailAlertsHandler();
        }
        return handler;
    }

    /** Builds and sends the alert; false when it could not be sent. */
    public boolean sendEMailAlerts(String alertName, String module, JSONObject params) {
        try {
            // The class map is loaded on first use and not reread, so later edits to the file take
            // effect only after a restart.
            String className = classes().getProperty(alertName);
            if (className == null) {
                LOGGER.log(Level.WARNING, "No e-mail alert class for {0}", alertName);
                return false;
            }
            // The class needs a no-argument constructor; a fresh instance per mail keeps pdfFile
            // and mailSubject from carrying over between mails.
            DCEMailAlertData alert = (DCEMailAlertData) Class.forName(className).getDeclaredConstructor().newInstance();
            DataObject data = alert.createEmailAlertDO(params, DataAccess.constructDataObject());
            File folder = new File(new DCEMailAlertMetaData().folderName);
            folder.mkdirs();
            // The millisecond suffix keeps files of the same alert apart, as in
            // alertName-<millis>.xml.
            File xml = new File(folder, alertName + "-" + System.currentTimeMillis() + ".xml");
            if (!alert.generateXMLDataFile(xml.getPath(), data)) {
                return false;
            }
            // The body is read into memory before the XML file is deleted.
            String body = transform(alertName, xml);
            xml.delete();
            // optString returns null when "email" is absent; an empty address also falls back to
            // the module's addresses.
            String to = params.optString("email", null);
            if (to == null || to.isEmpty()) {
                to = EMailAddressHandler.getInstance().getEMailAddress(module);
            }
            // Without any address the alert is logged and reported as not sent.
            if (to == null) {
                LOGGER.log(Level.INFO, "No mail address for alert {0}", alertName);
                return false;
            }
            java.util.Map sender = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails();
            // With no sender settings, the from address and display name stay null.
            MailDetails mail = new MailDetails(sender == null ? null : (String) sender.get("mail.fromAddress"), to);
            mail.senderDisplayName = sender == null ? null : (String) sender.get("mail.fromName");
            // The alert's own subject wins; otherwise it comes from the key dc.alert.mail.subject
            // plus the alert name.
            mail.subject = alert.mailSubject != null ? alert.mailSubject : I18N.getMsg("dc.alert.mail.subject." + alertName);
            mail.bodyContent = body;
            if (alert.pdfFile != null && !alert.pdfFile.isEmpty()) {
                mail.attachment = new String[]{alert.pdfFile};
            }
            JSONObject result = ApiFactoryProvider.getMailSettingAPI().sendMail(mail);
            // Success needs a result whose "Status" is true; a missing key counts as false.
            return result != null && result.optBoolean("Status");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot send alert " + alertName, ex);
            return false;
        }
    }

    private static String transform(String alertName, File xml) throws Exception {
        File xsl = new File(System.getProperty("server.home", "."), "conf" + File.separator + "alerts" + File.separator + alertName + ".xsl");
        // Without conf/alerts/alertName.xsl, the XML file's UTF-8 text becomes the body unchanged.
        if (!xsl.isFile()) {
            return new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer(new StreamSource(xsl)).transform(new StreamSource(xml), new StreamResult(out));
        return out.toString();
    }

    private synchronized Properties classes() throws Exception {
        if (alertClasses == null) {
            Properties p = new Properties();
            File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "emailalerts.properties");
            // A missing file leaves the map empty, so every alert logs a warning and returns
            // false.
            if (f.exists()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
            }
            alertClasses = p;
        }
        return alertClasses;
    }
}
