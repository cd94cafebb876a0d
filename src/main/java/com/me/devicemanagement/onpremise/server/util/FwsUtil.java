package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.security.CommonCryptoImpl;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * The forwarding server, which relays agents outside the network to this server: its details
 * (conf/fwsSettings.conf, as it reports them: publicIP, buildNumber, fws_status, ...), whether it
 * answers and uses this server's certificate, the key store it is given, alert mail, and its
 * trial. A trial is granted by the vendor's licence service, which this server does not reach:
 * a trial request is refused, and only a trial recorded under the server's own key counts.
 */
public class FwsUtil
{
    private static final Logger LOGGER = Logger.getLogger(FwsUtil.class.getName());
    public static final String fsPropsFile = "conf" + File.separator + "fwsSettings.conf";
    /**
     * Loaded once when the class loads. If server.home is unset, the path begins with "null".
     */
    public static Properties fsProps = load();

    private static String confPath()
    {
        return System.getProperty("server.home") + File.separator + fsPropsFile;
    }

    private static Properties load()
    {
        return StartupUtil.getProperties(confPath());
    }

    /** Reads the details again from the file. */
    public static synchronized void regenerateProps()
    {
        // Replaces the object instead of editing it, so code holding the old Properties keeps the
        // old values.
        fsProps = load();
    }

    /** Stores the details and reads them again. */
    public static synchronized void setAndReloadFwsEntries(Properties props)
    {
        try {
            StartupUtil.storeProperties(props, confPath(), "forwarding server");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the forwarding server details", e);
        }
        // Reloads even when storing failed, so fsProps then shows what the file holds, not the
        // given values.
        regenerateProps();
    }

    private static String decrypted(String key)
    {
        // A missing key or no loaded details give null. A value that does not decrypt is logged
        // and also taken as null.
        String value = fsProps == null ? null : fsProps.getProperty(key);
        if (value == null) {
            return null;
        }
        try {
            return new CommonCryptoImpl().decrypt(value);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Forwarding server trial value " + key + " is not valid", e);
            return null;
        }
    }

    /** Whether a trial was recorded (isFwsTrialed, under the server's key). */
    public static boolean isFwsTrialFlagEnabled()
    {
        // parseBoolean gives false for null, so a missing or undecryptable flag means no trial.
        return Boolean.parseBoolean(decrypted("isFwsTrialed"));
    }

    /** Days left of the recorded trial (FwsTrialPeriod: its end, ms, under the server's key); 0 or less when over. */
    public static long getFwsTrialExpiryPeriod()
    {
        String end = decrypted("FwsTrialPeriod");
        if (end == null) {
            return 0L;
        }
        try {
            // A day is 86,400,000 ms, and integer division truncates toward zero. With 36 hours
            // left this gives 1; 12 hours after the end, 0; 36 hours after, -1.
            return (Long.parseLong(end.trim()) - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
            // A value that is not a number counts as expired.
            return 0L;
        }
    }

    /** Asks for a trial; the vendor's licence service is not reached from here, so none is granted. */
    public static boolean getFwsTrial(HttpServletRequest request)
    {
        // The request must not be null; only its address is logged.
        LOGGER.log(Level.INFO, "Forwarding server trial requested by {0}: no licence service available, not granted", request.getRemoteAddr());
        return false;
    }

    public static void addOrUpdateEmailAddr(String module, Boolean enable, String emailAddr) throws Exception
    {
        SyMUtil.addOrUpdateEmailAddr(module, enable, emailAddr);
    }

    /** Turns the alert mail on or off, keeping the address. */
    public static void addOrUpdateEmailAddr(String module, Boolean enable) throws Exception
    {
        SyMUtil.addOrUpdateEmailAddr(module, enable, SyMUtil.getEMailAddress(module));
    }

    /** Whether the console may be opened through the forwarding server (ui.fws.enabled); returns the stored value. */
    public static String enableUIAccess(String enable)
    {
        Properties props = new Properties();
        // Anything but "true" in any case, null included, is stored as "false".
        props.setProperty("ui.fws.enabled", String.valueOf(Boolean.parseBoolean(enable)));
        try {
            com.me.devicemanagement.onpremise.start.util.WebServerUtil.storeProperWebServerSettings(props);
            // The normalised value, "true" or "false".
            return props.getProperty("ui.fws.enabled");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the console access setting", e);
            return "false";
        }
    }

    /** Makes the key store the forwarding server is given (conf/sslcerts/fws.keystore). */
    public static void generateserverKeystore()
    {
        try {
            CertificateUtil.getInstance().generateServerKeystoreFile(System.getProperty("server.home") + File.separator + "conf" + File.separator + "sslcerts" + File.separator + "fws.keystore",
                    "fws", SyMUtil.getDIDValue() == null ? "fwskeystore" : SyMUtil.getDIDValue());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Forwarding server key store not made", e);
        }
    }

    private static HttpsURLConnection open(String server, int port) throws Exception
    {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + server + ":" + port + "/").openConnection();
        // 10 seconds each for connecting and reading, so a silent forwarding server cannot hold
        // the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    /** Whether the forwarding server presents this server's certificate. */
    public static boolean getCertSyncDetails(String server, int port)
    {
        String ours = CertificateUtil.getInstance().getServerCertificateWebSettingsFilePath();
        if (ours == null) {
            return false;
        }
        // Our certificate comes from the file. Only the first certificate of their chain, the
        // peer's own, is compared, by its encoded bytes. A certificate the JVM's trust store
        // rejects fails the handshake and also gives false.
        try (InputStream in = new java.io.FileInputStream(ours)) {
            Certificate own = CertificateFactory.getInstance("X.509").generateCertificate(in);
            HttpsURLConnection conn = open(server, port);
            conn.connect();
            Certificate[] theirs = conn.getServerCertificates();
            conn.disconnect();
            return theirs.length > 0 && Arrays.equals(theirs[0].getEncoded(), own.getEncoded());
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Certificate check with the forwarding server failed", e);
            return false;
        }
    }

    /** The status JSON the forwarding server answers with at its address; null when it does not answer. */
    public static JSONObject getFwsServerStatus(String server, int port)
    {
        try {
            HttpsURLConnection conn = open(server, port);
            // getInputStream throws on an error status, and a body that is not JSON throws too.
            // Both give null.
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Forwarding server does not answer", e);
            return null;
        }
    }

    private static boolean reachable(String server, int port)
    {
        try (Socket socket = new Socket()) {
            // Only tests that a TCP connection opens within 5 seconds; nothing is sent. The socket
            // is closed at once.
            socket.connect(new InetSocketAddress(server, port), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** tcpReachable, wssReachable and ftpReachable: whether this server reaches each port. */
    public static JSONObject getPortReachabilityFromServer(String server, int tcpPort, int wssPort, int ftpPort)
    {
        JSONObject status = new JSONObject();
        // The ports are checked one after another, so an unanswering host can take about 15
        // seconds.
        status.put("tcpReachable", reachable(server, tcpPort));
        status.put("wssReachable", reachable(server, wssPort));
        status.put("ftpReachable", reachable(server, ftpPort));
        return status;
    }
}
