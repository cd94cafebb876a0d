package com.me.devicemanagement.onpremise.server.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the data of queue items kept in files: the file's text, as it stands.
 */
public class DefaultQueueHelper
{
    public String readFile(String filePath) throws Exception
    {
        // Reads the whole file into memory. Bytes that are not valid UTF-8 are replaced, not
        // rejected.
        return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
    }

    /** The item's data as text; plain items need no unpacking. */
    public String unCompressString(DCQueueData data)
    {
        // No data gives null. Otherwise the text is whatever the held object's toString gives.
        return data.queueData == null ? null : data.queueData.toString();
    }
}
