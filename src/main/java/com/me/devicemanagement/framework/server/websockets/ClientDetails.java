package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;

/**
 * What the gateway knows of a newly connected client: its id, type and session (from the
 * connection's request parameters), all its request parameters, and its socket.
 */
public class ClientDetails {

    final Long clientId;
    final String clientType;
    final String sessionId;
    final Map<String, String> requestParameters;
    final AsyncSocket socket;

    /**
     * The parameter map is kept as passed, not copied, so later changes to it show here.
     */
    ClientDetails(Long clientId, String clientType, String sessionId, Map<String, String> requestParameters, AsyncSocket socket) {
        this.clientId = clientId;
        this.clientType = clientType;
        this.sessionId = sessionId;
        this.requestParameters = requestParameters;
        this.socket = socket;
    }
}
