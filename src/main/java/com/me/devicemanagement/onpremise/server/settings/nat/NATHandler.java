/*
 * Stores the NAT address as the single row of DCServerNATInfo and each public port as its own
 * server parameter. Whether that row exists is what decides that NAT is configured.
 * saveNATSettings writes the row, then the given ports, then builds a NATObject and passes it to a
 * copy of the listener list. A failing listener is logged and does not stop the others.
 * Registering a listener and copying the list are both synchronized on the singleton.
 */
package com.me.devicemanagement.onpremise.server.settings.nat;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NAT settings: the public address of the server (DCServerNATInfo) and the public ports of
 * its services (server parameters NAT_HTTPS_PORT, NAT_RDS_HTTPS_PORT, ...), and the products'
 * listeners told of each change.
 */
public class NATHandler
{
    private static final Logger LOGGER = Logger.getLogger(NATHandler.class.getName());
    /**
     * The port parameters getNATConfigurationProperties reads back.
     */
    public static final String[] PORT_KEYS = {"NAT_HTTPS_PORT", "NAT_RDS_HTTPS_PORT", "NAT_FT_HTTPS_PORT", "NAT_NS_PORT", "NAT_CHAT_PORT"};
    private static NATHandler instance;
    private final List<NATListener> listeners = new ArrayList<NATListener>();

    public static synchronized NATHandler getInstance()
    {
        if (instance == null) {
            instance = new NATHandler();
        }
        return instance;
    }

    public synchronized void addNATListener(NATListener listener)
    {
        listeners.add(listener);
    }

    public synchronized List<NATListener> getNATListeners()
    {
        // Returning a copy lets listeners be added while a notification loop is running, without a
        // ConcurrentModificationException.
        return new ArrayList<NATListener>(listeners);
    }

    /** NAT_ADDRESS and the ports (as Integer); empty when no NAT address is set. */
    public static Properties getNATConfigurationProperties() throws com.adventnet.persistence.DataAccessException
    {
        Properties props = new Properties();
        DataObject dobj = SyMUtil.getPersistence().get("DCServerNATInfo", (Criteria) null);
        if (dobj.isEmpty()) {
            return props;
        }
        // The address comes from the first row. A null address makes setProperty throw
        // NullPointerException, since Properties rejects null values.
        props.setProperty("NAT_ADDRESS", (String) dobj.getFirstValue("DCServerNATInfo", "NAT_ADDRESS"));
        for (String key : PORT_KEYS) {
            String port = SyMUtil.getServerParameter(key);
            if (port != null) {
                // The ports are stored as Integer, so getProperty returns null for them and
                // callers must use get. A port that is not a number makes this method throw
                // NumberFormatException.
                props.put(key, Integer.valueOf(port.trim()));
            }
        }
        return props;
    }

    /** Stores the address and ports and tells the listeners. */
    public void saveNATSettings(String natAddress, Map<String, Integer> ports) throws Exception
    {
        // Inserts the address row when none exists, otherwise updates the first row.
        DataObject dobj = SyMUtil.getPersistence().get("DCServerNATInfo", (Criteria) null);
        if (dobj.isEmpty()) {
            Row row = new Row("DCServerNATInfo");
            row.set("NAT_ADDRESS", natAddress);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        } else {
            Row row = dobj.getFirstRow("DCServerNATInfo");
            row.set("NAT_ADDRESS", natAddress);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
        // Only the ports in the map are written. Ports left out keep their stored values.
        for (Map.Entry<String, Integer> port : ports.entrySet()) {
            SyMUtil.updateServerParameter(port.getKey(), String.valueOf(port.getValue()));
        }
        NATObject obj = new NATObject();
        obj.givenNATAddress = natAddress;
        String secondary = SyMUtil.getDCServerInfo().getProperty("SERVER_SEC_IPADDR");
        // Set only when a secondary address is known and differs from the NAT address, ignoring
        // case.
        obj.isSecondaryMismatch = secondary != null && !secondary.equalsIgnoreCase(natAddress);
        obj.isRegenerateRequired = true;
        // Copied, so later changes to the caller's map do not reach the listeners.
        obj.natPorts = new HashMap<String, Integer>(ports);
        for (NATListener listener : getNATListeners()) {
            try {
                listener.natModified(obj);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "NAT listener " + listener.getClass().getName() + " failed", e);
            }
        }
    }

    /** Changes one NAT port, when NAT is configured. */
    public static void updateNATSettingsPort(String portKey, Object port) throws Exception
    {
        // The port is written only when NAT is configured and the port is not null. Listeners are
        // not told of this change. Errors from reading the configuration, such as a bad stored
        // port, reach the caller.
        if (!getNATConfigurationProperties().isEmpty() && port != null) {
            SyMUtil.updateServerParameter(portKey, String.valueOf(port));
        }
    }

    public static void updateNATSettingsHttpsPort(Integer httpsPort) throws Exception
    {
        updateNATSettingsPort("NAT_HTTPS_PORT", httpsPort);
    }
}
