/*
 * Stores and reads per-module recipient lists in the EMailAddr table, one row per address with
 * MODULE, EMAIL_ADDR and SEND_MAIL columns. Reading joins a module's sendable addresses into one
 * comma separated string. Writing replaces the module's whole set: it deletes the old rows, then
 * adds one row per non-blank address. Both methods catch every exception, log it at SEVERE and
 * return, so callers get null or nothing rather than an exception.
 */
package com.me.devicemanagement.framework.server.mailmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The mail addresses each module (a task or alert name) sends its mails to, kept in EMailAddr.
 */
public class EMailAddressHandler {

    private static final Logger LOGGER = Logger.getLogger(EMailAddressHandler.class.getName());
    /**
     * Created lazily by the synchronized getInstance, so all callers share one instance.
     */
    private static EMailAddressHandler handler;

    public static synchronized EMailAddressHandler getInstance() {
        if (handler == null) {
            handler = new EMailAddressHandler();
        }
        return handler;
    }

    /** The module's addresses that mails go to, comma separated; null when there are none. */
    public String getEMailAddress(String module) {
        try {
            Criteria crit = new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("EMailAddr", crit);
            StringBuilder sb = new StringBuilder();
            for (Iterator it = dobj.getRows("EMailAddr"); it.hasNext(); ) {
                Row row = (Row) it.next();
                // Only an explicit FALSE excludes an address, and a null SEND_MAIL counts as
                // enabled; for example, rows a(true), b(null) and c(false) give "a,b".
                if (!Boolean.FALSE.equals(row.get("SEND_MAIL"))) {
                    sb.append(sb.length() == 0 ? "" : ",").append(row.get("EMAIL_ADDR"));
                }
            }
            return sb.length() == 0 ? null : sb.toString();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the mail addresses of " + module, ex);
            return null;
        }
    }

    /** Makes the given addresses (comma separated) the module's addresses. */
    public void addOrUpdateEMailAddress(String emailAddresses, String module) {
        try {
            // The delete runs before the input is checked, so a null, empty or blank list clears
            // the module's addresses.
            DataAccess.delete(new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL));
            if (emailAddresses == null || emailAddresses.trim().isEmpty()) {
                return;
            }
            DataObject dobj = DataAccess.constructDataObject();
            // Each piece is trimmed and blank pieces are skipped, so " a@x, ,b@y" stores two rows;
            // duplicates are kept.
            for (String addr : emailAddresses.split(",")) {
                if (!addr.trim().isEmpty()) {
                    Row row = new Row("EMailAddr");
                    row.set("EMAIL_ADDR", addr.trim());
                    row.set("MODULE", module);
                    row.set("SEND_MAIL", Boolean.TRUE);
                    dobj.addRow(row);
                }
            }
            DataAccess.add(dobj);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot store the mail addresses of " + module, ex);
        }
    }
}
