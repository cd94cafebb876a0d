// Stand-in for the SSH library's socket transport (com.sshtools.net.SocketTransport).
package com.sshtools.net;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to an SSH server, opened on construction.
 */
public class SocketTransport extends Socket {

    private final String host;

    public SocketTransport(String host, int port) throws IOException {
        super(host, port);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
