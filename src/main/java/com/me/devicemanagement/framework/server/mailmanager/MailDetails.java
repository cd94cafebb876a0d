package com.me.devicemanagement.framework.server.mailmanager;

/**
 * One mail to send: sender, recipients (comma separated), subject, HTML body and attachment paths.
 */
public class MailDetails {

    public String fromAddress;
    public String toAddress;
    public String ccAddress;
    public String senderDisplayName;
    public String subject;
    public String bodyContent;
    public String[] attachment;

    /**
     * Only the sender and recipients are set here; the other fields start null and are assigned
     * directly.
     */
    public MailDetails(String fromAddress, String toAddress) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }
}
