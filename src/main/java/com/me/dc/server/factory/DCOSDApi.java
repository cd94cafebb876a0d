package com.me.dc.server.factory;

/**
 * Resolved by DCApiFactoryProvider.getDCOSDApi under the key DC_OSD_API_CLASS.
 */
public interface DCOSDApi
{
    void addOrModifyRemoteOffice(final Long p0, final Long p1, final Object p2, final boolean p3, final boolean p4, final Long p5) throws Exception;
    
    void modifyReplicationPolicy(final Long p0) throws Exception;
    
    boolean isDomainUsedInOSD(final Long p0, final String p1) throws Exception;
    
    int credentialStatusInOSD(final Long p0) throws Exception;
}
