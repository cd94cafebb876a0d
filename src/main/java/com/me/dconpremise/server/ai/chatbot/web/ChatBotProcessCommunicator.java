/*
 * Sends one JSON request per connection to a chatbot process on localhost and returns its one-line
 * reply. The port comes from the process's PID file. sendMessage is synchronized, so one socket
 * and its streams serve only one request at a time. Before connecting it checks a cache flag and
 * the port, and returns a status constant instead of a reply when the process cannot start or has
 * not yet published a port. On an I/O failure it drops the socket, asks ChatBotProcessUtil to
 * start the process, and returns PROCESS_KILLED.
 */
package com.me.dconpremise.server.ai.chatbot.web;

import com.me.dconpremise.server.util.ChatBotProcessUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBotProcessCommunicator {
    private static ChatBotProcessCommunicator instance;

    public static ChatBotProcessCommunicator getInstance() {
        if (instance == null) {
            instance = new ChatBotProcessCommunicator();
        }
        return instance;
    }

    private static Logger logger = Logger.getLogger("ChatBotClientLogger");

    private Socket clientSocket;
    private PrintWriter out;
    private BufferedReader in;

    private void startConnection(String ip, int port) throws IOException {
        logger.log(Level.SEVERE, "Trying to start socket connection");
        clientSocket = new Socket(ip, port);
        // With autoflush on, println sends the request at once rather than leaving it in the
        // buffer.
        out = new PrintWriter(clientSocket.getOutputStream(), true);
        in = new BufferedReader(
                new InputStreamReader(clientSocket.getInputStream()));
    }

    public synchronized String sendMessage(JSONObject modelJson, String textResponse) throws IOException, JSONException {
        try {
            Object cacheObject;
            boolean couldNotStart = false;
            // A missing cache entry counts as false; only a stored true stops the call here.
            cacheObject = ApiFactoryProvider.getCacheAccessAPI().getCache("ChatBotUnableToStart");
            if (cacheObject != null) {
                couldNotStart = (boolean) ApiFactoryProvider.getCacheAccessAPI().getCache("ChatBotUnableToStart");
            }
            if (couldNotStart) {
                return ChatBotConstants.COULD_NOT_START_PROCESS;
            }
            // A port of 0 in the PID file means the process has not yet bound a port, so the
            // caller gets STARTING_PROCESS.
            int port = Integer.parseInt(ChatBotProcessUtil.readChatBotPIDFile().getProperty("port"));
            if (port == 0) {
                return ChatBotConstants.STARTING_PROCESS;
            }
            // Each request closes its socket, so in practice this opens a new connection for every
            // call.
            if ((clientSocket == null || clientSocket.isClosed() || !clientSocket.isConnected())) {
                logger.log(Level.SEVERE, "Socket connection doesn't exist. Start new connection");
                startConnection("localhost", port);
            }

            JSONObject message = new JSONObject();
            message.put(ChatBotConstants.PARAMS, modelJson);
            message.put(ChatBotConstants.INPUT, textResponse);

            // The request and reply each take one line, so readLine returns a single response;
            // null if the peer closed. The process closes the connection after its reply, so it
            // is closed here too and the next request opens a new one.
            out.println(message.toString());
            String resp = in.readLine();
            resetConnection();
            return resp;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "error occured at chatbot send message", e);
            resetConnection();
            ChatBotProcessUtil.startChatBotProcess();
            return ChatBotConstants.PROCESS_KILLED;
        }
    }

    /**
     * Setting the field to null makes the check in sendMessage open a new connection. Errors on
     * close are only logged at FINE.
     */
    private void resetConnection() {
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                logger.log(Level.FINE, "error closing chatbot socket", e);
            }
            clientSocket = null;
        }
    }

    /**
     * Needs in, out and clientSocket to be set by a previous startConnection.
     */
    public void stopConnection() throws IOException {
        logger.log(Level.SEVERE, "Trying to stop socket connection");
        in.close();
        out.close();
        clientSocket.close();
    }
}
