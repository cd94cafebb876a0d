/*
 * Decides which notification messages a page shows and builds them for display. Visibility is kept
 * per customer as link rows in MsgToGlobalStatus: hideMessage deletes the links for every content
 * row with the message name, and unhideMessage inserts whichever are missing. closeMsgForUser
 * records a dismissal for one user on one page. getPropertiesList joins page, group mapping,
 * content and visibility for one page name and customer, drops the messages the user dismissed
 * there, translates title and text, then passes each message through every product handler in
 * turn. The handler list is loaded once and shared by all callers, while the two instance flags
 * are read each time a page's result is built.
 */
package com.me.devicemanagement.framework.webclient.message;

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
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The console's notification messages. A message (MsgContent, by MSG_NAME) is shown for a
 * customer while a MsgToGlobalStatus row links it to that customer: unhiding adds the row,
 * hiding removes it. A page (MsgPage) shows the messages of the groups MsgGroupToPage maps to
 * it, less those the user closed on that page (MsgContentUserStatus), each filled in by the
 * products' message handlers.
 */
public class MessageProvider {

    /**
     * Protected so subclasses can log through it; LOGGER below refers to the same logger object.
     */
    protected static Logger logger = Logger.getLogger(MessageProvider.class.getName());
    private static final Logger LOGGER = logger;
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances, each
     * with its own display flags.
     */
    private static MessageProvider instance;
    /**
     * Null until getMsgHandlers first runs; after that the same list is reused for the life of the
     * class.
     */
    private static List<MsgHandler> msgHandlers;

    /** When set, the names of the messages a page is given are listed in the request (MSG_SHOWN_LIST). */
    public static boolean collectMsgShownToPageList = false;
    /** Whether the page counts a message's automatic closing itself; handed to the page with the messages. */
    public boolean isAutoCloseCountFromBackEnd = true;
    /** Whether messages are drawn with the common message template; handed to the page with the messages. */
    public boolean isCommonTemplateUsed = true;

    public MessageProvider() {
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized MessageProvider getInstance() {
        if (instance == null) {
            instance = new MessageProvider();
        }
        return instance;
    }

    private static Criteria nameCriteria(String msgName) {
        return new Criteria(Column.getColumn("MsgContent", "MSG_NAME"), msgName, QueryConstants.EQUAL);
    }

    /**
     * Several MsgContent rows may carry the same name, so every matching id is returned; an
     * unknown name gives an empty list.
     */
    private static List<Long> getContentIDs(String msgName) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        DataObject dobj = DataAccess.get("MsgContent", nameCriteria(msgName));
        for (Iterator it = dobj.getRows("MsgContent"); it.hasNext();) {
            ids.add((Long) ((Row) it.next()).get("MSG_CONTENT_ID"));
        }
        return ids;
    }

    public void hideMessage(String msgName) {
        hideMessage(msgName, null);
    }

