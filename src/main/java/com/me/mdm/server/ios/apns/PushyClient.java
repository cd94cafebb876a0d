/*
 * Wraps one manager from the push library for sending device wake-ups to the APNs gateway. Callers
 * set the certificate first. They then call build, which creates the manager from the gateway
 * settings and an SSL context, and then connect, which starts it. disconnect shuts it down.
 * sendNotificationWithOneRetry runs the build-and-connect sequence itself when the manager is not
 * running or its queue refuses a notification.
 */
package com.me.mdm.server.ios.apns;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.relayrides.pushy.apns.ApnsEnvironment;
import com.relayrides.pushy.apns.PushManager;
import com.relayrides.pushy.apns.PushManagerConfiguration;
import com.relayrides.pushy.apns.util.SSLContextUtil;
import com.relayrides.pushy.apns.util.SimpleApnsPushNotification;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Sends wake-up notifications to Apple devices through the push library. The gateway is the one
 * the settings name (SyM parameters APNS_GATEWAY_HOST / APNS_GATEWAY_PORT, the feedback service
 * on APNS_FEEDBACK_PORT); without them no client is built.
 */
public class PushyClient {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private String certificatePath;
    private String certificatePassword;
    private String proxyHost;
    private String proxyPort;
    /**
     * Stays null until build runs. connect and the queue calls need it built first, while
     * isConnected and disconnect treat null as not running.
     */
    private PushManager<SimpleApnsPushNotification> pushManager;

    public void setHTTPProxy(String host, String port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /** The PKCS#12 file of the APNs certificate and its password. */
    public void setCertificate(String path, String password) {
        this.certificatePath = path;
        this.certificatePassword = password;
    }

    static ApnsEnvironment environment() {
        String host = MDMUtil.getSyMParameter("APNS_GATEWAY_HOST");
        if (host == null || host.trim().isEmpty()) {
            throw new IllegalStateException("No APNs gateway address is set (APNS_GATEWAY_HOST)");
        }
        int port = Integer.parseInt(MDMUtil.getSyMParameter("APNS_GATEWAY_PORT"));
        String feedbackPort = MDMUtil.getSyMParameter("APNS_FEEDBACK_PORT");
        // The feedback service uses the gateway host, and its port falls back to the gateway port
        // plus one, so port 2195 with APNS_FEEDBACK_PORT unset gives 2196. A missing or
        // non-numeric APNS_GATEWAY_PORT makes parseInt throw NumberFormatException.
        return new ApnsEnvironment(host, port, host, feedbackPort == null ? port + 1 : Integer.parseInt(feedbackPort));
    }

    public void build() throws Exception {
        if (proxyHost != null && !proxyHost.isEmpty()) {
            LOGGER.log(Level.INFO, "Push gateway reached directly; proxy {0}:{1} is not used by the push library", new Object[]{proxyHost, proxyPort});
        }
        // The SSL context is made from the PKCS#12 file and password stored by setCertificate, so
        // that must be called before build.
        SSLContext sslContext = SSLContextUtil.createDefaultSSLContext(certificatePath, certificatePassword);
        pushManager = new PushManager<>(environment(), sslContext, null, null, new LinkedBlockingQueue<SimpleApnsPushNotification>(),
                new PushManagerConfiguration(), "MDMPushManager");
    }

    public void connect() {
        pushManager.start();
    }

    public boolean isConnected() {
        return pushManager != null && pushManager.isStarted() && !pushManager.isShutDown();
    }

    public void disconnect() throws InterruptedException {
        if (pushManager != null && pushManager.isStarted() && !pushManager.isShutDown()) {
            // Waits up to 10000 ms for the manager to finish shutting down.
            pushManager.shutdown(TimeUnit.SECONDS.toMillis(10));
        }
    }

    /** Queues the notification; when the queue does not take it, reconnects once and tries again. */
    public boolean sendNotificationWithOneRetry(SimpleApnsPushNotification notification) throws Exception {
        if (!isConnected()) {
            // A manager that has been shut down is replaced by a newly built one before connect
            // starts it.
            if (pushManager != null && pushManager.isShutDown()) {
                build();
            }
            connect();
        }
        // Waits at most 5 seconds for room in the queue. On refusal the manager is torn down,
        // rebuilt and restarted, and the second offer's result is returned as it is.
        if (pushManager.getQueue().offer(notification, 5, TimeUnit.SECONDS)) {
            return true;
        }
        disconnect();
        build();
        connect();
        return pushManager.getQueue().offer(notification, 5, TimeUnit.SECONDS);
    }
}
