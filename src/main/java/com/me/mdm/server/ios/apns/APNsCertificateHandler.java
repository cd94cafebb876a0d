package com.me.mdm.server.ios.apns;

/** TODO */
public class APNsCertificateHandler {

    private static APNsCertificateHandler instance;

    public static synchronized APNsCertificateHandler getInstance() {
        if (instance == null) {
            instance = new APNsCertificateHandler();
        }
        return instance;
    }
}
