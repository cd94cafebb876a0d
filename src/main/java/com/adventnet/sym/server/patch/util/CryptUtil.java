/*
 * Base64-decodes a string with the MIME decoder, then reads every byte of the result through
 * PC1_InputStream keyed with the key's bytes and turns the collected bytes into a String. On a
 * failure inside the try block, the stack trace is printed and whatever bytes were read before the
 * failure are returned, which may be an empty string.
 */
package com.adventnet.sym.server.patch.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


public class CryptUtil {

    public static String decryptString(String inString, String key) throws Exception {

        ByteArrayInputStream byteArrayInStream = null;
        PC1_InputStream enc_in = null;
        // A null inString throws here, before the try block, so the caller gets the
        // NullPointerException.
        final int inStreamLen = inString.length();

        // The argument is only an initial buffer capacity; the stream grows as needed.
        final ByteArrayOutputStream out_string =
                new ByteArrayOutputStream(2 * inStreamLen);

        int c;
        try {

            byte[] b = java.util.Base64.getMimeDecoder().decode(inString);
            byteArrayInStream = new ByteArrayInputStream(b);

            // key.getBytes() uses the platform default charset, as does the String built on
            // return.
            enc_in = new PC1_InputStream(byteArrayInStream, key.getBytes());

            c = enc_in.read();
            while (c != -1) {
                out_string.write(c);
                c = enc_in.read();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (enc_in != null) {
                enc_in.close();
            }
            if (byteArrayInStream != null) {
                byteArrayInStream.close();
            }
            if (out_string != null) {
                out_string.close();
            }
        }
        return (new String(out_string.toByteArray()));
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
    }
}
