// Stand-in for the SSH library's host key check (com.maverick.ssh.HostKeyVerification); the work is done by JSch.
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

/**
 * Decides whether a server's host key is accepted; a refused key ends the connection before any
 * password is sent.
 */
public interface HostKeyVerification {

    boolean verifyHost(String host, SshPublicKey key);
}
