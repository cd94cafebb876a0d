/*
 * Runs as a scheduled task. It first makes sure the root CA files exist, then decides whether the
 * server certificate must be issued again. The decision compares the current certificate's issuer
 * with the root's subject, its subject alternative names with the names from getServerNames, and
 * its expiry with RENEW_BEFORE. A new certificate is issued from the root with every collected
 * name. A failure anywhere is only logged.
 */
package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.start.util.CertificateGenerator;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the server's own certificate (conf/server.crt and server.key, signed by the server's root
 * CA in conf/ca) right for the machine: made when missing, and made again when it is the
 * server's own and lacks one of the machine's names or addresses or ends within 30 days. A
 * certificate from another authority (third party) is left alone.
 */
public class ServerSANCertificateGeneratorTask implements SchedulerExecutionInterface
{
    private static final Logger LOGGER = Logger.getLogger(ServerSANCertificateGeneratorTask.class.getName());
    /**
     * This is thirty days in milliseconds: 30 x 24 x 60 x 60 x 1000 = 2,592,000,000.
     */
    private static final long RENEW_BEFORE = 30L * 24 * 60 * 60 * 1000;

    @Override
    public void executeTask(Properties taskProps)
    {
        try {
            String conf = SyMUtil.getInstallationDir() + File.separator + "conf";
            File rootCert = new File(conf, "ca" + File.separator + "DMRootCA.crt");
            File rootKey = new File(conf, "ca" + File.separator + "DMRootCA.key");
            // The product name, when set, becomes the organization and the root CA name; a product
            // named X gives a root named "X Root CA".
            String organization = SyMUtil.getProductProperty("productname") == null ? "Device Management Server" : SyMUtil.getProductProperty("productname");
            // If either root file is missing, a new root pair is made. The next line then loads
            // the root from disk, so generation must have written both files at these paths.
            if (!rootCert.isFile() || !rootKey.isFile()) {
                CertificateGenerator.getInstance().generateCARootCertificate(rootCert.getPath(), rootKey.getPath(), organization + " Root CA", organization);
            }
            X509Certificate root = CertificateUtils.loadX509CertificateFromFile(rootCert);
            File serverCert = new File(SSLCertificateUtil.getInstance().getServerCertificateFilePath());
            List<String> names = getServerNames();
            if (serverCert.isFile()) {
                X509Certificate current = CertificateUtils.loadX509CertificateFromFile(serverCert);
                // A certificate not issued by this root, compared by distinguished name, counts as
                // third party and is kept as it is.
                if (!current.getIssuerX500Principal().equals(root.getSubjectX500Principal())) {
                    return;
                }
                // Both conditions must hold to keep the certificate: every current name covered
                // and more than 30 days left. With 10 days left, or with a new IP address on the
                // machine, a new certificate is issued.
                if (coversAll(current, names) && current.getNotAfter().getTime() - System.currentTimeMillis() > RENEW_BEFORE) {
                    return;
                }
            }
            // A missing certificate file comes straight here. The new key goes beside the
            // certificate as server.key, and every collected name goes into the certificate.
            CertificateGenerator.getInstance().generateServerSANCertificateFromRoot(root, CertificateUtils.loadPrivateKeyFromFile(rootKey), serverCert.getPath(),
                    new File(serverCert.getParentFile(), "server.key").getPath(), organization, names);
            LOGGER.log(Level.INFO, "Server certificate made for {0}", names);
        } catch (Exception e) {
            // Any failure, from loading a file to listing network interfaces, ends this run with a
            // log entry only; nothing is thrown to the scheduler.
            LOGGER.log(Level.SEVERE, "Server certificate not made", e);
        }
    }

    /** The server's name first, then its full name and its addresses (loopback left out). */
    private static List<String> getServerNames() throws Exception
    {
        List<String> names = new ArrayList<String>();
        names.add(SyMUtil.getServerName());
        String fqdn = InetAddress.getLocalHost().getCanonicalHostName();
        // The canonical host name may equal the server name, and this check keeps it out of the
        // list twice. The check is case-sensitive.
        if (!names.contains(fqdn)) {
            names.add(fqdn);
        }
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                // Anything from "%" on, the IPv6 scope part, is cut off, so the same address seen
                // on two interfaces is listed once.
                String ip = address.getHostAddress().replaceAll("%.*", "");
                // Loopback and link-local addresses are left out of the certificate names.
                if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && !names.contains(ip)) {
                    names.add(ip);
                }
            }
        }
        return names;
    }

    private static boolean coversAll(X509Certificate cert, List<String> names) throws Exception
    {
        List<String> covered = new ArrayList<String>();
        // getSubjectAlternativeNames returns null when the extension is absent. Such a certificate
        // covers nothing, so any name makes coversAll false and forces a new certificate.
        if (cert.getSubjectAlternativeNames() != null) {
            for (List<?> san : cert.getSubjectAlternativeNames()) {
                // Each entry is a pair of type number and value. Only the value is kept,
                // lower-cased, so DNS names and IP addresses are matched alike and case is
                // ignored.
                covered.add(String.valueOf(san.get(1)).toLowerCase());
            }
        }
        for (String name : names) {
            if (!covered.contains(name.toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
