/*
 * Declares the service that DCApiFactoryProvider.getfosAPI resolves under DC_FOS_API_CLASS.
 */
package com.me.dc.server.factory;

public interface FOSAPI
{
	boolean isEnabled() throws Exception;
    
    void initialize() throws Exception;
    
    String getServerIP() throws Exception;	
}
