/*
 * Answers the readiness checks of a fail-over pair from the local network setup, the database URL
 * and the web server settings. Most checks start from localAddresses, this machine's non-loopback
 * IPv4 interface addresses. They compare those addresses with the database host parsed out of
 * db.url, with the text of DHCP lease files, or with the SERVER_IP values stored in
 * FosHealthDetails. Every public check that can fail catches its own exceptions, logs them and
 * answers false, or returns the addresses found so far, so callers get a plain result rather than
 * an error.
 */
package com.me.dconpremise.server.fos;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks that a failover server (FOS) pair needs: a database outside this machine in the same
 * network, patch store and software repository on shares, static addresses, and whether the other
 * node answers.
 */
public class FailoverServerUtil {

    private static Logger logger = Logger.getLogger("FOSLogger");
    /**
     * Usual Linux DHCP client lease locations; folders that do not exist give a null listing and
     * are skipped by getStaticIPs.
     */
    private static final String[] LEASE_DIRS = {"/var/lib/dhcp", "/var/lib/dhclient", "/var/lib/NetworkManager", "/run/systemd/netif/leases"};

    /** IPv4 addresses of this machine's interfaces, with their prefix lengths. */
    private static List<InterfaceAddress> localAddresses() throws Exception {
        List<InterfaceAddress> list = new ArrayList<InterfaceAddress>();
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : nic.getInterfaceAddresses()) {
                if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress()) {
                    list.add(address);
                }
            }
        }
        return list;
    }

    private static String dbHost() {
        String url = PersistenceInitializer.getConfigurationValue("db.url");
        if (url == null || !url.startsWith("jdbc:")) {
            return null;
        }
        String rest = url.substring("jdbc:".length());
        int semi = rest.indexOf(';');
        return URI.create(semi < 0 ? rest : rest.substring(0, semi)).getHost();
    }

    /** True when the database runs on another machine. */
    public static boolean hasRemoteDB() {
        try {
            String host = dbHost();
            if (host == null) {
                return false;
            }
            InetAddress db = InetAddress.getByName(host);
            // A loopback or wildcard address means the database runs on this machine.
            if (db.isLoopbackAddress() || db.isAnyLocalAddress()) {
                return false;
            }
            // A database host that resolves to one of this machine's own interface addresses also
            // counts as local.
            for (InterfaceAddress local : localAddresses()) {
                if (local.getAddress().equals(db)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot tell where the database runs", ex);
            return false;
        }
    }

    /** True when the database's address lies in the subnet of one of this machine's interfaces. */
    public static boolean isDBInSameNetwork() {
        try {
            // When dbHost gives null, getByName returns a loopback address, which matches none of
            // the non-loopback interfaces, so the answer is false.
            byte[] db = InetAddress.getByName(dbHost()).getAddress();
            for (InterfaceAddress local : localAddresses()) {
                byte[] own = local.getAddress().getAddress();
                int bits = local.getNetworkPrefixLength();
                // Addresses of different lengths never match, so an IPv6 database address never
                // lies in an IPv4 subnet.
                boolean same = db.length == own.length;
                for (int i = 0; same && i < bits; i++) {
                    int mask = 0x80 >> (i % 8);
                    same = (db[i / 8] & mask) == (own[i / 8] & mask);
                }
                if (same) {
                    return true;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot compare the database's network", ex);
        }
        return false;
    }

    private static boolean isShare(String location) {
        // A location counts as a share when it is a UNC path, starting with two backslashes or two
        // forward slashes.
        return location != null && (location.startsWith("\\\\") || location.startsWith("//"));
    }

    public static boolean isPatchStoreRemote() {
        return isShare(WebServerUtil.getWebServerSettings().getProperty("store.loc"));
    }

    public static boolean isSwRepoRemote() {
        return isShare(WebServerUtil.getWebServerSettings().getProperty("swrepository.loc"));
    }

    /** This machine's IPv4 addresses that no DHCP lease on it names. */
    public static List getStaticIPs() {
        List<String> ips = new ArrayList<String>();
        try {
            // All readable lease files are joined into one text, and each address is searched for
            // in it.
            StringBuilder leases = new StringBuilder();
            for (String dir : LEASE_DIRS) {
                File[] files = new File(dir).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (file.isFile() && file.canRead()) {
                        leases.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
                    }
                }
            }
            for (InterfaceAddress local : localAddresses()) {
                String ip = local.getAddress().getHostAddress();
                if (!local.getAddress().isLinkLocalAddress() && !leases.toString().matches("(?s).*(^|[^0-9.])" + ip.replace(".", "\\.") + "([^0-9.]|$).*")) {
                    ips.add(ip);
                }
            }
        } catch (Exception ex) {
            // On failure the addresses collected so far are returned.
            logger.log(Level.WARNING, "Cannot list the static addresses", ex);
        }
        return ips;
    }

    /** True when the other node of the pair (its FosHealthDetails row) accepts connections on the web port. */
    public static Boolean isOtherServerInFosReachable() {
        try {
            List<String> own = new ArrayList<String>();
            for (InterfaceAddress local : localAddresses()) {
                own.add(local.getAddress().getHostAddress());
            }
            DataObject health = DataAccess.get("FosHealthDetails", (com.adventnet.ds.query.Criteria) null);
            Iterator rows = health.getRows("FosHealthDetails");
            Properties settings = WebServerUtil.getWebServerSettings();
            // A missing or non-numeric http.port throws here and the answer becomes false.
            int port = Integer.parseInt(settings.getProperty("http.port").trim());
            while (rows.hasNext()) {
                String peer = (String) ((Row) rows.next()).get("SERVER_IP");
                // Only the first row whose address is not one of this machine's is tried: its
                // connection result is returned at once, success or failure, and later rows are
                // never checked.
                if (peer != null && !own.contains(peer)) {
                    try (Socket socket = new Socket()) {
                        // Waits at most three seconds for the connection.
                        socket.connect(new InetSocketAddress(peer, port), 3000);
                        return Boolean.TRUE;
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Other FOS node " + peer + " not reachable", ex);
                        return Boolean.FALSE;
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot check the other FOS node", ex);
        }
        // Reached when no row names another address, or on any error.
        return Boolean.FALSE;
    }
}
