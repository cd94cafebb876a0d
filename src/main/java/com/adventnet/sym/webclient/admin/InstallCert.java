/*
 * Connects to host:port over TLS, records the certificate chain the server sends during the
 * handshake, and stores each certificate as a trusted entry in the keystore file. The file is
 * created when absent. The keystore is loaded first, changed in memory, then written back whole.
 */
package com.adventnet.sym.webclient.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Adds the certificate chain a server presents to the trust store the server uses
 * (conf/trusted-certs.jks under server home), so that later HTTPS calls to it are trusted.
 */
public class InstallCert
{
    private static Logger logger = Logger.getLogger(InstallCert.class.getName());
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    /** args: host[:port]. */
    public static void addcert(String[] args) throws Exception
    {
        // Example: "host.example:8443" gives host host.example and port 8443; "host.example" alone
        // gives port 443.
        String[] hostPort = args[0].split(":");
        String host = hostPort[0];
        int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 443;
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "trusted-certs.jks");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
        } else {
            // Loading with a null stream initializes an empty keystore, which setCertificateEntry
            // requires.
            store.load(null, STORE_PASSWORD);
        }
        // One-element holder, because the anonymous trust manager can only capture effectively
        // final variables.
        final X509Certificate[][] chain = new X509Certificate[1][];
        TrustManager recorder = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a)
            {
            }

            public void checkServerTrusted(X509Certificate[] c, String a)
            {
                // Called during the handshake with the server's chain; it does not throw, so the
                // handshake goes on and the chain is kept.
                chain[0] = c;
            }

            public X509Certificate[] getAcceptedIssuers()
            {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{recorder}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
            // Reads during the handshake wait at most 10 seconds.
            socket.setSoTimeout(10000);
            socket.startHandshake();
        }
        // Still null when the handshake never reached the server's certificates.
        if (chain[0] == null) {
            throw new Exception("No certificate received from " + host + ":" + port);
        }
        for (int i = 0; i < chain[0].length; i++) {
            // Aliases are host-1, host-2 and so on; running again for the same host replaces those
            // entries.
            store.setCertificateEntry(host + "-" + (i + 1), (Certificate) chain[0][i]);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, STORE_PASSWORD);
        }
        logger.log(Level.INFO, "{0} certificates of {1} added to {2}", new Object[]{chain[0].length, host, file});
    }
}
