/*
 * Declares the service that DCApiFactoryProvider.getDCOSDApi resolves under DC_OSD_API_CLASS,
 * covering remote-office settings, replication policy updates and domain and credential usage
 * checks.
 */
package com.me.dc.server.factory;

public interface DCOSDApi
{
    void addOrModifyRemoteOffice(final Long branchId, final Long customerId, final Object settings, final boolean modify, final boolean enabled, final Long userId) throws Exception;
    
    void modifyReplicationPolicy(final Long policyId) throws Exception;
    
    boolean isDomainUsedInOSD(final Long resourceId, final String domainName) throws Exception;
    
    int credentialStatusInOSD(final Long credentialId) throws Exception;
}
