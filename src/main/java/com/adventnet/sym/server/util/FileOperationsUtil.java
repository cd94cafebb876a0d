/*
 * Exposes the framework FileOperationsUtil in this package, adding nothing.
 */
package com.adventnet.sym.server.util;

public class FileOperationsUtil extends com.me.devicemanagement.framework.server.fileaccess.FileOperationsUtil
{

}
