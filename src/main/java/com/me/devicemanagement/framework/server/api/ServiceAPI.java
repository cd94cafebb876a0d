package com.me.devicemanagement.framework.server.api;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Product part of the server service: its properties, the usage tracking summary and the
 * folders a backup takes.
 */
public interface ServiceAPI
{
    Properties getServiceProperty();

    String getTrackingSummary();

    /**
     * Backup folders of the server installed at serverHome.
     */
    ArrayList<String> getBackupFoldersList(String serverHome);
}
