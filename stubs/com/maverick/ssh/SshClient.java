// Stand-in for the SSH library's client connection (com.maverick.ssh.SshClient); the work is done by JSch.
package com.maverick.ssh;

/**
 * A connection to an SSH server.
 */
public interface SshClient {

    boolean isConnected();

    boolean isAuthenticated();

    void disconnect();
}
