// Stand-in for the SSH library's SSH-2 settings (com.maverick.ssh2.Ssh2Context); the work is done by JSch.
package com.maverick.ssh2;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.components.SshPublicKey;

/**
 * Settings of SSH-2 connections: who verifies host keys (without one, every key is refused) and the
 * preferred host key algorithm.
 */
public class Ssh2Context {

    private HostKeyVerification hostKeyVerification;
    private String preferredPublicKey;

    public void setHostKeyVerification(HostKeyVerification verification) {
        this.hostKeyVerification = verification;
    }

    public void setPreferredPublicKey(String algorithm) {
        this.preferredPublicKey = algorithm;
    }

    /** Applies these settings to a JSch session before it connects. */
    public void configure(Session session) {
        session.setConfig("StrictHostKeyChecking", "yes");
        if (preferredPublicKey != null) {
            session.setConfig("server_host_key", preferredPublicKey + "," + JSch.getConfig("server_host_key").replace(preferredPublicKey, "").replaceAll(",,+", ",").replaceAll("^,|,$", ""));
        }
        final HostKeyVerification verification = hostKeyVerification;
        session.setHostKeyRepository(new HostKeyRepository() {
            @Override
            public int check(String host, byte[] key) {
                return verification != null && verification.verifyHost(host, new SshPublicKey() { }) ? OK : NOT_INCLUDED;
            }

            @Override
            public void add(HostKey hostkey, UserInfo ui) {
            }

            @Override
            public void remove(String host, String type) {
            }

            @Override
            public void remove(String host, String type, byte[] key) {
            }

            @Override
            public String getKnownHostsRepositoryID() {
                return "host key verification";
            }

            @Override
            public HostKey[] getHostKey() {
                return new HostKey[0];
            }

            @Override
            public HostKey[] getHostKey(String host, String type) {
                return new HostKey[0];
            }
        });
    }
}
