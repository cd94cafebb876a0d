package com.me.mdm.certificate;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The server certificate devices are given to trust the server: the file the server settings
 * name (SyM parameter SERVER_CERTIFICATE_FILE, else conf/server.crt under the server home).
 */
public class CertificateHandler {

    private static CertificateHandler instance;

    /**
     * Made lazily; synchronized so only one instance is ever created.
     */
    public static synchronized CertificateHandler getInstance() {
        if (instance == null) {
            instance = new CertificateHandler();
        }
        return instance;
    }

    /** The server's certificate (the first of the file), or null when there is no file. */
    public X509Certificate getAppropriateCertificate() throws Exception {
        String path = SyMUtil.getSyMParameter("SERVER_CERTIFICATE_FILE");
        // A configured path is used as it stands. If that file is missing the answer is null, with
        // no fallback to conf/server.crt.
        File file = path != null ? new File(path) : new File(System.getProperty("server.home", "."), "conf" + File.separator + "server.crt");
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // generateCertificate reads only the first certificate of the stream; PEM or DER
            // encoding is accepted.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }
}
