package com.me.mdm.api.factory;

import com.me.mdm.server.apps.AppFacade;

/**
 * Hands the REST handlers the facades they work through.
 */
public class MDMRestAPIFactoryProvider {

    private static AppFacade appFacade;

    /**
     * Synchronized so concurrent first calls still create only one AppFacade.
     */
    public static synchronized AppFacade getAppFacade() {
        if (appFacade == null) {
            appFacade = new AppFacade();
        }
        return appFacade;
    }
}
