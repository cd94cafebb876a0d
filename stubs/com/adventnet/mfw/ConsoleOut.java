// Stand-in for the platform's console writer (com.adventnet.mfw.ConsoleOut).
package com.adventnet.mfw;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes a message to the console the server was started from (the process's own standard output,
 * also when System.out was sent to a log file).
 */
public final class ConsoleOut {

    private static final PrintStream CONSOLE = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    private ConsoleOut() {
    }

    public static void println(String message) {
        CONSOLE.println(message);
    }
}
