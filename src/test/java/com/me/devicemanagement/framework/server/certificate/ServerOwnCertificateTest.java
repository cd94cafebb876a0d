package com.me.devicemanagement.framework.server.certificate;

import static org.junit.Assert.assertEquals;

import com.me.devicemanagement.onpremise.server.certificate.ServerSANCertificateGeneratorTask;

import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * The server's own certificate, which its start makes from the server's root CA, is not a third
 * party's: the security settings page does not count it as one.
 */
public class ServerOwnCertificateTest {

    @Test
    public void serverOwnCertificateIsNotThirdParty() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // Runs the task that makes the server's own certificate, so both checks see it installed.
        new ServerSANCertificateGeneratorTask().executeTask(new Properties());
        assertEquals(false, SSLCertificateUtil.getInstance().isThirdPartySSLInstalled());
        // The security settings page must agree with SSLCertificateUtil and show THIRD_PARTY_CRT
        // as "false".
        assertEquals("false", ConsoleClient.shown(admin.get("/DCOnPremiseSecuritySettings.do?actionToCall=showSecuritySettings").body(), "THIRD_PARTY_CRT"));
    }
}
