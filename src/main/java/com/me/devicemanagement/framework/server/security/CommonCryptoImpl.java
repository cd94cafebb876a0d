/*
 * Both two-argument methods and the one-argument decrypt pass a null pass phrase to the
 * three-argument forms, which do all the work. The server key is loaded or created once and then
 * cached in a static field shared by every instance. Encrypt and decrypt agree on one byte layout,
 * so either key source can read back what it wrote.
 */
package com.me.devicemanagement.framework.server.security;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the server's secrets with AES-GCM. Without a pass phrase the key is the server's
 * own, made at random the first time and kept in server.home/conf/crypto.key; with one, the
 * key is derived from it (PBKDF2). The text form is Base64 of salt, nonce and cipher text.
 * Text that cannot be decrypted gives null.
 */
public class CommonCryptoImpl implements CryptoAPI
{
    private static final Logger LOGGER = Logger.getLogger(CommonCryptoImpl.class.getName());
    private static final int SALT_LENGTH = 16;
    private static final int NONCE_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Null until the first call of getServerKey; after that it is the cached key bytes.
     */
    private static byte[] serverKey = null;

    public CommonCryptoImpl()
    {
    }

    /**
     * Synchronized so that two threads on first use cannot each create a different key and have
     * one overwrite the other's file.
     */
    private static synchronized byte[] getServerKey() throws Exception
    {
        if (serverKey == null) {
            final File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "crypto.key");
            if (file.isFile()) {
                // The text is trimmed because the file may end in a line break; bad Base64 throws
                // here, and encrypt or decrypt then returns null.
                serverKey = Base64.getDecoder().decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
            }
            else {
                // 32 random bytes give an AES-256 key.
                final byte[] key = new byte[32];
                RANDOM.nextBytes(key);
                // Creates the conf directory if it is missing, so the write below can succeed on a
                // fresh install.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), Base64.getEncoder().encode(key));
                serverKey = key;
            }
        }
        return serverKey;
    }

    private static SecretKeySpec getKey(final String passPhrase, final byte[] salt) throws Exception
    {
        // Without a pass phrase the salt plays no part in the key, but it is still written so the
        // layout is the same either way.
        if (passPhrase == null) {
            return new SecretKeySpec(getServerKey(), "AES");
        }
        // Decrypt reads the salt back from the stored bytes, so the same pass phrase derives the
        // same key.
        final PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(), salt, 65536, 256);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }

    @Override
    public String encrypt(final String plainText, final Integer keyType)
    {
        return encrypt(plainText, null, keyType);
    }

    @Override
    public String decrypt(final String cipherText, final Integer keyType)
    {
        return decrypt(cipherText, null, keyType);
    }

    public String decrypt(final String cipherText)
    {
        return decrypt(cipherText, null, null);
    }

    @Override
    public String encrypt(final String plainText, final String passPhrase, final Integer keyType)
    {
        if (plainText == null) {
            return null;
        }
        try {
            final byte[] salt = new byte[SALT_LENGTH];
            final byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(salt);
            RANDOM.nextBytes(nonce);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A new random nonce per call keeps a nonce from being reused with the same key; the
            // 128-bit tag is appended to the output of doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(passPhrase, salt), new GCMParameterSpec(128, nonce));
            final byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For a 5-byte plain text: 16 salt + 12 nonce + 5 + 16 tag = 49 bytes, which become 68
            // Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(SALT_LENGTH + NONCE_LENGTH + sealed.length).put(salt).put(nonce).put(sealed).array());
        }
        catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot encrypt", ex);
            return null;
        }
    }

    @Override
    public String decrypt(final String cipherText, final String passPhrase, final Integer keyType)
    {
        if (cipherText == null) {
            return null;
        }
        try {
            final byte[] all = Base64.getDecoder().decode(cipherText.trim());
            final ByteBuffer buffer = ByteBuffer.wrap(all);
            final byte[] salt = new byte[SALT_LENGTH];
            final byte[] nonce = new byte[NONCE_LENGTH];
            // Input shorter than 28 bytes throws BufferUnderflowException here, which gives null.
            buffer.get(salt).get(nonce);
            final byte[] sealed = new byte[buffer.remaining()];
            buffer.get(sealed);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(passPhrase, salt), new GCMParameterSpec(128, nonce));
            // doFinal checks the tag, so a wrong key or pass phrase, or altered text, throws and
            // gives null instead of garbage.
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot decrypt: {0}", ex.toString());
            return null;
        }
    }
}
