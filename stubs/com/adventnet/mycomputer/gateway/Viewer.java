// Stand-in for a viewer of the remote-control gateway (com.adventnet.mycomputer.gateway.Viewer).
package com.adventnet.mycomputer.gateway;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A technician's viewer joined to a gateway session: its id, user and address, and the messages
 * waiting for it.
 */
public class Viewer {

    private final Long clientId;
    private final String email;
    private final String ipAddress;
    final List<String> pendingMessages = new CopyOnWriteArrayList<>();

    public Viewer(Long clientId, String email, String ipAddress) {
        this.clientId = clientId;
        this.email = email;
        this.ipAddress = ipAddress;
    }

    public Long getClientId() {
        return clientId;
    }

    public String getEmail() {
        return email;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
