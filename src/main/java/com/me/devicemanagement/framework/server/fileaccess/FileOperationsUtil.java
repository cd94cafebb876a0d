package com.me.devicemanagement.framework.server.fileaccess;

/**
 * File operations of the framework; the product keeps them under its own package name by extending this.
 */
public class FileOperationsUtil {
}
