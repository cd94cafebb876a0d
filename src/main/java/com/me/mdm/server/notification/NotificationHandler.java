/*
 * Fetches the notification tokens of the given resources in one IN query and sends each a wake-up,
 * choosing the channel from the notificationType argument rather than per device. Apple wake-ups
 * share one PushyClient. It is built and connected on the first type-1 row, rebuilt if it stops
 * being connected, and disconnected after the loop. Android wake-ups are single HTTP posts made by
 * sendToPushService. Exceptions are logged rather than thrown to the caller.
 */
package com.me.mdm.server.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.ios.apns.APNsCertificateHandler;
import com.me.mdm.server.ios.apns.PushyClient;
import com.relayrides.pushy.apns.util.ApnsPayloadBuilder;
import com.relayrides.pushy.apns.util.SimpleApnsPushNotification;
import com.relayrides.pushy.apns.util.TokenUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Wakes devices so that they fetch their pending commands: Apple devices (type 1) through the
 * APNs gateway, Android devices (type 2) through the push service whose address the SyM
 * parameter FCM_SERVER_URL names. Each device's token is in MdDeviceNotificationToken.
 */
public class NotificationHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static NotificationHandler instance;

    public static synchronized NotificationHandler getInstance() {
        if (instance == null) {
            instance = new NotificationHandler();
        }
        return instance;
    }

    public void SendNotification(List resourceIDs, int notificationType) {
        // A null or empty list returns before any query, so no client is built.
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            return;
        }
        try {
            Iterator rows = MDMUtil.getPersistence().get("MdDeviceNotificationToken",
                    new Criteria(Column.getColumn("MdDeviceNotificationToken", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN))
                    .getRows("MdDeviceNotificationToken");
            PushyClient apns = null;
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Each row has its own catch, so a bad token or failed send for one device is
                // logged and the loop goes on to the next device.
                try {
                    String token = (String) row.get("TOKEN");
                    // A type other than 1 or 2 reads the rows but sends nothing.
                    if (notificationType == 1) {
                        if (apns == null || !apns.isConnected()) {
                            apns = new PushyClient();
                            apns.setCertificate(APNsCertificateHandler.getInstance().getCertificateFilePath(), APNsCertificateHandler.getInstance().getCertificatePassword());
                            apns.build();
                            apns.connect();
                        }
                        ApnsPayloadBuilder payload = new ApnsPayloadBuilder();
                        // The payload carries the device's PUSH_MAGIC under the custom key mdm.
                        // The hex token string is turned into bytes for the notification.
                        payload.addCustomProperty("mdm", row.get("PUSH_MAGIC"));
                        apns.sendNotificationWithOneRetry(new SimpleApnsPushNotification(TokenUtil.tokenStringToByteArray(token), payload.buildWithDefaultMaximumLength()));
                    } else if (notificationType == 2) {
                        sendToPushService(token);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Cannot notify device " + row.get("RESOURCE_ID"), ex);
                }
            }
            // apns stays null when no type-1 row was seen, so nothing is shut down in that case.
            if (apns != null) {
                apns.disconnect();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot notify devices " + resourceIDs, ex);
        }
    }

    private void sendToPushService(String token) throws Exception {
        String url = MDMUtil.getSyMParameter("FCM_SERVER_URL");
        if (url == null || url.trim().isEmpty()) {
            LOGGER.log(Level.WARNING, "No push service address set; the device picks up its commands on its next poll");
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The Authorization header is added only when FCM_SERVER_KEY is set, in the form
        // key=<value>.
        String key = MDMUtil.getSyMParameter("FCM_SERVER_KEY");
        if (key != null) {
            connection.setRequestProperty("Authorization", "key=" + key);
        }
        // The body is {"to": token, "data": {"type": "SyncCommands"}}, written as UTF-8.
        JSONObject message = new JSONObject().put("to", token).put("data", new JSONObject().put("type", "SyncCommands"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(message.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Only 2xx counts as success: 204 gives 2 and passes, while 401 gives 4 and is logged. A
        // failing status is only logged, not thrown.
        if (status / 100 != 2) {
            LOGGER.log(Level.WARNING, "Push service answered {0}", status);
        }
        connection.disconnect();
    }
}
