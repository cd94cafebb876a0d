// Stand-in for the SSH library's SSH-2 connection (com.maverick.ssh2.Ssh2Client); the work is done by JSch.
package com.maverick.ssh2;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.SshClient;

/**
 * An SSH-2 connection over a JSch session. Key exchange and password authentication run together
 * in {@link #authenticate}; a failed attempt closes the connection.
 */
public class Ssh2Client implements SshClient {

    public static final int COMPLETE = 1;
    public static final int FAILED = 2;
    private final Session session;

    public Ssh2Client(Session session) {
        this.session = session;
    }

    public int authenticate(PasswordAuthentication authentication) {
        if (session.isConnected()) {
            return COMPLETE;
        }
        session.setPassword(authentication.getPassword());
        try {
            session.connect();
            return COMPLETE;
        } catch (JSchException e) {
            session.disconnect();
            return FAILED;
        }
    }

    @Override
    public boolean isConnected() {
        return session.isConnected();
    }

    @Override
    public boolean isAuthenticated() {
        return session.isConnected();
    }

    @Override
    public void disconnect() {
        session.disconnect();
    }

    /** The JSch session, for channels (e.g. SCP). */
    public Session getSession() {
        return session;
    }
}
