package com.adventnet.sym.server.patch.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream reading the product's encrypted patch data with its key. The cipher that hides this data
 * is not rebuilt here, so reading refuses with an IOException; closing closes the underlying stream.
 */
public class PC1_InputStream extends FilterInputStream
{
    public PC1_InputStream(InputStream in, byte[] key)
    {
        super(in);
    }

    /**
     * Every single-byte read fails, so nothing of the underlying stream is consumed.
     */
    @Override
    public int read() throws IOException
    {
        throw new IOException("Decryption of the product's encrypted patch data is not available");
    }

    /**
     * The bulk read goes through the single-byte read. It fails the same way and never returns a
     * count or -1.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        return read();
    }
}
