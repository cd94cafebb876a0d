/*
 * Runs manual, log-only checks of PushyClient against live settings read from the MDM application
 * properties under the keys declared here. Each test builds a fresh client by setting the HTTP
 * proxy and then the certificate, calls build, and may then connect, send and disconnect. Results
 * are written only to the shared MDMLogger, and every Throwable is caught, so no test reports
 * failure to its caller. The wake-up payload builder is public and can be used on its own.
 */
package com.me.mdm.server.ios.apns;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.relayrides.pushy.apns.util.ApnsPayloadBuilder;
import com.relayrides.pushy.apns.util.SimpleApnsPushNotification;
import com.relayrides.pushy.apns.util.TokenUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushyClientTests {

    /**
     * Property keys, not values: each is passed to getTestProperty to look up the real setting.
     */
    public  static final String PUSHY_TEST_CERT_PATH      = "PushyTestCertPath";
    public  static final String PUSHY_TEST_CERT_PASS      = "PushyTestCertPass";
    public  static final String PUSHY_TEST_TOPIC          = "PushyTestTopic";
    public  static final String PUSHY_TEST_DEVICE_TOKEN   = "PushyTestDeviceToken";
    public  static final String PUSHY_TEST_PROXY_HOST     = "PushyTestProxyHost";
    public  static final String PUSHY_TEST_PROXY_PORT     = "PushyTestProxyPort";
    public  static final String PUSHY_TEST_MAGIC          = "PushyTestMagic";

    public  static Logger logger                          = Logger.getLogger("MDMLogger");

    /**
     * Covers only configuration and build, with no network connect, so a failure here points at
     * proxy or certificate setup.
     */
    public static void testBuildClient() {
        logTestStart("testBuildClient");

        try {
            PushyClient pushyClient = new PushyClient();
            pushyClient.setHTTPProxy(getTestProperty(PUSHY_TEST_PROXY_HOST), getTestProperty(PUSHY_TEST_PROXY_PORT));
            pushyClient.setCertificate(getTestProperty(PUSHY_TEST_CERT_PATH), getTestProperty(PUSHY_TEST_CERT_PASS));
            pushyClient.build();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "PushyClientTests: Exception..: ", t);
        }

        logTestEnds("testBuildClient");
    }

    public static void testBuildAndConnectClient() {
        logTestStart("testBuildAndConnectClient");

        try {
            PushyClient pushyClient = new PushyClient();
            pushyClient.setHTTPProxy(getTestProperty(PUSHY_TEST_PROXY_HOST), getTestProperty(PUSHY_TEST_PROXY_PORT));
            pushyClient.setCertificate(getTestProperty(PUSHY_TEST_CERT_PATH), getTestProperty(PUSHY_TEST_CERT_PASS));
            pushyClient.build();
            pushyClient.connect();
            // The connection state is only logged, not asserted, so a false value does not stop
            // the disconnect that follows.
            logger.log(Level.INFO, "Successfully connected?? : " + pushyClient.isConnected());
            pushyClient.disconnect();
            logger.log(Level.INFO, "Successfully disconnected!");
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "PushyClientTests: Exception..: ", t);
        }

        logTestEnds("testBuildAndConnectClient");
    }

    public static void testSendWakeup() {
        logTestStart("testSendWakeup");
        
        try {
            PushyClient pushyClient = new PushyClient();
            pushyClient.setHTTPProxy(getTestProperty(PUSHY_TEST_PROXY_HOST), getTestProperty(PUSHY_TEST_PROXY_PORT));
            pushyClient.setCertificate(getTestProperty(PUSHY_TEST_CERT_PATH), getTestProperty(PUSHY_TEST_CERT_PASS));
            pushyClient.build();
            pushyClient.connect();
            logger.log(Level.INFO, "Successfully connected?? : " + pushyClient.isConnected());
            // The push magic, device token and topic all come from properties and are packed into
            // one notification by buildWakeUpPushNotificationPayload.
            pushyClient.sendNotificationWithOneRetry(buildWakeUpPushNotificationPayload(getTestProperty(PUSHY_TEST_MAGIC), getTestProperty(PUSHY_TEST_DEVICE_TOKEN), getTestProperty(PUSHY_TEST_TOPIC)));
            pushyClient.disconnect();
            logger.log(Level.INFO, "Successfully disconnected!");
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "PushyClientTests: Exception..: ", t);
        }

        logTestEnds("testSendWakeup");
    }


    /**
     * The payload holds only a custom "mdm" property set to the push magic.
     */
    public static SimpleApnsPushNotification buildWakeUpPushNotificationPayload(String pushMagic, String deviceToken, String topic) {
        ApnsPayloadBuilder payloadBuilder = new ApnsPayloadBuilder();
        payloadBuilder.addCustomProperty("mdm", pushMagic);

        String payload = payloadBuilder.buildWithDefaultMaximumLength();
        // The token is passed through TokenUtil.sanitizeTokenString before it goes into the
        // notification.
        String token = TokenUtil.sanitizeTokenString(deviceToken);

        // The expiry is now plus 7L*24*60*60*1000 = 604,800,000 ms, which is seven days.
        SimpleApnsPushNotification pushNotification = new SimpleApnsPushNotification(token, topic, payload, new Date(System.currentTimeMillis() + 7L*24L*60L*60L*1000L));
        return pushNotification;
    }

    /**
     * Reads the key from the MDM application properties on every call, so each test uses the
     * current settings and nothing is cached here.
     */
    private static String getTestProperty(String propKey) throws Exception {
        return MDMUtil.getInstance().getMDMApplicationProperties().getProperty(propKey);
    }

    /**
     * The BEGINS banner is logged for each test, so one run of all tests shows the banner three
     * times.
     */
    private static void logTestStart(String testName) {
        logger.log(Level.INFO, "**************Running Pushy Client Tests BEGINS**************");
        logger.log(Level.INFO, "Test begins: "+ testName);
    }

    private static void logTestEnds(String testName) {
        logger.log(Level.INFO, "Test ends: "+ testName);
        logger.log(Level.INFO, "**************Running Pushy Client Tests ENDS**************");
    }

}
