// Stand-in for the notification server (NS), the separate program through which the server reaches
// the agents on the managed computers; no agent connects to this one.
package nsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Speaks the notification server's protocol on one TCP port of this machine: a request is
 * {@code "<resourceId> <request>"} up to the end of the client's output; {@code "0 LIVELIST"} is
 * answered by one line {@code "<resourceId>=<contact time>"} per live agent, any other request by
 * {@code "<resourceId>=<status>"}, 0 when the agent took it. No agent is connected here, so the
 * live list is empty and every request is answered with status 1 (agent not reached).
 */
public final class NotificationServer implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(NotificationServer.class.getName());
    /** Status of a request whose agent is not connected. */
    public static final int NOT_REACHED = 1;

    private final ServerSocket socket;

    private NotificationServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Serves the protocol on the port in a background thread; null when the port cannot be had. */
    public static NotificationServer start(int port) {
        try {
            NotificationServer server = new NotificationServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
            Thread thread = new Thread(server, "NotificationServer-" + port);
            thread.setDaemon(true);
            thread.start();
            LOGGER.log(Level.INFO, "Notification server stand-in listening on port " + port);
            return server;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Notification server stand-in not started on port " + port, e);
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        NotificationServer server = start(Integer.parseInt(args.length > 0 ? args[0] : "8027"));
        if (server != null) {
            server.run();
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(30000);
                String answer = answer(read(client.getInputStream()));
                OutputStream out = client.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    LOGGER.log(Level.FINE, "Notification request failed", e);
                }
            }
        }
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The answer to one request: nothing for the live list, else the request's resource, not reached. */
    static String answer(String request) {
        String[] parts = request.trim().split("\\s+", 2);
        if (parts[0].isEmpty() || (parts.length > 1 && parts[1].trim().equals("LIVELIST"))) {
            return "";
        }
        return parts[0] + "=" + NOT_REACHED + "\n";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8.name());
    }
}
