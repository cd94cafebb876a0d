package com.me.devicemanagement.framework.server.api;

/**
 * Checks a user's password against an Azure AD domain and answers with an error code
 * (0 when the password is accepted).
 */
public interface AzureADAccessAPI
{
    int validatePasswordWithErrorCode(Long customerID, String domainName, String userName, String password);
}
