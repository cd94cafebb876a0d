// Stand-in for the SSH library's SCP client (com.sshtools.scp.ScpClient); the work is done by JSch.
package com.sshtools.scp;

import com.jcraft.jsch.ChannelExec;
import com.maverick.ssh2.Ssh2Client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Copies files to the remote computer of an authenticated SSH-2 connection with the SCP protocol.
 */
public class ScpClient {

    private final Ssh2Client client;

    public ScpClient(Ssh2Client client) {
        this.client = client;
    }

    /** Copies one local file to the remote path (a file, or a folder to put it in). */
    public void put(String localFile, String remotePath, boolean recursive) throws Exception {
        File file = new File(localFile);
        // In this stub, recursive is ignored and a folder throws. The library's SCP client copies
        // a folder recursively instead.
        if (!file.isFile()) {
            throw new IOException("Not a file: " + localFile);
        }
        ChannelExec channel = (ChannelExec) client.getSession().openChannel("exec");
        channel.setCommand("scp -t '" + remotePath.replace("'", "'\\''") + "'");
        try {
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();
            checkAck(in);
            out.write(("C0644 " + file.length() + " " + file.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            checkAck(in);
            Files.copy(file.toPath(), out);
            out.write(0);
            out.flush();
            checkAck(in);
        } finally {
            channel.disconnect();
        }
    }

    private static void checkAck(InputStream in) throws IOException {
        int status = in.read();
        if (status == 0) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            message.append((char) c);
        }
        throw new IOException("scp failed (" + status + "): " + message);
    }
}
