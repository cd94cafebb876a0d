package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.SelectQuery;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers who the current user of the running thread is (login, user, account, roles,
 * locale and time zone) and lets server-side jobs act under a given user.
 */
public interface AuthUtilAccessAPI
{
    String getLoginName();

    Long getLoginID();

    Long getUserID();

    Long getAccountID();

    String getDomainName();

    List<String> getRoles();

    Locale getUserLocale();

    TimeZone getUserTimeZone();

    String getUserTimeZoneID();

    String getSystemUserName();

    long getCurrentServerTime();

    String getCustomerNameFromID(Long customerID);

    /**
     * Sets the user that the getters answer for afterwards, so a server job can act as that user.
     */
    void setUserCredential(String loginName, String serviceName, String domainName, Long userID);

    /**
     * Returns selectQuery limited to active users.
     */
    SelectQuery getActiveUsersCriteria(SelectQuery selectQuery);
}
