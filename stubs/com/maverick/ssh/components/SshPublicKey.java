// Stand-in for the SSH library's public key type (com.maverick.ssh.components.SshPublicKey); the work is done by JSch.
package com.maverick.ssh.components;

/**
 * A server's host key, as offered to a host key verification.
 */
public interface SshPublicKey {
}
