/*
 * Finds the web server's certificate file, reads its details, and builds PKCS#12 key stores from
 * it. The path comes from the server.cert.file web server setting, or else the framework's default
 * certificate path, and is resolved against server.home when relative. generateServerKeystoreFile
 * uses that path, takes server.key from the same folder, adds any intermediate certificates to the
 * chain and writes the store. One lazily created instance is shared through getInstance.
 */
package com.me.devicemanagement.onpremise.webclient.admin.certificate;

import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * The web server's certificate: where it is (the "server.cert.file" web server setting, else
 * conf/server.crt), what it says, and key stores made from it and its key (conf/server.key, PEM)
 * for the server's other SSL ports.
 */
public class CertificateUtil
{
    /**
     * Created on the first getInstance call; the class holds no other fields.
     */
    private static CertificateUtil instance;

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CertificateUtil getInstance()
    {
        if (instance == null) {
            instance = new CertificateUtil();
        }
        return instance;
    }

    /** Path of the certificate the web server uses; null when there is none. */
    public String getServerCertificateWebSettingsFilePath()
    {
        // A configured path wins over the default; either may be relative, and a relative path
        // such as conf/server.crt becomes server.home/conf/server.crt.
        String configured = WebServerUtil.getWebServerSettings().getProperty("server.cert.file");
        File file = new File(configured != null ? configured : SSLCertificateUtil.getInstance().getServerCertificateFilePath());
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("server.home"), file.getPath());
        }
        // Gives null when the file is missing or is a folder, so callers must check before using
        // the path.
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * Reads every certificate the file holds, in file order.
     */
    private static List<X509Certificate> readCertificates(String path) throws Exception
    {
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        try (InputStream in = new FileInputStream(path)) {
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certs.add((X509Certificate) cert);
            }
        }
        return certs;
    }

    /** SUBJECT, ISSUER, SERIAL_NUMBER, NOT_BEFORE and EXPIRY_DATE (ms), SIGNATURE_ALGORITHM; null when unreadable. */
    public Map getCertificateDetails(String path)
    {
        try {
            // Only the first certificate of the file is described. An empty list makes get(0)
            // throw, and the catch turns that into null, as it does for a missing or unreadable
            // file.
            X509Certificate cert = readCertificates(path).get(0);
            Map<String, Object> details = new HashMap<String, Object>();
            details.put("SUBJECT", cert.getSubjectX500Principal().getName());
            details.put("ISSUER", cert.getIssuerX500Principal().getName());
            // The serial number is in lowercase hexadecimal, so 255 becomes "ff".
            details.put("SERIAL_NUMBER", cert.getSerialNumber().toString(16));
            // Both dates are milliseconds since the epoch.
            details.put("NOT_BEFORE", cert.getNotBefore().getTime());
            details.put("EXPIRY_DATE", cert.getNotAfter().getTime());
            details.put("SIGNATURE_ALGORITHM", cert.getSigAlgName());
            return details;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a PKCS#12 key store holding the server's key and certificate chain under the alias. */
    public void generateServerKeystoreFile(String keystorePath, String alias, String password) throws Exception
    {
        String certPath = getServerCertificateWebSettingsFilePath();
        if (certPath == null) {
            throw new Exception("No server certificate");
        }
        // The key must lie beside the certificate and be named server.key, whatever the
        // certificate file itself is called.
        File keyFile = new File(new File(certPath).getParentFile(), "server.key");
        PrivateKey key;
        try (PEMParser parser = new PEMParser(new FileReader(keyFile))) {
            Object pem = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // PEMParser yields a PEMKeyPair for a traditional key ("BEGIN RSA PRIVATE KEY") and a
            // PrivateKeyInfo for PKCS#8 ("BEGIN PRIVATE KEY"); both become a JCA PrivateKey. Any
            // other PEM object fails the cast with a ClassCastException.
            key = pem instanceof PEMKeyPair ? converter.getKeyPair((PEMKeyPair) pem).getPrivate() : converter.getPrivateKey((PrivateKeyInfo) pem);
        }
        // The server's certificates come first and the intermediates after them, because
        // setKeyEntry needs the certificate matching the key at the head of the chain.
        List<X509Certificate> chain = readCertificates(certPath);
        String intermediate = SSLCertificateUtil.getInstance().getIntermediateCertificateFilePath();
        // Intermediates are optional; without that file, the chain holds only the server
        // certificate file's contents.
        if (new File(intermediate).isFile()) {
            chain.addAll(readCertificates(intermediate));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) starts an empty store; a KeyStore cannot be used before it is loaded.
        store.load(null, null);
        // The same password protects both the key entry and the store file.
        store.setKeyEntry(alias, key, password.toCharArray(), chain.toArray(new Certificate[0]));
        File out = new File(keystorePath);
        // Creates the target folder if it is missing; an existing store file is overwritten.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            store.store(os, password.toCharArray());
        }
    }
}
