package com.me.devicemanagement.onpremise.server.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the 7-Zip program shipped in the server's bin folder (7z, else the one on the path).
 */
public class ZipUtil
{
    private static final Logger LOGGER = Logger.getLogger(ZipUtil.class.getName());

    /**
     * Runs 7-Zip with the given arguments; the first element is replaced by the program. True
     * when it ends with exit code 0.
     */
    public boolean SevenZipCommand(String[] arguments, String purpose)
    {
        File bundled = new File(System.getProperty("server.home"), "bin" + File.separator + "7z");
        // Cloned so the caller's array stays as it was. It must have at least one element.
        String[] command = arguments.clone();
        // The bundled program is used when it is executable; otherwise "7z" is looked up on the
        // path.
        command[0] = bundled.canExecute() ? bundled.getPath() : "7z";
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                // The output, with errors merged in, is read fully before waiting, so the program
                // cannot stall on a full pipe.
                LOGGER.log(Level.FINE, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            int exit = process.waitFor();
            LOGGER.log(Level.INFO, "7-Zip {0} ended with {1}", new Object[] {purpose, exit});
            // Any non-zero code gives false, including 7-Zip's warning code 1.
            return exit == 0;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "7-Zip failed while " + purpose, e);
            return false;
        }
    }
}
