package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Sends alert mails to the addresses a customer set for a module (EMailAddr with EMailAddrToCustRel).
 * The subject and text of an alert type come from the i18n keys "dc.alert.mail.subject.&lt;type&gt;"
 * and "dc.alert.mail.desc.&lt;type&gt;", where each %NAME% is replaced by the alert's property NAME.
 */
public class AlertMailGeneratorUtil {

    private final Logger logger;

    public AlertMailGeneratorUtil() {
        this(Logger.getLogger(AlertMailGeneratorUtil.class.getName()));
    }

    public AlertMailGeneratorUtil(Logger logger) {
        this.logger = logger;
    }

    /** Sends the alert of this type to the customer's addresses of the module. */
    public void sendMail(Long alertType, String module, Long customerID, Properties props) {
        // msg falls back to the key itself, so a missing text still yields a subject. fill
        // replaces only %NAME% forms: with NAME=Server, "Alert on %NAME%" becomes "Alert on
        // Server".
        String subject = fill(msg("dc.alert.mail.subject." + alertType), props);
        String description = fill(msg("dc.alert.mail.desc." + alertType), props);
        // userEmail is null here, so the mail always goes to the customer's addresses of the
        // module.
        sendAlertMail(customerID, subject, description, module, null, null, null, null, new JSONObject());
    }

    /**
     * Sends a mail with the subject and text to the customer's addresses of the module, or to
     * userEmail when given (with cc and attachments when given).
     */
    public void sendAlertMail(Long customerID, String subject, String description, String module, String userEmail, Long technicianID,
            String ccAddress, String[] attachment, JSONObject extra) {
        try {
            // A non-empty userEmail takes precedence, and the customer's addresses are then not
            // read. An empty string counts as absent.
            String to = userEmail != null && !userEmail.isEmpty() ? userEmail : getCustomerEMailAddress(customerID, module);
            // With no address, nothing is sent and nothing is thrown; the call only logs at INFO.
            if (to == null || to.isEmpty()) {
                logger.log(Level.INFO, "No mail address of module {0} for customer {1}", new Object[]{module, customerID});
                return;
            }
            java.util.Map sender = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails();
            // When the sender details are null, the from address and the display name stay null.
            MailDetails mail = new MailDetails(sender == null ? null : (String) sender.get("mail.fromAddress"), to);
            mail.senderDisplayName = sender == null ? null : (String) sender.get("mail.fromName");
            mail.subject = subject;
            mail.bodyContent = description;
            mail.ccAddress = ccAddress;
            mail.attachment = attachment;
            ApiFactoryProvider.getMailSettingAPI().sendMail(mail);
        } catch (Exception ex) {
            // Every failure ends here and is only logged, so callers cannot tell whether the mail
            // went out.
            logger.log(Level.SEVERE, "Cannot send the alert mail " + subject, ex);
        }
    }

    /** The customer's addresses of the module, comma separated; null when there are none. */
    public String getCustomerEMailAddress(Long customerID, String module) throws Exception {
        DataObject dobj = getCustomerEMailAddressDO(customerID, module);
        StringBuilder sb = new StringBuilder();
        for (Iterator it = dobj.getRows("EMailAddr"); it.hasNext(); ) {
            Row row = (Row) it.next();
            // Only an explicit FALSE excludes a row; a null SEND_MAIL still counts as sending.
            if (!Boolean.FALSE.equals(row.get("SEND_MAIL"))) {
                // Rows A and B give "A,B", with no separator before the first.
                sb.append(sb.length() == 0 ? "" : ",").append(row.get("EMAIL_ADDR"));
            }
        }
        // Null rather than an empty string, which lets sendAlertMail treat "no addresses" alike
        // either way.
        return sb.length() == 0 ? null : sb.toString();
    }

    public DataObject getCustomerEMailAddressDO(Long customerID, String module) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
        query.addJoin(new Join("EMailAddr", "EMailAddrToCustRel", new String[]{"EMAIL_ADDR_ID"}, new String[]{"EMAIL_ADDR_ID"}, Join.INNER_JOIN));
        // All columns are selected so that callers can read EMAIL_ADDR, SEND_MAIL and
        // EMAIL_ADDR_ID from the EMailAddr rows.
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("EMailAddrToCustRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        return DataAccess.get(query);
    }

