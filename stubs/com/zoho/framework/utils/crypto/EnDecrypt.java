// Stand-in for the platform's text cipher contract (com.zoho.framework.utils.crypto.EnDecrypt).
package com.zoho.framework.utils.crypto;

/**
 * Turns text into cipher text and back.
 */
public interface EnDecrypt {

    String encrypt(String plainText);

    String decrypt(String cipherText);
}
