package com.me.dconpremise.server.nsserver;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.devicemanagement.framework.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.NativeException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings and state of the notification server (NS): its port, whether it is enabled and
 * installed, whether it answers, and the details file the agents read to reach it. The settings
 * are kept as SyM parameters.
 */
public class NSUtil {

    private static Logger logger = Logger.getLogger("NSClientLogger");
    private static NSUtil nsUtil = null;

    public static final int DEFAULT_NS_PORT = 8027;
    private static final String NS_PORT = "NS_PORT";
    private static final String NS_ENABLED = "NS_ENABLED";
    private static final String NS_COMPONENT_ENABLED = "NS_COMPONENT_ENABLED";

    public static synchronized NSUtil getInstance() {
        if (nsUtil == null) {
            nsUtil = new NSUtil();
        }
        return nsUtil;
    }

    public int getNSPort() {
        String port = SyMUtil.getSyMParameter(NS_PORT);
        try {
            // A missing parameter or a non-number gives 8027.
            return port == null ? DEFAULT_NS_PORT : Integer.parseInt(port.trim());
        } catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "Invalid NS port " + port + ", using the default", ex);
            return DEFAULT_NS_PORT;
        }
    }

    /**
     * Stores a new NS port, hands it to the agent request handler and opens it in the firewall.
     * Returns the message shown to the user; it contains "Successfully" when the port changed.
     */
    public String saveNSPortSettings(int nsPort) throws NativeException {
        // A port out of range returns the error text and changes nothing. If the text cannot be
        // read, its key is returned.
        if (nsPort < 1 || nsPort > 65535) {
            try {
                return I18N.getMsg("dc.admin.ns.invalid_port", new Object[]{nsPort});
            } catch (Exception ex) {
                return "dc.admin.ns.invalid_port";
            }
        }
        if (nsPort == getNSPort()) {
            // When the port is unchanged this returns null, and neither the handler nor the
            // firewall is touched.
            return null;
        }
        // The port is stored first, because addNSPortInFirewallException reads it back through
        // getNSPort.
        SyMUtil.updateSyMParameter(NS_PORT, String.valueOf(nsPort));
        AgentRequestHandler.getInstance().setNSPort(nsPort);
        addNSPortInFirewallException();
        logger.log(Level.INFO, "NS port changed to {0}", nsPort);
        return "NS Port Settings Saved Successfully";
    }

    /** Opens the NS port (TCP) in this server's firewall. */
    public void addNSPortInFirewallException() throws NativeException {
        int port = getNSPort();
        try {
            // A false result is only logged; an exception becomes NativeException 1001.
            if (!WinAccessProvider.getInstance().openFirewallPort(port, "TCP")) {
                logger.log(Level.WARNING, "Opening NS port {0} in the firewall failed", port);
            }
        } catch (Exception ex) {
            throw new NativeException(1001, "Cannot open NS port " + port + " in the firewall", ex);
        }
    }

    public boolean getNSEnabledStatusFromDB() {
        // parseBoolean gives false for a missing parameter, so an unset flag means disabled.
        return Boolean.parseBoolean(SyMUtil.getSyMParameter(NS_ENABLED));
    }

    public boolean getNSCompStatusFromDB() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter(NS_COMPONENT_ENABLED));
    }

    /** True when the NS is installed and enabled. */
    public boolean isNSEnabled() {
        // Both flags must be true.
        return isNSComponentEnabled() && getNSEnabledStatusFromDB();
    }

    public boolean isNSComponentEnabled() {
        return getNSCompStatusFromDB();
    }

    /** 1 when the NS answers on its port on this machine, 0 when it does not. */
    public int getNSStatus() {
        // Only a TCP connect within 3 seconds is tried; no request is sent.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", getNSPort()), 3000);
            return 1;
        } catch (Exception ex) {
            logger.log(Level.FINE, "NS does not answer", ex);
            return 0;
        }
    }

    /** The alert to show when the NS is enabled but does not answer on its port; null otherwise. */
    public String getNSMessageAlerts() {
        // No alert is given when the NS is disabled or when it answers.
        if (!isNSEnabled() || getNSStatus() == 1) {
            return null;
        }
        try {
            return I18N.getMsg("dc.admin.ns.NS_NOT_REACHABLE", new Object[]{getNSPort()});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the NS alert text", ex);
            return "NS_NOT_REACHABLE";
        }
    }

    /** Writes conf/nsdetails.xml, from which agents learn where the NS listens. */
    public void generateNSDetailsXML() {
        Properties serverInfo = SyMUtil.getDCServerInfo();
        // SERVER_SEC_IPADDR is preferred and SERVER_MAC_NAME is the fallback. With neither,
        // NS_HOST is left out.
        String host = serverInfo == null ? null : serverInfo.getProperty("SERVER_SEC_IPADDR", serverInfo.getProperty("SERVER_MAC_NAME"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NS_Details>\n");
        xml.append("  <NS_PORT>").append(getNSPort()).append("</NS_PORT>\n");
        xml.append("  <NS_ENABLED>").append(isNSEnabled()).append("</NS_ENABLED>\n");
        if (host != null) {
            // '&' is escaped before '<' so that the "&lt;" written here is not escaped again.
            xml.append("  <NS_HOST>").append(host.replace("&", "&amp;").replace("<", "&lt;")).append("</NS_HOST>\n");
        }
        xml.append("</NS_Details>\n");
        File file = new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "nsdetails.xml");
        // The file is overwritten whole, and a write failure is only logged.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(xml.toString().getBytes("UTF-8"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot write " + file, ex);
        }
    }
}
