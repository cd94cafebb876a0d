package com.me.dc.server.factory;

import java.util.Properties;

/**
 * Implementations are loaded through DCApiFactoryProvider under the key DC_AUTHTOKEN_CLASS.
 */
public interface AuthTokenAPI {
    Properties getDSAuthProperties(final Long p0, final Long p1) throws Exception;
    
    Properties getAgentAuthProperties(final Long p0, final Long p1) throws Exception;
    
    boolean validateDSAPIKey(final Long p0);
    
    boolean validateAgentAPIKey(final Long p0);
    
    void generateCustomerAPIKey(final Long p0) throws Exception;
    
    boolean validateAgentAPIKeyForResXML(final String p0);
    
    boolean isValidLicenseForRoamingUser();
}
