package com.adventnet.sym.server.mdm.config;

/** TODO */
public class ProfileCertificateUtil {

    private static ProfileCertificateUtil instance;

    public static synchronized ProfileCertificateUtil getInstance() {
        if (instance == null) {
            instance = new ProfileCertificateUtil();
        }
        return instance;
    }
}
