/*
 * Computes MD5 or SHA digests of a file's bytes or of a string's UTF-8 bytes as lowercase hex, and
 * compares a file's digest with an expected one. All file digests go through fileDigest, which
 * logs any failure and returns null. The validation methods turn that null into false.
 */
package com.me.devicemanagement.framework.server.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes checksums of files and strings (hex digests) and checks a file against the
 * checksum it should have.
 */
public class ChecksumProvider
{
    private static final Logger LOGGER = Logger.getLogger(ChecksumProvider.class.getName());
    private static ChecksumProvider provider = null;

    public static synchronized ChecksumProvider getInstance()
    {
        if (provider == null) {
            provider = new ChecksumProvider();
        }
        return provider;
    }

    /**
     * Writes each byte as two lowercase hex digits, so a 16-byte MD5 becomes 32 characters; a byte
     * of -1 gives "ff", not a sign-extended value.
     */
    private static String hex(final byte[] digest)
    {
        final StringBuilder out = new StringBuilder(digest.length * 2);
        for (final byte b : digest) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * Reads the file in 8 KB chunks so large files are never held whole; a missing file or an
     * unknown algorithm name is logged and yields null.
     */
    private static String fileDigest(final String filePath, final String algorithm)
    {
        try (InputStream in = new FileInputStream(filePath)) {
            final MessageDigest md = MessageDigest.getInstance(algorithm);
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            return hex(md.digest());
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot compute the " + algorithm + " checksum of " + filePath, ex);
            return null;
        }
    }

    public String GetMD5HashFromFile(final String filePath)
    {
        return fileDigest(filePath, "MD5");
    }

    public String GetSHA256CheckSum(final String filePath)
    {
        return fileDigest(filePath, "SHA-256");
    }

    public String GetMD5hashFromString(final String text)
    {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot compute the MD5 checksum of a string", ex);
            return null;
        }
    }

    /**
     * Checks a file against an MD5 checksum.
     */
    public boolean ValidateFileCheckSum(final String filePath, final String checkSum)
    {
        return ValidateFileCheckSum(filePath, checkSum, "MD5");
    }

    /**
     * Checks a file against a checksum of the given type (MD5, SHA1, SHA256, ...).
     */
    public boolean ValidateFileCheckSum(final String filePath, final String checkSum, final String checkSumType)
    {
        // A null expected checksum fails at once, without reading the file.
        if (checkSum == null) {
            return false;
        }
        // A null type means MD5; names are upper-cased and a dashless SHA name gains the dash the
        // digest lookup expects, e.g. "sha256" becomes "SHA-256" and "SHA1" becomes "SHA-1", while
        // "SHA-512" is left as is.
        String algorithm = checkSumType == null ? "MD5" : checkSumType.toUpperCase();
        if (algorithm.startsWith("SHA") && !algorithm.contains("-")) {
            algorithm = "SHA-" + algorithm.substring(3);
        }
        final String actual = fileDigest(filePath, algorithm);
        // The expected value is trimmed and compared without case, so " ABC1... " matches
        // "abc1..."; a digest that could not be computed never matches.
        return actual != null && actual.equalsIgnoreCase(checkSum.trim());
    }
}
