package com.me.devicemanagement.framework.server.mailmanager;

import com.adventnet.i18n.I18N;

/**
 * Subjects and bodies of the server's mails by mail id, from the i18n keys
 * "dc.mail.subject.&lt;id&gt;" and "dc.mail.content.&lt;id&gt;", with the message as their argument.
 */
public class MailManager {

    private static MailManager manager;

    public static synchronized MailManager getInstance() {
        if (manager == null) {
            manager = new MailManager();
        }
        return manager;
    }

    public String getMailSubject(int mailID, String message) throws Exception {
        // For example, mailID 5 reads the key "dc.mail.subject.5", and message fills that key's
        // argument.
        return I18N.getMsg("dc.mail.subject." + mailID, message);
    }

    public String getMailContent(int mailID, String message) throws Exception {
        return I18N.getMsg("dc.mail.content." + mailID, message);
    }
}
