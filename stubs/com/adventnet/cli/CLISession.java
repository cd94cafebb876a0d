// Stand-in for the command-line library's session (com.adventnet.cli.CLISession); the SSH work is done by JSch.
package com.adventnet.cli;

import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An interactive shell on a remote computer over SSH. {@link #syncSend} types a line and answers
 * what the shell printed until the message's prompt ends the output, or what it printed until the
 * timeout (e.g. a password question).
 */
public class CLISession {

    private static final Logger LOGGER = Logger.getLogger(CLISession.class.getName());
    private static boolean debug;
    private final SshProtocolOptionsImpl options;
    private int debugLevel;
    private String transportProviderClassName;
    private int requestTimeout = 30000;
    private Session session;
    private ChannelShell shell;
    private InputStream in;
    private OutputStream out;
    private boolean counted;

    /**
     * The pooling flag is ignored in this stub, so each session opens its own SSH connection,
     * unlike the library, where it asks for pooled connections that sessions can share.
     */
    public CLISession(SshProtocolOptionsImpl options, boolean pooling) {
        this.options = options;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    /**
     * This stub keeps the class name only for the debug log and always connects through JSch,
     * unlike the library, which loads the named transport provider class to make the connection.
     */
    public void setTransportProviderClassName(String className) {
        transportProviderClassName = className;
    }

    /** Milliseconds to wait for connecting and, by default, for each reply. */
    public void setRequestTimeout(int timeout) {
        requestTimeout = timeout;
    }

    public synchronized void open() throws ConnectException, LoginException {
        if (!CLIResourceManager.getInstance().acquire()) {
            throw new ConnectException("Too many command-line sessions open", null);
        }
        counted = true;
        try {
            session = new JSch().getSession(options.getLoginName(), options.getRemoteHost(), options.getRemotePort());
            session.setPassword(options.getPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(requestTimeout);
            shell = (ChannelShell) session.openChannel("shell");
            shell.setPty(true);
            in = shell.getInputStream();
            out = shell.getOutputStream();
            shell.connect(requestTimeout);
            read(options.getPrompt(), Math.min(requestTimeout, 10000));
        } catch (JSchException | IOException e) {
            close();
            String text = String.valueOf(e.getMessage());
            if (text.startsWith("Auth")) {
                throw new LoginException("Login refused on " + options.getRemoteHost(), e);
            }
            throw new ConnectException("Cannot reach " + options.getRemoteHost(), e);
        }
        if (debug) {
            LOGGER.log(Level.INFO, "Opened {0}@{1} (debug level {2}, transport {3})",
                    new Object[] {options.getLoginName(), options.getRemoteHost(), debugLevel, transportProviderClassName});
        }
    }

    public synchronized CLIMessage syncSend(CLIMessage message) throws IOException {
        if (out == null) {
            throw new IOException("Session is not open");
        }
        out.write((message.getData() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        String prompt = message.getCLIPrompt() != null ? message.getCLIPrompt() : options.getPrompt();
        String reply = read(prompt, message.getRequestTimeout() > 0 ? message.getRequestTimeout() : requestTimeout);
        if (debug) {
            LOGGER.log(Level.INFO, "Sent {0}, got {1}", new Object[] {message.getData(), reply});
        }
        return new CLIMessage(reply);
    }

    /** Ends the shell. */
    public synchronized void closeConnection() {
        if (shell != null) {
            shell.disconnect();
            shell = null;
            in = null;
            out = null;
        }
    }

    /** Ends the shell and the SSH connection. */
    public synchronized void close() {
        closeConnection();
        if (session != null) {
            session.disconnect();
            session = null;
        }
        if (counted) {
            counted = false;
            CLIResourceManager.getInstance().release();
        }
    }

    private String read(String prompt, int timeout) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + timeout;
        byte[] chunk = new byte[4096];
        while (System.currentTimeMillis() < deadline) {
            if (in.available() > 0) {
                buffer.write(chunk, 0, in.read(chunk));
            } else if (prompt != null && buffer.toString(StandardCharsets.UTF_8).trim().endsWith(prompt) || shell.isClosed()) {
                break;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
