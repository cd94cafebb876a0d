package com.me.devicemanagement.framework.server.websockets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client's connection to the gateway whose incoming data the gateway hands to the client manager
 * as it arrives. Data travels in frames: one type byte (1 text, 2 binary, 8 close), a four-byte
 * length and the payload. A blocking send returns once the frame is written; a non-blocking send
 * is written by the socket's own writer thread, in order.
 */
public class AsyncSocket {

    private static final Logger LOGGER = Logger.getLogger(AsyncSocket.class.getName());
    static final int TEXT = 1;
    static final int BINARY = 2;
    static final int CLOSE = 8;
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wsOutgoingData");
        t.setDaemon(true);
        return t;
    });
    Charset charset = StandardCharsets.UTF_8;
    private volatile boolean closed;

    AsyncSocket(Socket socket) throws Exception {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public void sendString(String data, boolean blocking) throws SocketFrameworkException {
        send(TEXT, data.getBytes(charset), blocking);
    }

    public void sendBytes(byte[] data, boolean blocking) throws SocketFrameworkException {
        send(BINARY, data, blocking);
    }

    public void closeSocket() {
        if (closed) {
            return;
        }
        closed = true;
        writer.execute(() -> {
            try {
                write(CLOSE, new byte[0]);
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Close frame not sent", ex);
            }
            try {
                socket.close();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Socket close failed", ex);
            }
        });
        writer.shutdown();
    }

    boolean isClosed() {
        return closed || socket.isClosed();
    }

    /** Reads one frame: [type, payload]; a closed connection gives a CLOSE frame. */
    Object[] readFrame() throws Exception {
        int type;
        try {
            type = in.readUnsignedByte();
        } catch (java.io.EOFException ex) {
            return new Object[]{CLOSE, new byte[0]};
        }
        return new Object[]{type, readExactly(in.readInt())};
    }

    /** Reads the given number of bytes as they arrive, so a length the peer never sends takes no memory; a negative one is refused. */
    byte[] readExactly(int length) throws java.io.IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new java.io.EOFException("Data ended after " + data.length + " of " + length + " bytes");
        }
        return data;
    }

    private void send(int type, byte[] data, boolean blocking) throws SocketFrameworkException {
        if (isClosed()) {
            throw new SocketFrameworkException("The connection is closed");
        }
        if (blocking) {
            try {
                write(type, data);
            } catch (Exception ex) {
                throw new SocketFrameworkException("Send failed", ex);
            }
        } else {
            writer.execute(() -> {
                try {
                    write(type, data);
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Send failed", ex);
                }
            });
        }
    }

    synchronized void write(int type, byte[] data) throws Exception {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }
}
