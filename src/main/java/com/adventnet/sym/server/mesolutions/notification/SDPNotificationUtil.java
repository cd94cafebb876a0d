/*
 * Static access point that returns the IntegrationAPI from DCApiFactoryProvider on each call; the
 * private constructor prevents instances.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.adventnet.sym.server.integration.IntegrationAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;

public class SDPNotificationUtil {
    
    public static IntegrationAPI getInstance(){
        return DCApiFactoryProvider.getIntegrationAPI();
    }
    private SDPNotificationUtil(){
    }
}
