package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Wakes computers up with Wake on LAN: sends the magic packet to the MAC addresses of the
 * resources (WakeOnTaskResourceRel status 8 ready, 9 in progress, 10 failed, 11 sent) and
 * reports the progress of a "wake up now" run.
 */
public class RemoteWakeOnLan
{
    private static Logger logger = Logger.getLogger("WakeOnLanLogger");
    /** Name of the schedule input holding the time zone offset of a scheduled run. */
    public static final String timezoneOffset = "timezoneOffset";
    private static RemoteWakeOnLan remoteWakeOnLan = null;
    private Long ownerId;

    public RemoteWakeOnLan()
    {
    }

    public RemoteWakeOnLan(Long ownerId)
    {
        this.ownerId = ownerId;
    }

    public static synchronized RemoteWakeOnLan getInstance()
    {
        if (remoteWakeOnLan == null) {
            remoteWakeOnLan = new RemoteWakeOnLan();
        }
        return remoteWakeOnLan;
    }

    /** Sends the magic packet to each resource's MAC address (MAC_ADDRESS rows of the data object). */
    public void initiateWOL(DataObject addressDO, Long[] resourceIds, HashMap settings)
    {
        int port = settings != null && settings.get("port") != null ? Integer.parseInt(String.valueOf(settings.get("port"))) : 9;
        String broadcast = settings != null && settings.get("broadcastAddress") != null ? String.valueOf(settings.get("broadcastAddress")) : "255.255.255.255";
        try {
            for (Long resourceId : resourceIds) {
                for (Iterator it = addressDO.getRows("ResourceToMACAddress", new Criteria(Column.getColumn("ResourceToMACAddress", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)); it.hasNext();) {
                    String mac = (String) ((Row) it.next()).get("MAC_ADDRESS");
                    sendMagicPacket(broadcast, mac, port);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Wake on LAN of " + ownerId + " failed", ex);
        }
    }

    private void sendMagicPacket(String host, String mac, int port)
    {
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            byte[] macBytes = new EthernetAddress(mac).toBytes();
            byte[] frame = new byte[6 + 16 * macBytes.length];
            java.util.Arrays.fill(frame, 0, 6, (byte) 0xFF);
            for (int i = 6; i < frame.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, frame, i, macBytes.length);
            }
            socket.setBroadcast(true);
            socket.send(new java.net.DatagramPacket(frame, frame.length, java.net.InetAddress.getByName(host), port));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot send magic packet to " + mac, ex);
        }
    }

    /** Counts of the resources of the running "wake up now" by status. */
    public HashMap checkWakeUpNowisInProgress(HttpServletRequest request)
    {
        HashMap counts = new HashMap();
        try {
            DataObject dobj = SyMUtil.getPersistence().get("WakeOnNowResource", (Criteria) null);
            for (Iterator it = dobj.getRows("WakeOnNowResource"); it.hasNext();) {
                Object status = ((Row) it.next()).get("WOL_STATUS");
                counts.put(status, (Integer) counts.getOrDefault(status, 0) + 1);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read wake up now status", ex);
        }
        return counts;
    }

    /** Marks whether the resource may be woken up (WakeOnNowResource USED_OR_NOT). */
    public void updateWolFlag(Long resourceId, boolean used)
    {
        try {
            DataObject dobj = DataAccess.get("WakeOnNowResource", new Criteria(Column.getColumn("WakeOnNowResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            for (Iterator it = dobj.getRows("WakeOnNowResource"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("USED_OR_NOT", used ? 1 : 0);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update wake on LAN flag", ex);
        }
    }
}
