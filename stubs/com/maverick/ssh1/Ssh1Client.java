// Stand-in for the SSH library's SSH-1 connection (com.maverick.ssh1.Ssh1Client); SSH-1 is never negotiated here.
package com.maverick.ssh1;

import com.maverick.ssh.SshClient;

/**
 * A connection speaking the obsolete SSH-1 protocol. The connector here speaks SSH-2 only, so no
 * connection is ever of this kind.
 */
public interface Ssh1Client extends SshClient {
}
