package com.me.devicemanagement.framework.webclient.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Hands out the web client's APIs: uploaded files, session values and role-based query
 * narrowing. The product class map may name other implementations (keys DM_FORMFILE_API_CLASS,
 * DM_SESSION_API_CLASS, DM_RBCA_QUERY_CLASS); otherwise the framework's own are used.
 */
public class WebclientAPIFactoryProvider {

    private static FormFileAPI formFileAPI;
    private static SessionAPI sessionAPI;
    private static RBCAQueryAPI rbcaQuery;

    public static synchronized FormFileAPI getFormFileAPI() {
        if (formFileAPI == null) {
            Object impl = ApiFactoryProvider.getImplClassInstance("DM_FORMFILE_API_CLASS");
            formFileAPI = impl instanceof FormFileAPI ? (FormFileAPI) impl : new DefaultFormFileAPI();
        }
        return formFileAPI;
    }

    public static synchronized SessionAPI getSessionAPI() {
        if (sessionAPI == null) {
            Object impl = ApiFactoryProvider.getImplClassInstance("DM_SESSION_API_CLASS");
            sessionAPI = impl instanceof SessionAPI ? (SessionAPI) impl : new DefaultSessionAPI();
        }
        return sessionAPI;
    }

    public static synchronized RBCAQueryAPI getRBCAQuery() {
        if (rbcaQuery == null) {
            Object impl = ApiFactoryProvider.getImplClassInstance("DM_RBCA_QUERY_CLASS");
            rbcaQuery = impl instanceof RBCAQueryAPI ? (RBCAQueryAPI) impl : new DefaultRBCAQueryAPI();
        }
        return rbcaQuery;
    }
}
