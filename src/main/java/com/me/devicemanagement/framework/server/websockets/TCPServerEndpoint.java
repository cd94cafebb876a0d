/*
 * Accepts gateway TCP connections on a plain port and an SSL port, set before start is called.
 * Each listening socket gets a daemon acceptor thread, and each accepted connection gets its own
 * daemon thread running serve. serve reads the request line, looks up the manager class for the
 * client type in properties loaded once, and picks a SyncSocket or AsyncSocket according to that
 * class. It then builds the manager through its ClientDetails constructor and calls onSocketReady.
 * For async clients the same thread keeps reading frames until a close frame arrives.
 */
package com.me.devicemanagement.framework.server.websockets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * The gateway's TCP listener (plain and SSL ports). A client opens with one line of request
 * parameters, URL-encoded ("clientType=...&amp;sessionId=...&amp;clientId=..."); the gateway creates
 * the client manager that conf/websockets.properties (under server.home) names for the client type
 * and calls onSocketReady. Messages of an AsyncClientManager are then read by the gateway and handed
 * over; a SyncClientManager reads its own.
 */
public class TCPServerEndpoint {

    private static final Logger LOGGER = Logger.getLogger(TCPServerEndpoint.class.getName());
    private static TCPServerEndpoint endpoint;
    /**
     * Ports stay at -1 until set, and opening a server socket on -1 throws
     * IllegalArgumentException, so start fails unless the port was set first.
     */
    private int nonSslPort = -1;
    private int sslPort = -1;
    private ServerSocket plainServer;
    private ServerSocket sslServer;
    private Properties managers;

    public static synchronized TCPServerEndpoint getInstance() {
        if (endpoint == null) {
            endpoint = new TCPServerEndpoint();
        }
        return endpoint;
    }

    public void setNonSslPort(int port) {
        nonSslPort = port;
    }

    public void setSSLPort(int port) {
        sslPort = port;
    }

    /** Starts listening on the SSL port (ssl) or the plain port. */
    public synchronized void start(boolean ssl) throws Exception {
        // The SSL port uses the JVM's default SSL server socket factory, and so its default key
        // material settings.
        ServerSocket server = ssl ? SSLServerSocketFactory.getDefault().createServerSocket(sslPort) : new ServerSocket(nonSslPort);
        if (ssl) {
            sslServer = server;
        } else {
            plainServer = server;
        }
        Thread acceptor = new Thread(() -> accept(server), "TCPServerEndpoint-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        LOGGER.log(Level.INFO, "Gateway listening on port {0}", server.getLocalPort());
    }

    /** Stops listening on both ports; connected clients stay. */
    public synchronized void stop() throws Exception {
        // Closing a server socket makes its blocked accept throw, and the acceptor loop then ends
        // because isClosed is true.
        for (ServerSocket server : new ServerSocket[]{plainServer, sslServer}) {
            if (server != null) {
                server.close();
            }
        }
        plainServer = null;
        sslServer = null;
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "GatewayClient-" + socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (Exception ex) {
                // Failures after close are expected during stop and are not logged.
                if (!server.isClosed()) {
                    LOGGER.log(Level.WARNING, "Accept failed", ex);
                }
            }
        }
    }

    private void serve(Socket socket) {
        ClientManager client = null;
        try {
            Map<String, String> params = parse(readLine(socket.getInputStream()));
            String clientType = params.get("clientType");
            // Any failure here, such as a missing or unmapped client type, reaches the catch below
            // and closes the connection.
            String className = managers().getProperty(clientType);
            if (className == null) {
                throw new SocketFrameworkException("Unknown client type " + clientType);
            }
            Class<?> cls = Class.forName(className);
            boolean sync = SyncClientManager.class.isAssignableFrom(cls);
            AsyncSocket clientSocket = sync ? new SyncSocket(socket) : new AsyncSocket(socket);
            String id = params.get("clientId");
            // Without a clientId, one is generated with tool id 0, i.e. "0" plus 12 digits, which
            // parses to a value below 10^12. A non-numeric clientId throws NumberFormatException
            // and ends the connection.
            Long clientId = id != null ? Long.valueOf(id) : Long.valueOf(KeyGenerator.generateClientId(0));
            ClientDetails details = new ClientDetails(clientId, clientType, params.get("sessionId"), params, clientSocket);
            java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(ClientDetails.class);
            // The manager class must declare a constructor taking ClientDetails, and it may be
            // non-public.
            ctor.setAccessible(true);
            client = (ClientManager) ctor.newInstance(details);
            client.onSocketReady();
            // For a SyncClientManager, the thread ends here and leaves the socket open for the
            // manager to read.
            if (!sync) {
                readMessages((AsyncClientManager) client, clientSocket);
            }
        } catch (Throwable ex) {
            LOGGER.log(Level.WARNING, "Gateway client " + socket.getRemoteSocketAddress() + " failed", ex);
            // onSocketError is called only when the manager was built. Earlier failures just close
            // the socket.
            if (client != null) {
                client.onSocketError(ex);
            }
            try {
                socket.close();
            } catch (Exception closeEx) {
                LOGGER.log(Level.FINE, "Close failed", closeEx);
            }
        }
    }

    private static void readMessages(AsyncClientManager client, AsyncSocket socket) throws Exception {
        while (true) {
            Object[] frame = socket.readFrame();
            int type = (Integer) frame[0];
            // Every frame counts as contact, including the close frame.
            client.setLastContactTime();
            // A close frame, or end of stream before a type byte, answers with a close frame
            // through closeSocket and then ends the loop.
            if (type == AsyncSocket.CLOSE) {
                socket.closeSocket();
                client.onSocketClose("Closed by the client");
                return;
            }
            if (type == AsyncSocket.BINARY) {
                client.onBinaryMessage((byte[]) frame[1]);
            } else {
                client.onTextMessage(new String((byte[]) frame[1], socket.charset));
            }
        }
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Bytes are read one at a time, so nothing after the newline is consumed from the stream
        // that the socket's DataInputStream reads frames from next.
        for (int b; (b = in.read()) != '\n'; ) {
            // End of stream before a newline, or a line growing past 8192 bytes, rejects the
            // connection.
            if (b < 0 || line.size() > 8192) {
                throw new SocketFrameworkException("No request line");
            }
            line.write(b);
        }
        // trim removes a trailing carriage return from a CRLF line end.
        return line.toString("UTF-8").trim();
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped, a repeated name keeps its last
            // value, and URLDecoder turns "+" into a space.
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized Properties managers() throws Exception {
        if (managers == null) {
            Properties p = new Properties();
            // server.home defaults to the working directory. A missing file leaves the properties
            // empty, so every client type is rejected. The properties are cached, so later edits
            // to the file are not seen by this instance.
            File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "websockets.properties");
            if (f.exists()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
            }
            managers = p;
        }
        return managers;
    }
}
