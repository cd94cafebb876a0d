/*
 * Process-wide singleton over the framework MessageProvider that answers whether the logged-in
 * user has closed a given message on a given page. The message name is resolved to a MsgContent id
 * and the page name to a MsgPage id. A MsgContentUserStatus row for both ids and the current user
 * then counts as closed. Each lookup yields 0 when it does not find exactly one row.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;

public class MessageProvider extends
        com.me.devicemanagement.framework.webclient.message.MessageProvider {
    private static MessageProvider msgPro = null;

    private MessageProvider() {

    }

    /**
     * Synchronized lazy creation. isCommonTemplateUsed is set false only when the instance is
     * first built, but the static collectMsgShownToPageList flag is reset on every call.
     */
    public static synchronized MessageProvider getInstance() {
        if (msgPro == null) {
            msgPro = new MessageProvider();
            msgPro.isCommonTemplateUsed = false;
        }
        collectMsgShownToPageList = false;
        return msgPro;
    }


    /**
     * is Used to get the message is closed by user
     * 
     * @param messageName
     * @param messagePageName
     * @return true if the current user has closed the message on the page
     * @throws Exception
     */
    public boolean isUserClosedMessage(final String messageName, final String messagePageName) throws Exception {
        final Long messageContentID = getMessageContentID(messageName);
        final long messagePageId = getMessagePageID(messagePageName);
        // A zero id from either lookup means the name was not found. Because of short-circuit
        // evaluation, the status query then never runs and the result is false.
        if (messageContentID != 0L && messagePageId != 0L && isMessageClosedByUser(messageContentID, messagePageId)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the current user has a closed status entry for the message on the page
     * 
     * @param messageContentID
     * @param messagePageId
     * @return boolean
     * @throws Exception
     */
    private boolean isMessageClosedByUser(final Long messageContentID, final long messagePageId) throws Exception {
        boolean isUserCloseStatus = false;
        // The status check is per user, scoped to the user id from the auth API.
        final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();

        final SelectQuery selectQuery = new SelectQueryImpl(new Table("MsgContentUserStatus"));
        final Criteria criteria = new Criteria(Column.getColumn("MsgContentUserStatus", "MSG_PAGE_ID"), Long.valueOf(messagePageId), QueryConstants.EQUAL).and(Column.getColumn("MsgContentUserStatus", "MSG_CONTENT_ID"), messageContentID, QueryConstants.EQUAL).and(Column.getColumn("MsgContentUserStatus", "USER_ID"), userId, QueryConstants.EQUAL);

        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(Column.getColumn("MsgContentUserStatus", "*"));
        final DataObject dataObject = DataAccess.get(selectQuery);
        // Exactly one matching row counts as closed; no rows, or more than one, gives false.
        if (dataObject != null && !dataObject.isEmpty() && dataObject.size("MsgContentUserStatus") == 1) {
            isUserCloseStatus = true;
        }
        return isUserCloseStatus;
    }

    /**
     * It returns the MessagePageId
     * 
     * @param messagePageName
     * @return Long, 0 if not found
     */
    private Long getMessagePageID(final String messagePageName) throws DataAccessException {
        long messagePageID = 0L;
        final SelectQuery selectQuery = new SelectQueryImpl(new Table("MsgPage"));
        selectQuery.addSelectColumn(Column.getColumn("MsgPage", "MSG_PAGE_ID"));
        final Criteria criteria = new Criteria(Column.getColumn("MsgPage", "MSG_PAGE_NAME"), messagePageName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        // Zero or several pages with this name leave the id at 0.
        if (dataObject != null && !dataObject.isEmpty() && dataObject.size("MsgPage") == 1) {
            final Iterator iterator = dataObject.getRows("MsgPage");
            if (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                messagePageID = (Long) row.get("MSG_PAGE_ID");
            }
        }
        return messagePageID;

    }

    /**
     * It returns the MessageContentId
     * 
     * @param messageName
     * @return the content id, 0 if not found
     */
    private long getMessageContentID(final String messageName) throws DataAccessException {
        long messageContentID = 0;
        final SelectQuery selectQuery = new SelectQueryImpl(new Table("MsgContent"));
        selectQuery.addSelectColumn(Column.getColumn("MsgContent", "MSG_CONTENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MsgContent", "MSG_GROUP_ID"));
        final Criteria criteria = new Criteria(Column.getColumn("MsgContent", "MSG_NAME"), messageName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        // As with pages, the id is taken only when the name matches exactly one MsgContent row;
        // otherwise 0 is returned.
        if (dataObject != null && !dataObject.isEmpty() && dataObject.size("MsgContent") == 1) {
            final Iterator iterator = dataObject.getRows("MsgContent");
            if (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                messageContentID = (Long) row.get("MSG_CONTENT_ID");
            }
        }

        return messageContentID;
    }

}
