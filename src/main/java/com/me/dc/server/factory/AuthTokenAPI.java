/*
 * Declares the authentication service that DCApiFactoryProvider resolves under the
 * DC_AUTHTOKEN_CLASS key, covering auth properties for branches and agents, API key checks,
 * customer key generation and a roaming-user license check.
 */
package com.me.dc.server.factory;

import java.util.Properties;

public interface AuthTokenAPI {
    Properties getDSAuthProperties(final Long branchID, final Long customerID) throws Exception;
    
    Properties getAgentAuthProperties(final Long resourceId, final Long customerID) throws Exception;
    
    boolean validateDSAPIKey(final Long branchID);
    
    boolean validateAgentAPIKey(final Long resourceId);
    
    void generateCustomerAPIKey(final Long customerID) throws Exception;
    
    boolean validateAgentAPIKeyForResXML(final String requestURI);
    
    boolean isValidLicenseForRoamingUser();
}
