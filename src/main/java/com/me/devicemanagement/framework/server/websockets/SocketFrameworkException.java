package com.me.devicemanagement.framework.server.websockets;

/**
 * A failure of the gateway's socket framework: a closed or broken connection, or a session or
 * client that is not known.
 */
public class SocketFrameworkException extends RuntimeException {

    /**
     * Unchecked: the throws clauses that name it do not force callers to catch it.
     */
    public SocketFrameworkException(String message) {
        super(message);
    }

    public SocketFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