    /** Stops showing the message to the customer (to every customer when customerID is null). */
    public void hideMessage(String msgName, Long customerID) {
        try {
            List<Long> ids = getContentIDs(msgName);
            // With no matching content there is nothing to delete, so the method returns before
            // building an IN criteria over an empty array.
            if (ids.isEmpty()) {
                return;
            }
            // Example: if the name maps to ids 7 and 9 and customerID is 3, the link rows with
            // MSG_CONTENT_ID in (7, 9) and CUSTOMER_ID 3 are deleted; with customerID null, the
            // links of every customer are deleted.
            Criteria crit = new Criteria(Column.getColumn("MsgToGlobalStatus", "MSG_CONTENT_ID"), ids.toArray(new Long[0]), QueryConstants.IN);
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("MsgToGlobalStatus", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            // Only the link rows are deleted; the MsgContent rows stay, so unhideMessage can later
            // restore the message.
            DataAccess.delete(crit);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot hide message " + msgName, e);
        }
    }

    public void unhideMessage(String msgName) {
        unhideMessage(msgName, null);
    }

    /** Shows the message to the customer (the current customer when customerID is null). */
    public void unhideMessage(String msgName, Long customerID) {
        try {
            // Unlike hideMessage, a null customerID here means the current customer from
            // CustomerInfoUtil, not every customer.
            Long customer = customerID != null ? customerID : CustomerInfoUtil.getInstance().getCustomerId();
            DataObject added = new WritableDataObject();
            for (Long id : getContentIDs(msgName)) {
                Criteria crit = new Criteria(Column.getColumn("MsgToGlobalStatus", "MSG_CONTENT_ID"), id, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MsgToGlobalStatus", "CUSTOMER_ID"), customer, QueryConstants.EQUAL));
                // Checks for an existing link first, so repeated unhide calls add no duplicate
                // rows; only the missing links are collected.
                if (DataAccess.get("MsgToGlobalStatus", crit).isEmpty()) {
                    Row row = new Row("MsgToGlobalStatus");
                    row.set("MSG_CONTENT_ID", id);
                    row.set("CUSTOMER_ID", customer);
                    added.addRow(row);
                }
            }
            // All new links are written in one add call; when every link already exists, nothing
            // is written.
            if (!added.isEmpty()) {
                DataAccess.add(added);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot unhide message " + msgName, e);
        }
    }

    /** Records that the user closed the message on the page. */
    public void closeMsgForUser(Long userID, Long msgContentID, Long msgPageID) {
        try {
            Criteria crit = new Criteria(Column.getColumn("MsgContentUserStatus", "USER_ID"), userID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MsgContentUserStatus", "MSG_CONTENT_ID"), msgContentID, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("MsgContentUserStatus", "MSG_PAGE_ID"), msgPageID, QueryConstants.EQUAL));
            // Works like the check in unhideMessage: a second close of the same message on the
            // same page by the same user writes nothing.
            if (DataAccess.get("MsgContentUserStatus", crit).isEmpty()) {
                DataObject dobj = new WritableDataObject();
                Row row = new Row("MsgContentUserStatus");
                row.set("USER_ID", userID);
                row.set("MSG_CONTENT_ID", msgContentID);
                row.set("MSG_PAGE_ID", msgPageID);
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller gets no signal about whether the
            // dismissal was stored.
            LOGGER.log(Level.WARNING, "Cannot close message " + msgContentID, e);
        }
    }

    /**
     * The messages the page shows the customer, under the page's name and keyed by message name;
     * each holds the message's name, group, title and text (translated) and the display flags.
     * A page-load lookup (isAutoCloseCountFromBackEnd off) also records the shown count with the
     * product's message audit.
     */
    public Properties getPropertiesList(String msgPageName, Properties userDefined, Long customerID, HttpServletRequest request) {
        try {
            // The result maps the page name to an inner Properties keyed by message name; when
            // nothing matches, that inner map is empty.
            Properties result = new Properties();
            Properties messages = new Properties();
            result.put(msgPageName, messages);
            // A null customerID means the current customer, so the same page can be read for
            // another customer by passing its id.
            Long customer = customerID != null ? customerID : CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SelectQuery query = new SelectQueryImpl(Table.getTable("MsgPage"));
            // Inner joins: a message is returned only when its group is mapped to the page and it
            // has a visibility link for the customer, so hidden messages never reach the loop.
            query.addJoin(new Join("MsgPage", "MsgGroupToPage", new String[]{"MSG_PAGE_ID"}, new String[]{"MSG_PAGE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("MsgGroupToPage", "MsgContent", new String[]{"MSG_GROUP_ID"}, new String[]{"MSG_GROUP_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("MsgContent", "MsgToGlobalStatus", new String[]{"MSG_CONTENT_ID"}, new String[]{"MSG_CONTENT_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("MsgPage", "*"));
            query.addSelectColumn(Column.getColumn("MsgGroupToPage", "*"));
            query.addSelectColumn(Column.getColumn("MsgContent", "*"));
            query.setCriteria(new Criteria(Column.getColumn("MsgPage", "MSG_PAGE_NAME"), msgPageName, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MsgToGlobalStatus", "CUSTOMER_ID"), customer, QueryConstants.EQUAL)));
            DataObject dobj = DataAccess.get(query);
            if (dobj.isEmpty()) {
                return result;
            }
            // The id of the first matching page row is used both for every dismissal lookup and
            // for the audit below.
            Long pageID = (Long) dobj.getFirstRow("MsgPage").get("MSG_PAGE_ID");
            List<String> shown = new ArrayList<String>();
            for (Iterator it = dobj.getRows("MsgContent"); it.hasNext();) {
                Row content = (Row) it.next();
                Long contentID = (Long) content.get("MSG_CONTENT_ID");
                // One lookup per message: a MsgContentUserStatus row for this user, message and
                // page, as written by closeMsgForUser, keeps the message out of this page's result
                // only.
                Criteria closed = new Criteria(Column.getColumn("MsgContentUserStatus", "USER_ID"), userID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MsgContentUserStatus", "MSG_CONTENT_ID"), contentID, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("MsgContentUserStatus", "MSG_PAGE_ID"), pageID, QueryConstants.EQUAL));
                if (!DataAccess.get("MsgContentUserStatus", closed).isEmpty()) {
                    continue;
                }
                String name = (String) content.get("MSG_NAME");
                Properties msg = new Properties();
                msg.put("MSG_NAME", name);
                msg.put("MSG_CONTENT_ID", contentID);
                msg.put("MSG_PAGE_ID", pageID);
                // Properties cannot hold null values, so optional columns go through putIfPresent
                // and are left out when empty.
                putIfPresent(msg, "MSG_GROUP_ID", content.get("MSG_GROUP_ID"));
                // Title and text are stored as keys and translated here; see translate for what is
                // used when a key cannot be resolved.
                putIfPresent(msg, "MSG_TITLE", translate(content.get("MSG_TITLE")));
                putIfPresent(msg, "MSG_CONTENT", translate(content.get("MSG_CONTENT")));
                msg.put("IS_COMMON_TEMPLATE_USED", isCommonTemplateUsed);
                // Handlers run in load order, and each receives the previous handler's output; a
                // handler that throws is logged and skipped, and msg keeps the value it had before
                // that handler.
                for (MsgHandler handler : getMsgHandlers()) {
                    try {
                        msg = handler.modifyMsgProperty(msg, userDefined, request);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Message handler " + handler.getClass().getName() + " failed for " + name, e);
                    }
                }
                // Keyed by name, so when two content rows share a name only the later one stays in
                // messages, although both names are added to shown and counted in the audit.
                messages.put(name, msg);
                shown.add(name);
            }
            // The list is attached only when the static switch is on and a request was passed.
            if (collectMsgShownToPageList && request != null) {
                request.setAttribute("MSG_SHOWN_LIST", shown);
            }
            // The audit runs only when the flag is off and at least one message was listed. Its
            // implementation comes from product key DM_MESSAGE_AUDIT_CLASS and is skipped when
            // absent or of another type. The final true is passed as updateFrequency.
            if (!isAutoCloseCountFromBackEnd && !shown.isEmpty()) {
                Object audit = ApiFactoryProvider.getImplClassInstance("DM_MESSAGE_AUDIT_CLASS");
                if (audit instanceof DMMessageAuditAPI) {
                    ((DMMessageAuditAPI) audit).addOrUpdateMsgCountAudit(pageID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), shown.size(), true);
                }
            }
            return result;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read messages of page " + msgPageName, e);
            // Unlike the no-match case, an error returns a Properties without even the page-name
            // key, so callers should not assume that key is present.
            return new Properties();
        }
    }

    /** The products' message handlers (product class map key DM_MSG_HANDLER_CLASS), made once. */
    private static synchronized List<MsgHandler> getMsgHandlers() {
        // Synchronized lazy load: classes that fail to load or construct are logged and left out,
        // and because the list is set before the loop, they are not retried on later calls.
        if (msgHandlers == null) {
            msgHandlers = new ArrayList<MsgHandler>();
            String[] classes = ProductClassLoader.getMultiImplProductClass("DM_MSG_HANDLER_CLASS");
            for (String name : classes == null ? new String[0] : classes) {
                try {
                    msgHandlers.add((MsgHandler) Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Cannot create message handler " + name, e);
                }
            }
        }
        return msgHandlers;
    }

    /**
     * Guards Properties, which is a Hashtable and throws on a null value.
     */
    private static void putIfPresent(Properties props, String key, Object value) {
        if (value != null) {
            props.put(key, value);
        }
    }

    /**
     * A null key stays null, so putIfPresent drops the entry; if the I18N lookup throws, the raw
     * key itself is shown.
     */
    private static String translate(Object key) {
        if (key == null) {
            return null;
        }
        try {
            return I18N.getMsg(String.valueOf(key));
        } catch (Exception e) {
            return String.valueOf(key);
        }
    }
}
