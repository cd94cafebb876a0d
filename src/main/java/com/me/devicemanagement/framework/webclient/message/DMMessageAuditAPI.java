package com.me.devicemanagement.framework.webclient.message;

/**
 * Usage audit of the console's messages: how often users click a message tab, follow, close or
 * auto-close a message, and how many messages a page showed.
 */
public interface DMMessageAuditAPI {

    void updateMsgTabClickCountAudit(Long pageId, Long loginId, int selectedTab);

    void updateClickCountAudit(Long pageId, Long loginId, boolean isLinkClicked, boolean isCloseClicked, boolean isAutoClosed);

    /**
     * The page-load message lookup passes the number of messages shown and updateFrequency true.
     */
    void addOrUpdateMsgCountAudit(Long pageId, Long loginId, int msgCount, boolean updateFrequency);
}
