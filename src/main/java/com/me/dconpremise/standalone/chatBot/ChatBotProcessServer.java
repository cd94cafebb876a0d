/*
 * Runs a separate process that answers chatbot queries over a local socket. main refuses to run
 * without the start command or when the PID file names a live process. It records its pid and port
 * in that file, starts persistence, and picks a free port from 8500 to 8519. It then blocks in
 * start, which serves one line of JSON per connection. accessChatBot turns each line into an API
 * request for the chatbot query URI and returns the bot's JSON answer or an error object.
 */
package com.me.dconpremise.standalone.chatBot;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.dconpremise.server.ai.chatbot.framework.server.bot.ChatBot;
import com.me.dconpremise.server.util.ChatBotProcessUtil;
import com.me.dconpremise.standalone.common.StandAloneUtil;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.util.DCLogUtil;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBotProcessServer extends StandAlonePersistence {
    private static Logger logger = Logger.getLogger(ChatBotProcessServer.class.getName());

    /**
     * These fields hold the current connection. start overwrites them for each client, and stop
     * closes whatever they last held.
     */
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private PrintWriter out;
    private BufferedReader in;

    public static void main(String[] args) throws Exception {
        try {
            ConsoleOut.println("Starting ChatBotProcess");
            // args[1] must be start, ignoring case. Fewer than two arguments, or any other
            // command, exits with status 0.
            if (args.length < 2) {
                System.exit(0);
            }
            DCLogUtil.initLogger();
            ChatBotProcessServer server = new ChatBotProcessServer();
            if (server.checkIfAlreadyRunning()) {
                logger.info("chat bot process is already running.");
               System.exit(0);
            }
            String command = args[1];
            if (command.equalsIgnoreCase("start")) {
                logger.info("Starting chat bot process.");
            } else {
                System.exit(0);
            }

            // Writing port 0 puts this pid in the PID file before persistence starts, so a second
            // launch sees a running process. The real port replaces the 0 later.
            server.storePortAndPid(0);
            server.startServer();
            int port = 8500;
            // Ports are tried upward from 8500. If 8500 and 8501 are taken, the port becomes 8502.
            // If all twenty are taken, port reaches 8520 and the process exits.
            while (port < 8520 && !(RDSUtil.getInstance().checkPortAvailability(port))){
                port++;
            }
            if (port >= 8520) {
                logger.info("Unable to get a port.");
                System.exit(0);
            }
            server.storePortAndPid(port);
            StandAloneUtil.startProductRunningCheckerThread();
            server.start(port);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in Chatbot Process Main: ", e);
        } finally {
                try {
                    (new StandAlonePersistence()).stopDB();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Error in finally  main ",e);
                }
        }
    }

    public void start(int port) throws IOException, JSONException {
        logger.log(Level.SEVERE, "Trying to start ChatBot server");
        // Binding to the loopback address accepts only local connections. A backlog of 0 leaves
        // the queue length to the default.
        serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        while (serverSocket.isBound()) {
            // Clients are served one at a time: the next accept waits until this request has been
            // read, answered and closed.
            clientSocket = serverSocket.accept();
            try {
                logger.log(Level.SEVERE, "Connection accepted");
                out = new PrintWriter(clientSocket.getOutputStream(), true);
                in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                String requestString = in.readLine();
                String response=  accessChatBot(requestString);
                out.println(response);
                out.close();
                in.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Exception while serving ChatBot client", e);
                try {
                    clientSocket.close();
                } catch (IOException ce) {
                    logger.log(Level.SEVERE, "Exception while closing ChatBot client", ce);
                }
            }
        }
    }

    private void storePortAndPid(int port) {
        FileOutputStream fos = null;
        try {
            Properties props = new Properties();
            // The runtime name has the form pid@host, so 12345@host gives pid 12345.
            int pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
            props.put("port", port + "");
            props.put("pid", pid + "");
            logger.info("PID Props = " + props.toString());
            fos = new FileOutputStream(DCWebServerUtil.getServerHomeCanonicalPath() + ChatBotProcessUtil.CHATBOTPIDFILE, false);
            props.store(fos, null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while storePortAndPid", e);
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Exception while storePortAndPid finally block", e);
            }
        }

    }

    /**
     * Closes the last client's streams and socket, then the listener. Closing the listener makes a
     * waiting accept throw, which ends start.
     */
    public void stop() throws IOException {
        logger.log(Level.SEVERE, "Trying to close ChatBot server");
        in.close();
        out.close();
        clientSocket.close();
        serverSocket.close();
    }
    public String accessChatBot(String requestString) throws JSONException {
        JSONObject response = new JSONObject();
        try {
            JSONObject request = new JSONObject(requestString);
            // A request looks like {"input": ..., "params": {...}}. A missing input becomes an
            // empty string, which is also put into the parameter map.
            String query = request.optString("input");
            JSONObject paramsJSON = request.optJSONObject("params");
            HashMap parameterList = getMapFromJSON(paramsJSON);
            parameterList.put("input", query);
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request req = APIRequestMapper.getRequestForUri("chatbot", "query", "query");
            APIRequest apiRequest = new APIRequest();
            apiRequest.setParameterList(parameterList);
            apiRequest.setRequest(req);
            if (query != null && parameterList != null) {
                ChatBot chatBot = ChatBot.getInstance(apiRequest);
                if (chatBot != null) {
                    // The reply is keyed by loginid from params. If none was sent, String.valueOf
                    // gives the text null.
                    response = chatBot.answer(String.valueOf(parameterList.get("loginid")), query);
                } else {
                    response = new JSONObject();
                    response.put("error", "Error accessing chatbot");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while accessing ChatBot", e);
            response = new JSONObject();
            response.put("error", "Exception while accessing chatbot");
        }
        return response.toString();
    }

    /**
     * Copies the top-level params into a map and widens Integer values to Long, so {"count": 5}
     * gives 5L. If params is missing, the null is caught and an empty map is returned.
     */
    private HashMap getMapFromJSON(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                }
                map.put(key, value);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while mapping json to hashmap", e);
        }
        return map;
    }

    @Override
    public void startServer() throws Exception {
        // Unlike the base class, a startup failure here is only logged, so main still picks a port
        // and serves requests.
        try {
            super.startServer();
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "unable to start server", e);
        }
    }

    /**
     * Returns true only when the PID file has a non-empty pid that StartupUtil reports as running.
     * An unreadable file counts as not running.
     */
    private boolean checkIfAlreadyRunning() {
        try {
            String pid = ChatBotProcessUtil.readChatBotPIDFile().getProperty("pid");
            return (pid != null && !pid.isEmpty() && StartupUtil.isPidRunning(pid));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while checkIfAlreadyRunning", e);
            return false;
        }
    }

}
