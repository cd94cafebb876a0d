/*
 * Inflates compressed byte arrays for the remote file manager through a lazily created single
 * instance. Bad or truncated input is logged and gives null instead of an exception.
 */
package com.adventnet.sym.server.tools.filemanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class RemoteFileMgrFileHandler {

    Logger fmLogger = Logger.getLogger("RemFileManagerGatewayLogger");
    private static RemoteFileMgrFileHandler remFileMgrFileHandler;
    final Object lockObject = new Object();

    public static synchronized RemoteFileMgrFileHandler getInstance() {
        if (remFileMgrFileHandler == null) {
            remFileMgrFileHandler = new RemoteFileMgrFileHandler();
        }
        return remFileMgrFileHandler;
    }

    /**
     * Inflater is built with its default settings, so the input must carry a zlib header. The
     * output buffer is the size of the input, so larger output takes several rounds: 1,000
     * compressed bytes that expand to 5,000 need at least five inflate calls.
     */
    public byte[] decompressBinaryData(byte[] binaryData, HashMap sessionHash) {
        fmLogger.log(Level.FINE, " ---------- Decompressing Byte Array Started ---------");
        try {
            byte[] decompressedBytes = null;
            Inflater inflater = new Inflater();
            inflater.setInput(binaryData, 0, binaryData.length);
            try (ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(binaryData.length)) {
                byte[] buffer = new byte[binaryData.length];
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    // stop on truncated or incomplete input instead of looping forever
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new DataFormatException("Compressed data is truncated or incomplete");
                    }
                    byteArrayStream.write(buffer, 0, count);
                }
                decompressedBytes = byteArrayStream.toByteArray();
                byteArrayStream.flush();
                byteArrayStream.close();
            } catch (IOException | DataFormatException ex) {
                // On failure decompressedBytes is still null, so the caller receives null.
                fmLogger.log(Level.SEVERE, "Exception while decompressing file - ", ex);
            }
            fmLogger.log(Level.FINE, " ---------- Decompressing Byte Array Completed ---------");
            return decompressedBytes;
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while decompressBinaryData - ", ex);
        }
        return null;
    }
}
