// Stand-in for the platform's fail-over service (com.adventnet.persistence.fos): the fail-over pair settings.
package com.adventnet.persistence.fos;

import com.adventnet.persistence.PersistenceInitializer;

/**
 * The fail-over (two-node) set-up as server.properties gives it: {@code fos.enabled}, this node's
 * {@code fos.ipaddr} and {@code fos.publicip}, and the other node {@code fos.peer}. Not set means a
 * single server with fail-over off.
 */
public class FOS {
    private FOSConfig config;

    public static boolean isEnabled() {
        return Boolean.parseBoolean(PersistenceInitializer.getConfigurationValue("fos.enabled", "false"));
    }

    /** Whether the other node of the pair answers; with fail-over off there is none. */
    public static boolean standAloneMasterHealthCheck() {
        String peer = PersistenceInitializer.getConfigurationValue("fos.peer");
        if (!isEnabled() || peer == null || peer.isEmpty()) {
            return false;
        }
        try {
            return java.net.InetAddress.getByName(peer).isReachable(2000);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public void initialize() {
        String ip = PersistenceInitializer.getConfigurationValue("fos.ipaddr", "127.0.0.1");
        config = new FOSConfig(ip, PersistenceInitializer.getConfigurationValue("fos.publicip", ip));
    }

    public FOSConfig getFOSConfig() {
        return config;
    }

    /** The other node's address, or null when there is none. */
    public String getOtherNode() {
        return PersistenceInitializer.getConfigurationValue("fos.peer");
    }

    /** This node's addresses in the pair. */
    public static class FOSConfig {
        private final String ipaddr;
        private final String publicIP;

        FOSConfig(String ipaddr, String publicIP) {
            this.ipaddr = ipaddr;
            this.publicIP = publicIP;
        }

        public String ipaddr() {
            return ipaddr;
        }

        public String publicIP() {
            return publicIP;
        }
    }
}
