// Stand-in for the SSH library's connector (com.maverick.ssh.SshConnector); the work is done by JSch.
package com.maverick.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.maverick.ssh2.Ssh2Client;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Makes SSH-2 connections over an open socket with its context's settings.
 */
public class SshConnector {

    private final Ssh2Context context = new Ssh2Context();

    public static SshConnector getInstance() {
        return new SshConnector();
    }

    /** The settings of the given protocol version; only SSH-2 (2) is spoken. */
    public Ssh2Context getContext(int version) {
        if (version != 2) {
            throw new IllegalArgumentException("Only SSH-2 is supported");
        }
        return context;
    }

    public SshClient connect(final SocketTransport transport, String username) throws Exception {
        Session session = new JSch().getSession(username, transport.getHost(), transport.getPort());
        session.setSocketFactory(new SocketFactory() {
            @Override
            public Socket createSocket(String host, int port) {
                return transport;
            }

            @Override
            public InputStream getInputStream(Socket socket) throws IOException {
                return socket.getInputStream();
            }

            @Override
            public OutputStream getOutputStream(Socket socket) throws IOException {
                return socket.getOutputStream();
            }
        });
        context.configure(session);
        return new Ssh2Client(session);
    }
}
