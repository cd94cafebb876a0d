package com.me.devicemanagement.framework.server.alerts;

/**
 * Where an e-mail alert keeps the files (XML data, PDF) it builds for a mail.
 */
public class DCEMailAlertMetaData {

    /**
     * server.home is read when each instance is created and defaults to the current directory.
     */
    public String folderName = System.getProperty("server.home", ".") + java.io.File.separator + "alerts";
}
