/*
 * Static helpers shared by the RDS gateway's agent and viewer connection managers. A meeting key
 * travels encoded, with five random characters mixed in. getEncodedMeetingKey builds that form,
 * and getOriginalMeetingKey strips it back through splitMeetingKey, so the two must agree on the
 * positions used. The remaining methods build the fixed init reply that both managers send, cache
 * the local host name in a static field, and look up a meeting's resource id in the
 * RCOnGoingMeetings table.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSGatewayUtil {

    /**
     * Cached canonical host name. It stays null until a lookup in getHostName succeeds, so a
     * failed lookup is tried again on the next call.
     */
    private static String gatewayName = null;
    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    /**
     * Returns only the first element of splitMeetingKey, the key with the five random characters
     * removed; the random part is dropped.
     */
    public static String getOriginalMeetingKey(String encodedMeetingKey) {
        List key = splitMeetingKey(encodedMeetingKey);
        String sysID = key.get(0).toString();
        return sysID;
    }
    
    // The encoded key carries five random characters interleaved at fixed positions
    private static List splitMeetingKey(String encodedMeetingKey) {
        StringBuffer keyBuf = new StringBuffer();
        keyBuf.append(encodedMeetingKey);
        int size = keyBuf.length();

        // Characters are read in the order 4, 0, size-3, 2, size-1, which puts the random id back
        // together exactly as getEncodedMeetingKey spread it: r0 at 4, r1 at 0, r2 at size-3, r3
        // at 2, r4 at size-1.
        StringBuilder randomID = new StringBuilder();
        randomID.append(keyBuf.charAt(4));
        randomID.append(keyBuf.charAt(0));
        randomID.append(keyBuf.charAt(size - 3));
        randomID.append(keyBuf.charAt(2));
        randomID.append(keyBuf.charAt(size - 1));
        // Deletions run from the highest index down, so each later index still points at its
        // original character; this needs size-3 to be above 4, that is, an encoded key of at least
        // 8 characters.
        keyBuf = keyBuf.deleteCharAt(size - 1);
        keyBuf = keyBuf.deleteCharAt(size - 3);
        keyBuf = keyBuf.deleteCharAt(4);
        keyBuf = keyBuf.deleteCharAt(2);
        keyBuf = keyBuf.deleteCharAt(0);
        String originalMeetingKey = keyBuf.toString();

        // Element 0 is the plain key and element 1 is the random id.
        List key = new ArrayList(2);
        key.add(originalMeetingKey);
        key.add(randomID.toString());
        return key;
    }
    
    /**
     * Example: original "ABCDEFGH" with random "vwxyz" gives "wAyBvCDEFGxHz" (13 characters), and
     * splitMeetingKey on that string returns "ABCDEFGH" and "vwxyz". randomID needs at least five
     * characters.
     */
    public static String getEncodedMeetingKey(String originalMeetingKey, String randomID) {
        int size = originalMeetingKey.length();
        StringBuilder encodedMeetingKey = new StringBuilder(size + randomID.length());
        encodedMeetingKey.append(originalMeetingKey);
        // Each insert index refers to the string as changed so far; placing r4 at the end and r2
        // before the last original character first leaves positions 0 to 2 untouched for the
        // inserts at the front.
        encodedMeetingKey.insert(size, randomID.charAt(4));
        encodedMeetingKey.insert(size - 1, randomID.charAt(2));
        encodedMeetingKey.insert(2, randomID.charAt(0));
        encodedMeetingKey.insert(1, randomID.charAt(3));
        encodedMeetingKey.insert(0, randomID.charAt(1));

        return encodedMeetingKey.toString();
    }
    
    /**
     * Resolves the canonical name once and reuses it afterwards; returns null for as long as
     * resolution keeps failing.
     */
    static String getHostName() {
        if(gatewayName == null) {
            try {
                InetAddress addr = InetAddress.getLocalHost();
                gatewayName = addr.getCanonicalHostName();
            } catch (UnknownHostException e) {
                rdsGatewayLogger.log(Level.SEVERE, "UnknownHostException while fetching host name", e);
            }
        }
        return gatewayName;
    }

    static String initSuccessResponse(Boolean isAgent, long clientId) {

        StringBuilder message = new StringBuilder("SUCCEEDED ");
        // The count is the number of lines after this header: nine for an agent, and ten for a
        // viewer, which also gets the AGENT_STATUS line. A null isAgent throws when it is unboxed
        // here.
        String numberOfLines = isAgent ? "9\n" : "10\n";
        message.append(numberOfLines);

        message.append("SAMECONN IP PORT IP PORT\n");

        message.append("ROLE ");
        String role = isAgent ? "AGENT\n" : "VIEWER\n";
        message.append(role);
        if(!isAgent) {
            message.append("AGENT_STATUS NOT_STARTED\n");
        }
        
        message.append("LICENSE_TYPE 1 PAID B_org:Sample Org license_src:meeting, user_src:null\n");
        message.append("CHAT_SERVER dummy.example\n");
        message.append("WMS_SERVER dummy.example\n");
        message.append("TOPIC null\n");
        message.append("LIVE_SUPPORT true\n");
        message.append("SET_REQ_CTRL auto\n");

        // CLIENT_ID is the last line and has no trailing newline.
        message.append("CLIENT_ID ");
        message.append(clientId);

        return message.toString();
    }

    /**
     * Returns RESOURCE_ID, as a string, from the RCOnGoingMeetings row whose MEETING_KEY matches.
     * Returns null when no row matches or the lookup throws; errors are logged and not passed on.
     */
    static String getResourceId(String meetingKey) {
        String resourceId = null;
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RCOnGoingMeetings"));
            selectQuery.addSelectColumn(new Column(null, "*"));

            Criteria criteria = new Criteria(new Column("RCOnGoingMeetings", "MEETING_KEY"), meetingKey, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);

            DataObject compDetailsDO = persistence.get(selectQuery);
            if (compDetailsDO.containsTable("RCOnGoingMeetings") && (!compDetailsDO.isEmpty())) {
                // Applies the same criteria again to pick the matching row out of the fetched
                // DataObject.
                Row row = compDetailsDO.getRow("RCOnGoingMeetings", criteria);
                if (row != null) {
                    resourceId = String.valueOf(row.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, "Exception while fetching resource Id for meeting key", ex);
        }
        return resourceId;
    }

}
