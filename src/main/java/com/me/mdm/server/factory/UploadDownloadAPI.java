/*
 * File and URL services for upload and download. They return upload data as JSON and write content
 * to a path or delete a directory on the app server. They also check for space, build a file URL
 * from a raw HashMap, and replace a device API key placeholder in content.
 */
package com.me.mdm.server.factory;

import com.me.mdm.core.auth.APIKey;

import java.util.HashMap;

import org.json.JSONObject;

public interface UploadDownloadAPI
{
    public JSONObject getUploadData() throws Exception;
    /**
     * final on interface parameters is not part of the method signature, so implementations need
     * not repeat it.
     */
    public void writeFileInAppServer(final String targetPath, final String content) throws Exception;
    public void deleteDirectoryInAppServer(String targetDirectoryPath) throws Exception;
    public boolean isSpaceExists(String filePath) throws Exception;
    public String constructFileURLwithDownloadServer(HashMap map) throws Exception;
    /**
     * useDownloadServer selects between two ways of filling in the APIKey; the method returns the
     * rewritten content as a new String.
     */
    public String replaceDeviceAPIKeyPlaceHolderForUDWindows(String content, APIKey key, boolean useDownloadServer) throws Exception;
}
