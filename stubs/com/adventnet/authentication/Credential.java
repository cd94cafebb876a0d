// Stand-in for the platform's logged-in user credential (com.adventnet.authentication.Credential).
package com.adventnet.authentication;

/**
 * Who is logged in on the current request: login name, domain, user and login ids, and the
 * id of the login session.
 */
public class Credential {

    private final String loginName;
    private final String domainName;
    private final Long userId;
    private final Long loginId;
    private final Long sessionId;

    public Credential(String loginName, String domainName, Long userId, Long loginId, Long sessionId) {
        this.loginName = loginName;
        this.domainName = domainName;
        this.userId = userId;
        this.loginId = loginId;
        this.sessionId = sessionId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getLoginId() {
        return loginId;
    }

    public Long getSessionId() {
        return sessionId;
    }
}
