package com.me.dc.uac.api.v1.model;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.security.Principal;
import java.util.Collection;
import java.util.Map;

/**
 * The logged-in console user as the REST API sees it: the request principal, with its login,
 * scope, contact details, API token and the role names grouped by privilege kind.
 */
public class DCUser implements Principal {
    private Long userID;
    private Long loginID;
    private String name;
    private String domainName;
    private String authType;
    private Long scope;
    private String email;
    private String phoneNumber;
    /**
     * Maps each privilege kind to its group of role names; isUserInRole reads only the values.
     */
    private Map roles;
    private String authToken;

    public Long getUserID() { return userID; }
    public void setUserID(Long userID) { this.userID = userID; }
    public Long getLoginID() { return loginID; }
    public void setLoginID(Long loginID) { this.loginID = loginID; }
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public String getAuthType() { return authType; }
    public void setAuthType(String authType) { this.authType = authType; }
    public Long getScope() { return scope; }
    public void setScope(Long scope) { this.scope = scope; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public Map getRoles() { return roles; }
    public void setRoles(Map roles) { this.roles = roles; }
    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }

    /** True when the role name stands in any privilege group of this user. */
    public boolean isUserInRole(String role) {
        // A user with no roles, or a null role name, answers false instead of throwing.
        if (roles == null || role == null) {
            return false;
        }
        for (Object group : roles.values()) {
            // Values that are not Collections never match, even a single String equal to the role
            // name.
            if (group instanceof Collection && ((Collection) group).contains(role)) {
                return true;
            }
        }
        return false;
    }

    /** True for a user holding the Administrator role. */
    public boolean isAdminUser() {
        // Decided by DMUserHandler from the login ID, not from the roles map, so a user without a
        // login ID is never an administrator.
        return loginID != null && DMUserHandler.isUserInAdminRole(loginID);
    }
}
