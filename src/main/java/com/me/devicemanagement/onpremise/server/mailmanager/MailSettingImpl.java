/*
 * Every read goes back to the first row of the SmtpConfiguration table. getMailServerDetailsProps
 * merges its columns, the decrypted password, mail.smtp.* keys and the sender details from
 * getMailSenderDetails. sendMail hands those properties with the mail to the mail processor, then
 * writes the returned code back into that same row whether or not the send succeeded.
 * addToMailQueue wraps sendMail in a task for a single background thread, so queued mails go out
 * one at a time.
 */
package com.me.devicemanagement.onpremise.server.mailmanager;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.api.MailSettingAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.mailmanager.MailProcessor;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * On-premise mail settings: the outgoing mail server is the SmtpConfiguration row (password
 * kept encrypted); mails go through the mail processor, at once or one after another from a
 * queue, and the result of the last send is kept as PREVIOUS_ERROR_CODE.
 */
public class MailSettingImpl implements MailSettingAPI
{
    private static final Logger LOGGER = Logger.getLogger(MailSettingImpl.class.getName());
    /**
     * One daemon worker: tasks run strictly in submission order, and the thread does not keep the
     * JVM alive.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "MailQueue");
        thread.setDaemon(true);
        return thread;
    });

    private static Row getSmtpRow()
    {
        try {
            // A null criteria reads every row; only the first is used, and an empty table gives
            // null.
            final DataObject dobj = SyMUtil.getPersistence().get("SmtpConfiguration", (Criteria) null);
            return dobj.isEmpty() ? null : dobj.getFirstRow("SmtpConfiguration");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the mail server settings", ex);
            return null;
        }
    }

    @Override
    public boolean isMailServerConfigured()
    {
        final Row row = getSmtpRow();
        // A server name of only spaces counts as not configured.
        return row != null && row.get("SERVERNAME") != null && !row.get("SERVERNAME").toString().trim().isEmpty();
    }

    /**
     * The mail server settings: the SmtpConfiguration columns (password decrypted) and the
     * same as mail.* properties.
     */
    @Override
    public Properties getMailServerDetailsProps()
    {
        final Properties props = new Properties();
        final Row row = getSmtpRow();
        if (row == null) {
            return props;
        }
        // Raw columns go in first, so the decrypted password below replaces the stored encrypted
        // PASSWORD value.
        props.putAll(SyMUtil.getRowAsProp(row));
        if (row.get("PASSWORD") != null) {
            final String password = ApiFactoryProvider.getCryptoAPI().decrypt(row.get("PASSWORD").toString(), (Integer) null);
            // A null decryption result is kept as an empty string, since Properties rejects null
            // values.
            props.put("PASSWORD", password == null ? "" : password);
            props.setProperty("mail.smtp.password", password == null ? "" : password);
        }
        putIfSet(props, "mail.smtp.host", row.get("SERVERNAME"));
        putIfSet(props, "mail.smtp.port", row.get("PORT"));
        putIfSet(props, "mail.smtp.user", row.get("USER_NAME"));
        // Authentication is on whenever the user name column is set, even to an empty string.
        props.setProperty("mail.smtp.auth", String.valueOf(row.get("USER_NAME") != null));
        putIfSet(props, "mail.smtp.starttls.enable", row.get("IS_TLS_ENABLED"));
        putIfSet(props, "mail.smtp.isSMTPSEnabled", row.get("IS_SMTPS_ENABLED"));
        // Reads the table again through getMailSenderDetails to add the sender keys.
        props.putAll(getMailSenderDetails());
        return props;
    }

    private static void putIfSet(final Properties props, final String key, final Object value)
    {
        if (value != null) {
            props.setProperty(key, value.toString());
        }
    }

    /**
     * mail.fromAddress and mail.fromName of the mails the server sends.
     */
    @Override
    public Hashtable<String, String> getMailSenderDetails()
    {
        final Hashtable<String, String> sender = new Hashtable<String, String>();
        final Row row = getSmtpRow();
        if (row != null && row.get("SENDER_ADDRESS") != null) {
            sender.put("mail.fromAddress", row.get("SENDER_ADDRESS").toString());
        }
        if (row != null && row.get("SENDER_NAME") != null) {
            sender.put("mail.fromName", row.get("SENDER_NAME").toString());
        }
        return sender;
    }

    /**
     * Appends the note saying which product sent the mail (i18n key dc.common.mail.footer_note).
     */
    @Override
    public String appendFooterNote(final String bodyContent, final Properties footerProps)
    {
        final String product = ProductUrlLoader.getInstance().getValue("productname");
        String note = null;
        try {
            note = I18N.getMsg("dc.common.mail.footer_note", product == null ? "" : product);
        } catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the mail footer note", ex);
        }
        // A result equal to the key itself is taken as a missing translation, and the body is
        // returned unchanged, null included; otherwise a null body still gets the note.
        if (note == null || note.equals("dc.common.mail.footer_note")) {
            return bodyContent;
        }
        return (bodyContent == null ? "" : bodyContent) + "<br/><br/>" + note;
    }

    /**
     * Sends at once; answers Status (sent or not), ErrorCode and ErrorKey.
     */
    @Override
    public JSONObject sendMail(final MailDetails mailDetails)
    {
        final int code = MailProcessor.getInstance().sendMail(mailDetails, getMailServerDetailsProps());
        // Recorded before the result is built; recordResult never throws, so a failed update does
        // not hide the send's outcome.
        recordResult(code);
        final JSONObject result = new JSONObject();
        // Only the SENT code counts as success; any other code also adds its error key.
        result.put("Status", code == MailProcessor.SENT);
        result.put("ErrorCode", code);
        if (code != MailProcessor.SENT) {
            result.put("ErrorKey", MailProcessor.getInstance().getErrorKeyForErrorCode(code));
        }
        return result;
    }

    private static void recordResult(final int code)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("SmtpConfiguration", (Criteria) null);
            // With no configuration row there is nothing to record and the code is dropped.
            if (!dobj.isEmpty()) {
                final Row row = dobj.getFirstRow("SmtpConfiguration");
                row.set("PREVIOUS_ERROR_CODE", code);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot keep the result of the mail send", ex);
        }
    }

    /**
     * Queues the mail; the queue sends mails one after another in the order queued.
     */
    @Override
    public void addToMailQueue(final MailDetails mailDetails, final int priority)
    {
        QUEUE.submit(() -> {
            try {
                // The task catches everything, so one failing mail neither kills the worker nor
                // stops later mails.
                final JSONObject result = sendMail(mailDetails);
                if (!result.getBoolean("Status")) {
                    LOGGER.log(Level.WARNING, "Queued mail ''{0}'' not sent: {1}", new Object[]{mailDetails.subject, result});
                }
            }
            catch (final Exception ex) {
                LOGGER.log(Level.WARNING, "Queued mail not sent", ex);
            }
        });
    }
}
