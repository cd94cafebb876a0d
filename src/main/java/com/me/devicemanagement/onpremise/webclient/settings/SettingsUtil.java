/*
 * Reads and writes the mail server configuration in SmtpConfiguration, using its first row.
 * saveSmtpConfig maps property keys onto columns, adding a row when the table is empty and
 * updating the first row otherwise. showSmtpConfig maps back through FIELDS into a Struts dynamic
 * form, converting values to text where the form property is a String. Whether authentication is
 * on is not stored; it is inferred on read from USER_NAME being non-null.
 */
package com.me.devicemanagement.onpremise.webclient.settings;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.Properties;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * On-premise settings pages: the mail (SMTP) server the server sends through, one
 * SmtpConfiguration row, its password kept encrypted.
 */
public class SettingsUtil extends com.me.devicemanagement.framework.webclient.settings.SettingsUtil
{
    /**
     * Pairs of form property and column used by showSmtpConfig; the password and
     * needAuthentication are handled on their own.
     */
    private static final String[][] FIELDS = {
        {"smtpHost", "SERVERNAME"}, {"smtpPort", "PORT"}, {"smtpUserName", "USER_NAME"}, {"senderName", "SENDER_NAME"},
        {"senderAddress", "SENDER_ADDRESS"}, {"tlsEnabled", "IS_TLS_ENABLED"}, {"smtpsEnabled", "IS_SMTPS_ENABLED"}};

    /**
     * Stores the mail server: smtpHost, smtpPort, senderName, senderAddress, smtpUserName and
     * smtpPassword (when needAuthentication), tlsEnabled, smtpsEnabled.
     */
    public static void saveSmtpConfig(Properties props) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get("SmtpConfiguration", (Criteria) null);
        boolean isNew = dobj.isEmpty();
        Row row = isNew ? new Row("SmtpConfiguration") : dobj.getFirstRow("SmtpConfiguration");
        // Anything other than a case-insensitive "true", including a missing key (read as "null"),
        // turns authentication off.
        boolean auth = Boolean.parseBoolean(String.valueOf(props.get("needAuthentication")));
        row.set("SERVERNAME", props.get("smtpHost"));
        // The port is trimmed and parsed, so " 25 " becomes 25; a non-numeric value throws
        // NumberFormatException before anything is stored.
        row.set("PORT", props.get("smtpPort") == null ? null : Integer.valueOf(String.valueOf(props.get("smtpPort")).trim()));
        row.set("SENDER_NAME", props.get("senderName"));
        row.set("SENDER_ADDRESS", props.get("senderAddress"));
        // With authentication off, both user name and password are cleared, which showSmtpConfig
        // reads back as needAuthentication false.
        row.set("USER_NAME", auth ? props.get("smtpUserName") : null);
        Object password = props.get("smtpPassword");
        // The password is encrypted before storage. With authentication on but no password given,
        // the stored password becomes null.
        row.set("PASSWORD", auth && password != null ? ApiFactoryProvider.getCryptoAPI().encrypt(String.valueOf(password), (Integer) null) : null);
        // A missing flag reads as "null" and stores false.
        row.set("IS_TLS_ENABLED", Boolean.valueOf(String.valueOf(props.get("tlsEnabled"))));
        row.set("IS_SMTPS_ENABLED", Boolean.valueOf(String.valueOf(props.get("smtpsEnabled"))));
        if (isNew) {
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }

    /** Fills the form's mail fields (those of {@link #saveSmtpConfig} it has) from the stored settings. */
    public static void showSmtpConfig(DynaActionForm form, ActionMapping mapping) throws com.me.devicemanagement.framework.server.exception.SyMException
    {
        Row row;
        try {
            row = SyMUtil.getPersistence().get("SmtpConfiguration", (Criteria) null).getFirstRow("SmtpConfiguration");
        } catch (Exception ex) {
            // Any persistence failure while reading surfaces as SyMException code 1002.
            throw new com.me.devicemanagement.framework.server.exception.SyMException(1002, ex);
        }
        if (row == null) {
            return;
        }
        for (String[] field : FIELDS) {
            // Copies only properties the form declares and columns that hold a value, so a form
            // with a subset of the fields still works.
            if (form.getDynaClass().getDynaProperty(field[0]) != null && row.get(field[1]) != null) {
                Class type = form.getDynaClass().getDynaProperty(field[0]).getType();
                Object value = row.get(field[1]);
                // A String property gets the text form, e.g. port 587 becomes "587"; other types
                // receive the stored object unchanged.
                form.set(field[0], type == String.class ? String.valueOf(value) : value);
            }
        }
        if (form.getDynaClass().getDynaProperty("needAuthentication") != null) {
            Class type = form.getDynaClass().getDynaProperty("needAuthentication").getType();
            // True exactly when a user name is stored.
            boolean auth = row.get("USER_NAME") != null;
            form.set("needAuthentication", type == String.class ? String.valueOf(auth) : (Object) auth);
        }
    }
}
