/*
 * Holds no state and defines nothing beyond a no-argument constructor.
 */
package com.adventnet.sym.webclient.patch;

public class FileDownloadHelper {

    public FileDownloadHelper() {
        super();
    }

}
