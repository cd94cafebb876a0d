package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import java.util.Hashtable;
import java.util.Properties;
import org.json.JSONObject;

/**
 * Answers the outgoing mail server settings and sends the server's mails, at once or
 * through the mail queue.
 */
public interface MailSettingAPI
{
    boolean isMailServerConfigured();

    Properties getMailServerDetailsProps();

    Hashtable<String, String> getMailSenderDetails();

    String appendFooterNote(String bodyContent, Properties footerProps);

    /**
     * The result of the send comes back as JSON; addToMailQueue returns nothing.
     */
    JSONObject sendMail(MailDetails mailDetails);

    /**
     * priority orders this mail in the mail queue.
     */
    void addToMailQueue(MailDetails mailDetails, int priority);
}
