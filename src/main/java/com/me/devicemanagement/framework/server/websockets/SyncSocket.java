package com.me.devicemanagement.framework.server.websockets;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A client's connection that the client manager reads itself as a plain byte stream: text lines
 * (commands) and blocks of a known length. What is sent goes out as it is, without frames.
 */
public class SyncSocket extends AsyncSocket {

    SyncSocket(Socket socket) throws Exception {
        super(socket);
    }

    public void setConversionCharset(Charset conversionCharset) {
        charset = conversionCharset;
    }

    /** Waits for the next line of text and returns it with its line end. */
    public String readString() throws SocketFrameworkException {
        try {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                line.write(b);
                if (b == '\n') {
                    break;
                }
            }
            if (b < 0 && line.size() == 0) {
                closeSocket();
                throw new SocketFrameworkException("The connection was closed by the client");
            }
            return new String(line.toByteArray(), charset);
        } catch (SocketFrameworkException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SocketFrameworkException("Read failed", ex);
        }
    }

    /** Waits for the given number of bytes. */
    public byte[] readBytes(int length) throws SocketFrameworkException {
        try {
            return readExactly(length);
        } catch (Exception ex) {
            closeSocket();
            throw new SocketFrameworkException("Read failed", ex);
        }
    }

    @Override
    synchronized void write(int type, byte[] data) throws Exception {
        if (type != CLOSE) {
            out.write(data);
            out.flush();
        }
    }
}
