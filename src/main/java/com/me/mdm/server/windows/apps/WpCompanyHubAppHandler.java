package com.me.mdm.server.windows.apps;

/** TODO */
public class WpCompanyHubAppHandler {

    private static WpCompanyHubAppHandler instance;

    public static synchronized WpCompanyHubAppHandler getInstance() {
        if (instance == null) {
            instance = new WpCompanyHubAppHandler();
        }
        return instance;
    }
}
