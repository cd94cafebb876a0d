package com.me.devicemanagement.onpremise.server.fileaccess;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

/**
 * On-premise file access: the server's files are on its local file system, which is what the
 * framework's file access does by default.
 */
public class FileAccessImpl implements FileAccessAPI
{
}
