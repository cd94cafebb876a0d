package com.me.devicemanagement.onpremise.start.util;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether the main server is running, by whether its web server answers on its port on
 * this machine.
 */
public class CheckServerStatus
{
    private static CheckServerStatus instance;

    public static synchronized CheckServerStatus getInstance()
    {
        if (instance == null) {
            instance = new CheckServerStatus();
        }
        return instance;
    }

    public boolean isServerRunning()
    {
        try (Socket socket = new Socket()) {
            // Only a TCP connect within 3 s is tried, and any listener on the port counts as the
            // server. A refusal, a timeout or an unparsable port setting all give false.
            socket.connect(new InetSocketAddress("localhost", InstallUtil.getWebServerPort()), 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
