/*
 * Creates RSA key pairs and X.509 certificates with Bouncy Castle, and writes each certificate and
 * its private key to separate PEM files. generateCARootCertificate makes a self-signed authority.
 * generateServerSANCertificateFromRoot takes that authority's certificate and private key from the
 * caller and issues a server certificate whose issuer is the root's subject. Both share the
 * private helpers for a fresh 2048-bit key pair, a random serial and PEM output, and keep no state
 * between calls.
 */
package com.me.devicemanagement.framework.start.util;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the server's certificates as PEM files: a self-signed root CA, and server certificates
 * signed by it whose subject alternative names are the server's host names and IP addresses.
 */
public class CertificateGenerator {

    private static final Pattern IP = Pattern.compile("^[0-9.]+$|^[0-9a-fA-F:]+:[0-9a-fA-F:]*$");
    /**
     * One day in milliseconds, 86,400,000, held as a long so that 3650 * DAY (315,360,000,000)
     * does not overflow int arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static CertificateGenerator instance;

    public static synchronized CertificateGenerator getInstance() {
        if (instance == null) {
            instance = new CertificateGenerator();
        }
        return instance;
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, new SecureRandom());
        return generator.generateKeyPair();
    }

    /**
     * A non-negative random serial below 2^64, so serials of separately issued certificates are
     * unlikely to repeat.
     */
    private static BigInteger serial() {
        return new BigInteger(64, new SecureRandom());
    }

    private static void writePem(String path, Object object) throws Exception {
        File file = new File(path);
        // Missing parent folders are created first so FileWriter does not fail on a new path; an
        // existing file is overwritten.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer out = new FileWriter(file); JcaPEMWriter pem = new JcaPEMWriter(out)) {
            pem.writeObject(object);
        }
    }

    /** A ten-year self-signed CA certificate (CN=commonName, O=organization) and its key. */
    public void generateCARootCertificate(String certPath, String keyPath, String commonName, String organization) throws Exception {
        KeyPair keys = newKeyPair();
        X500Name name = new X500Name("CN=" + commonName + ",O=" + organization);
        Date now = new Date();
        // Validity starts a day in the past, so a client whose clock lags by up to a day still
        // accepts the certificate, and ends 3650 days ahead; using the same name as issuer and
        // subject, and signing with the pair's own key below, makes it self-signed.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(), new Date(now.getTime() - DAY),
                new Date(now.getTime() + 3650 * DAY), name, keys.getPublic());
        // The critical CA flag and the keyCertSign and cRLSign usages let this certificate sign
        // other certificates and CRLs.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        writePem(certPath, cert);
        writePem(keyPath, keys.getPrivate());
    }

    /**
     * A two-year server certificate signed by the root, named after the first of the server's
     * names, with every name as a DNS or IP alternative name; written with its key.
     */
    public void generateServerSANCertificateFromRoot(X509Certificate rootCA, PrivateKey rootKey, String certPath, String keyPath,
            String organization, List<String> serverNames) throws Exception {
        KeyPair keys = newKeyPair();
        // The subject is named after the first entry, so an empty serverNames list throws
        // IndexOutOfBoundsException before any file is written.
        X500Name subject = new X500Name("CN=" + serverNames.get(0) + ",O=" + organization);
        ASN1EncodableVector names = new ASN1EncodableVector();
        for (String serverName : serverNames) {
            names.add(new GeneralName(IP.matcher(serverName).matches() ? GeneralName.iPAddress : GeneralName.dNSName, serverName));
        }
        Date now = new Date();
        // The issuer is copied from the root's subject, which lets clients chain this certificate
        // to the root; validity runs from a day back to 730 days ahead, and the root's private key
        // signs it below.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new JcaX509CertificateHolder(rootCA).getSubject(), serial(),
                new Date(now.getTime() - DAY), new Date(now.getTime() + 730 * DAY), subject, keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.subjectAlternativeName, false, GeneralNames.getInstance(new DERSequence(names)));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKey)));
        writePem(certPath, cert);
        writePem(keyPath, keys.getPrivate());
    }
}
