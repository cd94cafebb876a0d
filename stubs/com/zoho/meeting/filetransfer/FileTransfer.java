// Stand-in for the remote-control file transfer gateway (com.zoho.meeting.filetransfer.FileTransfer), a server of its own.
package com.zoho.meeting.filetransfer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the file transfer gateway between viewers and agents: it keeps its ports and
 * whether it runs, and relays nothing.
 */
public class FileTransfer {

    private static final Logger LOGGER = Logger.getLogger(FileTransfer.class.getName());
    private static final FileTransfer INSTANCE = new FileTransfer();
    private int securePort;
    private int nonSecurePort;
    private boolean running;

    public static FileTransfer getInstance() {
        return INSTANCE;
    }

    public void setSecurePort(int port) {
        securePort = port;
    }

    public void setNonSecurePort(int port) {
        nonSecurePort = port;
    }

    public synchronized void start() {
        running = true;
        LOGGER.log(Level.INFO, "File transfer gateway marked started on ports {0} (SSL) and {1}", new Object[] {securePort, nonSecurePort});
    }

    public synchronized void stop() {
        running = false;
        LOGGER.log(Level.INFO, "File transfer gateway stopped");
    }
}
