// Stand-in for the platform's console writer (com.adventnet.mfw.ConsoleOut).
package com.adventnet.mfw;

/**
 * Writes a message to the console the server was started from.
 */
public final class ConsoleOut {

    private ConsoleOut() {
    }

    public static void println(String message) {
        System.out.println(message);
    }
}
