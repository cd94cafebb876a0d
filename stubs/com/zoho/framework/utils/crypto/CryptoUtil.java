// Stand-in for the platform's text encryption helper (com.zoho.framework.utils.crypto.CryptoUtil).
package com.zoho.framework.utils.crypto;

/**
 * Encrypts and decrypts text with the cipher set by {@link #setEnDecryptInstance} (by default
 * {@link EnDecryptImpl}).
 */
public class CryptoUtil {

    private static volatile EnDecrypt enDecrypt = new EnDecryptImpl();

    public static void setEnDecryptInstance(EnDecrypt instance) {
        enDecrypt = instance;
    }

    public static String encrypt(String plainText) {
        return enDecrypt.encrypt(plainText);
    }

    public static String decrypt(String cipherText) {
        return enDecrypt.decrypt(cipherText);
    }
}
