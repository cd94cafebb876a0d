package com.adventnet.wms.servercommon.util;

import java.io.File;

/**
 * File helpers of the messaging server.
 */
public class FileUtil
{
    public static boolean isFileExists(String path)
    {
        // A null path gives false and does not throw.
        return path != null && new File(path).exists();
    }
}
