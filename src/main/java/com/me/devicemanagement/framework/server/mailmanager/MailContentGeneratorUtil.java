package com.me.devicemanagement.framework.server.mailmanager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the HTML that reports and alerts generated for a mail body.
 */
public class MailContentGeneratorUtil {

    private final Logger logger;

    public MailContentGeneratorUtil(Logger logger) {
        this.logger = logger;
    }

    /** The content of the HTML file, or null when it cannot be read. */
    public String getMailContentFromHTML(String htmlFileName) {
        try {
            // The whole file is read at once and decoded as UTF-8. Any exception, including a
            // missing file, gives null.
            return new String(Files.readAllBytes(new File(htmlFileName).toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the mail content from " + htmlFileName, ex);
            return null;
        }
    }
}