    /** Makes the given addresses (comma separated) the customer's addresses of the module. */
    public void setCustomerEMailAddress(Long customerID, String emailAddresses, String module) throws Exception {
        DataObject old = getCustomerEMailAddressDO(customerID, module);
        List ids = new ArrayList();
        for (Iterator it = old.getRows("EMailAddr"); it.hasNext(); ) {
            ids.add(((Row) it.next()).get("EMAIL_ADDR_ID"));
        }
        // This is skipped when there are no old rows, so no IN criteria with an empty list is ever
        // built.
        if (!ids.isEmpty()) {
            // The relation rows refer to EMailAddr by EMAIL_ADDR_ID, so they are removed before
            // the rows they point at.
            DataAccess.delete(new Criteria(Column.getColumn("EMailAddrToCustRel", "EMAIL_ADDR_ID"), ids.toArray(), QueryConstants.IN));
            DataAccess.delete(new Criteria(Column.getColumn("EMailAddr", "EMAIL_ADDR_ID"), ids.toArray(), QueryConstants.IN));
        }
        DataObject dobj = DataAccess.constructDataObject();
        // A null or empty list leaves the customer with no addresses for the module.
        for (String addr : getEMailAddressArray(emailAddresses)) {
            Row row = new Row("EMailAddr");
            row.set("EMAIL_ADDR", addr);
            row.set("MODULE", module);
            row.set("SEND_MAIL", Boolean.TRUE);
            Row rel = new Row("EMailAddrToCustRel");
            rel.set("EMAIL_ADDR_ID", row.get("EMAIL_ADDR_ID"));
            rel.set("CUSTOMER_ID", customerID);
            // Each address row and its relation row go into one data object and are written
            // together by the single add below.
            dobj.addRow(row);
            dobj.addRow(rel);
        }
        DataAccess.add(dobj);
    }

    /** The addresses of a comma (or semicolon) separated list, trimmed, without empty ones. */
    public String[] getEMailAddressArray(String emailAddresses) {
        List<String> list = new ArrayList<>();
        if (emailAddresses != null) {
            // The list is split on commas and semicolons: " a ; ,b" gives ["a", "b"].
            for (String s : emailAddresses.split("[,;]")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /** Appends the alert type's note (i18n key "dc.alert.mail.note.&lt;type&gt;", when the bundle has one) to the text. */
    public String appendNote(String description, Long alertType, Properties props) {
        String key = "dc.alert.mail.note." + alertType;
        String note = msg(key);
        // A note equal to its own key means the bundle has none, and the text is then returned
        // unchanged. Otherwise the note follows two HTML line breaks.
        return note == null || note.equals(key) ? description : description + "<br/><br/>" + note;
    }

    /** The message of the key; the key itself when it cannot be read. */
    private static String msg(String key) {
        try {
            return I18N.getMsg(key);
        } catch (Exception e) {
            return key;
        }
    }

    /** The text with each placeholder replaced by its value: keys written as $name$ stand as they are, others as %name%. */
    public String expandedSubDescription(Properties props, String text) {
        // With null text or null properties, the text is returned as given.
        if (text == null || props == null) {
            return text;
        }
        // Replacement follows the hashtable's order, so a value that itself contains another
        // placeholder may or may not be expanded.
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            String key = String.valueOf(e.getKey());
            // Key "$name$" replaces "$name$" literally, while key "name" replaces "%name%".
            text = text.replace(key.startsWith("$") ? key : "%" + key + "%", String.valueOf(e.getValue()));
        }
        return text;
    }

    private static String fill(String text, Properties props) {
        if (props != null) {
            // Only the %key% form is handled here; keys starting with "$" get no special
            // treatment.
            for (Map.Entry<Object, Object> e : props.entrySet()) {
                text = text.replace("%" + e.getKey() + "%", String.valueOf(e.getValue()));
            }
        }
        return text;
    }
}
