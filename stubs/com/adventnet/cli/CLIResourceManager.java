// Stand-in for the command-line library's connection limit (com.adventnet.cli.CLIResourceManager).
package com.adventnet.cli;

/**
 * Caps how many command-line sessions may be open at once in this server.
 */
public class CLIResourceManager {

    private static final CLIResourceManager INSTANCE = new CLIResourceManager();
    private int maxConnections = Integer.MAX_VALUE;
    private int openConnections;

    public static CLIResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSystemWideMaxConnections(int max) {
        maxConnections = max;
    }

    synchronized boolean acquire() {
        if (openConnections >= maxConnections) {
            return false;
        }
        openConnections++;
        return true;
    }

    synchronized void release() {
        openConnections = Math.max(0, openConnections - 1);
    }
}
