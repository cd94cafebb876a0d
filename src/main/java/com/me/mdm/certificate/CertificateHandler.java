package com.me.mdm.certificate;

/** TODO */
public class CertificateHandler {

    private static CertificateHandler instance;

    public static synchronized CertificateHandler getInstance() {
        if (instance == null) {
            instance = new CertificateHandler();
        }
        return instance;
    }
}
