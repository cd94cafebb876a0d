package com.me.devicemanagement.onpremise.start;

/**
 * Writes messages of the server's command-line tools to the console.
 */
public class DCConsoleOut
{
    /**
     * Passes the message unchanged to the framework's console writer.
     */
    public static void println(String message)
    {
        com.adventnet.mfw.ConsoleOut.println(message);
    }
}
