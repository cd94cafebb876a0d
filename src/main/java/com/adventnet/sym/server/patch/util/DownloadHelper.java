/*
 * Declares an empty public class with no fields or methods.
 */
package com.adventnet.sym.server.patch.util;

public class DownloadHelper {}
