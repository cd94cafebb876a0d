/*
 * Sends one request line to the notification service at the loopback address and set port, and
 * gathers the statuses in the reply into an NSResponse.
 */
package com.adventnet.sym.server.nsclient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends requests to the notification service on this machine: one line "resourceId request"
 * over TCP, answered by lines "resourceId=status".
 */
public class NSClient
{
    private static Logger logger = Logger.getLogger("NSClientLogger");
    private int port;

    public void setPort(int port)
    {
        this.port = port;
    }

    public NSResponse sendRequest(NSRequest request)
    {
        NSResponse response = new NSResponse();
        try (Socket socket = new Socket()) {
            // Connecting waits up to 10 s, and each read waits up to 30 s.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 10000);
            socket.setSoTimeout(30000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(request.resourceId + " " + request.requestBuffer + "\n");
            out.flush();
            // Half-closing the output tells the service the request is complete; reading stops at
            // end of stream.
            socket.shutdownOutput();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null;) {
                // The reply line "42=0" maps resource 42 to status 0; lines without "=" are
                // skipped.
                String[] kv = line.trim().split("=", 2);
                if (kv.length == 2) {
                    response.htable.put(Long.valueOf(kv[0].trim()), Integer.valueOf(kv[1].trim()));
                }
            }
        } catch (Exception ex) {
            // On failure the statuses read so far are kept, and resources the reply did not name
            // report 1.
            logger.log(Level.WARNING, "Notification service on port " + port + " not reached", ex);
        }
        return response;
    }
}
