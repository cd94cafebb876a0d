/*
 * Declares log-upload counters and removals from tracked lists by resource ID or computer name,
 * resolved through DCApiFactoryProvider.getSupportFileCreationAPI.
 */
package com.me.dc.server.factory;

public interface SupportFileCreationAPI {

    void incrementDSLogUploadCount();

    void removeDSFromList(Long resourceId);

    void incrementAgentLogUploadCount();

    void removeComputerFromList(String computerName);
}
