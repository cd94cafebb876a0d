package com.me.devicemanagement.framework.server.security;

/**
 * Encrypts and decrypts the secrets the server keeps (passwords, keys, tokens), either with
 * the server's own key for a kind of data or with a given pass phrase.
 */
public interface CryptoAPI
{
    /**
     * keyType picks which of the server's own keys is used for this kind of data.
     */
    String encrypt(String plainText, Integer keyType);

    String decrypt(String cipherText, Integer keyType);

    /**
     * Uses the given pass phrase instead of the server's own key.
     */
    String encrypt(String plainText, String passPhrase, Integer keyType);

    String decrypt(String cipherText, String passPhrase, Integer keyType);
}
