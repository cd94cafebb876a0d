package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Facts about the web server's SSL certificate (conf/server.crt under server.home, with the
 * intermediate certificate conf/intermediate.crt when one is installed): who issued it, which host
 * names it covers, and whether it is valid for the host the server is reached by.
 */
public class SSLCertificateUtil {

    private static final Logger LOGGER = Logger.getLogger(SSLCertificateUtil.class.getName());
    private static SSLCertificateUtil util;

    public static synchronized SSLCertificateUtil getInstance() {
        if (util == null) {
            util = new SSLCertificateUtil();
        }
        return util;
    }

    public String getServerCertificateFilePath() {
        return confFile("server.crt");
    }

    public String getIntermediateCertificateFilePath() {
        return confFile("intermediate.crt");
    }

    /**
     * True when the certificate is neither self-signed (its issuer is not its subject) nor the
     * server's own, signed by the server's root CA (conf/ca/DMRootCA.crt).
     */
    public Boolean isThirdPartySSLInstalled() {
        try {
            X509Certificate cert = certificate();
            // Without a root CA file only the self-signed test applies, so any certificate not
            // signed by itself counts as third-party.
            File root = new File(confFile("ca" + File.separator + "DMRootCA.crt"));
            return !cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())
                    && !(root.isFile() && cert.getIssuerX500Principal().equals(CertificateUtils.loadX509CertificateFromFile(root).getSubjectX500Principal()));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the server certificate", ex);
            // Any failure, a missing server.crt included, counts as not third-party.
            return Boolean.FALSE;
        }
    }

    /** The organisation (O) of the certificate's issuer. */
    public String getSSLCertificateOrganizationName() throws Exception {
        return rdn(certificate().getIssuerX500Principal().getName(), "O");
    }

    /** The host name (CN) the certificate was issued to. */
    public String getSSLCertificateHostName() throws Exception {
        return rdn(certificate().getSubjectX500Principal().getName(), "CN");
    }

    /** Whether the certificate covers the host name (its CN or a DNS subject alternative name, wildcards allowed). */
    public Boolean checkHostNameValidWithSSL(String hostName) throws Exception {
        X509Certificate cert = certificate();
        // The CN is tried first, then the subject alternative names.
        if (matches(getSSLCertificateHostName(), hostName)) {
            return true;
        }
        Collection<List<?>> names = cert.getSubjectAlternativeNames();
        if (names != null) {
            for (List<?> name : names) {
                // Type 2 is dNSName; IP and other alternative names are ignored.
                if (Integer.valueOf(2).equals(name.get(0)) && matches(String.valueOf(name.get(1)), hostName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the certificate for the host and keeps the outcome in CertificateCacheHandler:
     * SSL_HOST_NAME_MISMATCH, SSL_CERTIFICATE_EXPIRED, CERT_CHAIN_NOT_VERIFIED (a third-party
     * certificate whose issuer is not the installed intermediate certificate).
     */
    public void verifyCertificate(String hostName) throws Exception {
        X509Certificate cert = certificate();
        HashMap results = new HashMap();
        // A null or empty host name is never reported as a mismatch.
        results.put("SSL_HOST_NAME_MISMATCH", hostName != null && !hostName.isEmpty() && !checkHostNameValidWithSSL(hostName));
        boolean expired;
        try {
            // A certificate that is not yet valid is also reported as expired.
            cert.checkValidity();
            expired = false;
        } catch (Exception ex) {
            expired = true;
        }
        results.put("SSL_CERTIFICATE_EXPIRED", expired);
        boolean chainVerified = true;
        // Only third-party certificates are checked; a self-signed or root-CA-signed one always
        // counts as verified.
        if (isThirdPartySSLInstalled()) {
            File intermediate = new File(getIntermediateCertificateFilePath());
            // Without an intermediate file the chain counts as not verified.
            chainVerified = false;
            if (intermediate.isFile()) {
                // An unreadable intermediate file throws out of this method, so no outcome is
                // stored.
                X509Certificate issuer = CertificateUtils.loadX509CertificateFromFile(intermediate);
                try {
                    // Only the direct signature by the intermediate certificate is checked, not
                    // the path up to a root.
                    cert.verify(issuer.getPublicKey());
                    chainVerified = true;
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "The server certificate is not signed by the intermediate certificate", ex);
                }
            }
        }
        results.put("CERT_CHAIN_NOT_VERIFIED", !chainVerified);
        // Outcomes are stored only here, so any earlier exception leaves the previous check's
        // outcome in place.
        CertificateCacheHandler.getInstance().putAll(results);
    }

    private X509Certificate certificate() throws Exception {
        return CertificateUtils.loadX509CertificateFromFile(new File(getServerCertificateFilePath()));
    }

    private static boolean matches(String pattern, String host) {
        if (pattern == null || host == null) {
            return false;
        }
        // A wildcard covers exactly one leading label: "*.x.y" matches "h.x.y" but not "g.h.x.y"
        // or "x.y".
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot + 1).equalsIgnoreCase(pattern.substring(2));
        }
        return pattern.equalsIgnoreCase(host);
    }

    private static String rdn(String dn, String type) throws Exception {
        // The first RDN of the type in getRdns order wins; null when the DN has none.
        for (Rdn rdn : new LdapName(dn).getRdns()) {
            if (rdn.getType().equalsIgnoreCase(type)) {
                return String.valueOf(rdn.getValue());
            }
        }
        return null;
    }

    private static String confFile(String name) {
        // Without the server.home property the path is relative to the working directory.
        return System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + name;
    }
}
