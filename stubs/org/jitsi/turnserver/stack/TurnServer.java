// Stand-in for the TURN relay server (org.jitsi.turnserver.stack.TurnServer), a server of its own.
package org.jitsi.turnserver.stack;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the TURN server of remote calls: it holds its UDP port while started and keeps
 * the registered relay credentials; it relays nothing.
 */
public class TurnServer {

    private final InetSocketAddress address;
    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    private String serverPublicName;
    private DatagramSocket socket;

    public TurnServer(InetSocketAddress address) {
        this.address = address;
    }

    public void setServerPublicName(String name) {
        serverPublicName = name;
    }

    public synchronized void start() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket(address);
        }
    }

    public synchronized boolean isStarted() {
        return socket != null && !socket.isClosed();
    }

    public void registerCredentials(String username, String password) {
        credentials.put(username, password);
    }

    public void unregisterCredentials(String username) {
        credentials.remove(username);
    }
}
