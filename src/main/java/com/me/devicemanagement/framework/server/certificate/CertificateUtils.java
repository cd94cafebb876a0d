/*
 * Loads a certificate through the JDK's X.509 CertificateFactory and a private key through Bouncy
 * Castle's PEMParser. The key is converted to a JCA PrivateKey from whichever structure the file
 * holds. Both methods close their stream or reader with try-with-resources and throw on failure;
 * neither returns null.
 */
package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Reads certificates and private keys from PEM (or DER) files.
 */
public class CertificateUtils {

    public static X509Certificate loadX509CertificateFromFile(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // generateCertificate reads the first certificate of the stream, so only the first
            // certificate of a file holding a chain is returned.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** The private key of a PEM file (PKCS#8 or a PKCS#1 key pair). */
    public static PrivateKey loadPrivateKeyFromFile(File file) throws Exception {
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            // Only the first PEM object is examined. A file that starts with a certificate, or
            // holds an encrypted key, falls through to the exception.
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // A PKCS#1 key parses as a key pair and a PKCS#8 key parses as PrivateKeyInfo.
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            throw new Exception("No private key in " + file);
        }
    }
}
