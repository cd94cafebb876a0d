package com.me.dconpremise.server.nsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The resources the notification server (NS) holds a live connection with. The NS on this
 * machine is asked over its port with the line "0 LIVELIST" and answers one line per live
 * resource, "resourceId=lastContactTime,lastDSContactTime" (seconds). The last list read is kept
 * in memory: resource ID to a one-entry map of last contact time to last DS contact time.
 */
public class NSLiveResourceUtil {

    private static Logger logger = Logger.getLogger("LiveStatusLogger");
    private static NSLiveResourceUtil liveResourceUtil = null;
    private HashMap liveResourceMap = null;

    public static synchronized NSLiveResourceUtil getInstance() {
        if (liveResourceUtil == null) {
            liveResourceUtil = new NSLiveResourceUtil();
        }
        return liveResourceUtil;
    }

    /** The live list last read from the NS; null when none was read since the start or the last clean-up. */
    public synchronized HashMap getLiveResourceMap() {
        // The kept map itself is returned, not a copy.
        return liveResourceMap;
    }

    public synchronized ArrayList<Long> getLiveResourceList() {
        // A copy of the keys; empty when no list is kept.
        return liveResourceMap == null ? new ArrayList<Long>() : new ArrayList<Long>(liveResourceMap.keySet());
    }

    /** Reads the live list from the NS and keeps it; throws when the NS cannot be reached. */
    public HashMap getLiveListFromNS() throws IOException {
        HashMap liveList = new HashMap();
        int port = NSUtil.getInstance().getNSPort();
        try (Socket socket = new Socket()) {
            // Only the NS on this machine is asked. The connect waits 10 s, and each read waits 30
            // s.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 10000);
            socket.setSoTimeout(30000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write("0 LIVELIST\n");
            out.flush();
            // Closing our side marks the end of the request. The loop then reads until the NS
            // closes.
            socket.shutdownOutput();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null;) {
                // Splits at the first '=' only. "42=1700,1690" gives 42 -> {1700 -> 1690}, and
                // without the second time the DS time is 0. Lines without '=' are skipped.
                String[] kv = line.trim().split("=", 2);
                if (kv.length != 2) {
                    continue;
                }
                String[] times = kv[1].split(",");
                try {
                    HashMap timeMap = new HashMap();
                    timeMap.put(Long.valueOf(times[0].trim()), times.length > 1 ? Long.valueOf(times[1].trim()) : 0L);
                    liveList.put(Long.valueOf(kv[0].trim()), timeMap);
                } catch (NumberFormatException ex) {
                    logger.log(Level.WARNING, "Skipping malformed live list line from NS: " + line);
                }
            }
        }
        // The kept map is replaced only after a full read. On an IOException the previous one
        // stays.
        synchronized (this) {
            liveResourceMap = liveList;
        }
        return liveList;
    }

    /** True when the NS lists the resource as live. */
    public boolean getLiveStatusFromNS(long resourceId) throws IOException {
        // Every call asks the NS again and replaces the kept list.
        return getLiveListFromNS().containsKey(resourceId);
    }

    public synchronized void removeResFromLiveList(Long resourceId) {
        if (liveResourceMap != null) {
            liveResourceMap.remove(resourceId);
        }
    }

    /** Forgets the kept list, so the next sync rebuilds it from the database. */
    public synchronized void cleanUpLiveList() {
        liveResourceMap = null;
    }
}
