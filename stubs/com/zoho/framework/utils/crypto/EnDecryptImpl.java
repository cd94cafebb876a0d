// Stand-in for the platform's text cipher (com.zoho.framework.utils.crypto.EnDecryptImpl).
package com.zoho.framework.utils.crypto;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with this installation's key, kept in {@code <server.home>/conf/crypto.key} and made on first
 * use. Cipher text is Base64 of a 12-byte nonce followed by the sealed text.
 */
public class EnDecryptImpl implements EnDecrypt {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKey key;

    @Override
    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array());
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    @Override
    public String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(cipherText.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    private static synchronized SecretKey getKey() throws Exception {
        if (key == null) {
            File file = new File(System.getProperty("server.home", ".."), "conf" + File.separator + "crypto.key");
            if (!file.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256, RANDOM);
                Files.write(file.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
            }
            byte[] raw = Base64.getDecoder().decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
            if (raw.length != 32) {
                throw new GeneralSecurityException("Bad key in " + file);
            }
            key = new SecretKeySpec(raw, "AES");
        }
        return key;
    }
}
