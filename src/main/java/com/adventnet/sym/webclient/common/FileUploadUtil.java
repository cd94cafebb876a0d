package com.adventnet.sym.webclient.common;

/**
 * Utility class for performing file upload operations.
 * 
 */
public class FileUploadUtil extends com.me.devicemanagement.framework.webclient.common.FileUploadUtil
{
}
