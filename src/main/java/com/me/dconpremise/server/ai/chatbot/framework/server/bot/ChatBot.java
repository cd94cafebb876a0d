/*
 * Builds one shared DCBot that answers users' text queries, and lets it go after fifteen minutes
 * without a query. getInstance builds it lazily from the search index that SearchApi returns for
 * the request, plus a fixed list of term synonyms. answer restarts the idle timer and then passes
 * the query to the bot under the user's id. When the timer fires it clears both the bot and the
 * shared instance, so the next getInstance call builds a fresh one. If construction throws, the
 * error is logged and getInstance returns null.
 */
package com.me.dconpremise.server.ai.chatbot.framework.server.bot;

import com.me.dconpremise.server.ai.chatbot.framework.server.SearchApi;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.zlabs.nlp.bots.application.BotType;
import com.zlabs.nlp.bots.application.dc.DCBot;
import com.zlabs.nlp.bots.application.dc.helper.DCCodeGenerator;
import com.zlabs.nlp.bots.session.ConcurrentHashMapSessionManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBot {
    private static Logger logger = Logger.getLogger(ChatBot.class.getName());
    /**
     * 15 * 60 * 1000 = 900,000 ms, so fifteen minutes without a query before the bot is dropped.
     */
    private static final int DELAY_BEFORE_DEREFERENCE = 15*60*1000;
    private DCBot bot;
    private static ChatBot instance;
    private Timer timer;

    /**
     * Each entry pairs a term with other words users may type for it, such as "Reboot" for
     * "Restart". It is parsed into a JSONArray for the code generator.
     */
    private String jargon = "[{\"name\":\"Computer\",\"alternate_names\":[\"Target\",\"System\",\"Agent\",\"Endpoint\",\"Device\"]},{\"name\":\"Restart\",\"alternate_names\":[\"Reboot\"]},{\"name\":\"Access\",\"alternate_names\":[\"Admit\"]},{\"name\":\"Compliance\",\"alternate_names\":[\"Compliant\"]},{\"name\":\"Inventory\",\"alternate_names\":[\"Asset\"]},{\"name\":\"Down\",\"alternate_names\":[\"Offline\"]},{\"name\":\"Wake Up\",\"alternate_names\":[\"Wakeup\",\"Wake on LAN\",\"WOL\"]},{\"name\":\"License\",\"alternate_names\":[\"Licence\",\"Licenses\",\"Licences\"]},{\"name\":\"Remote Control\",\"alternate_names\":[\"Remotely Connect\",\"Remotely Control\",\"Connect Remotely\",\"Remote Connection\",\"Distant Control\",\"Push Button Control\",\"Radio Control\",\"Tele Control\"]},{\"name\":\"APD\",\"alternate_names\":[\"Automated Patch Deployment\"]}]";
    private final String botCodePath = "./";
    private final String botCodeFinalName = "botCode.bin";

    private ChatBot(APIRequest apiRequest) throws Exception {

        long startTime = System.currentTimeMillis();
        DCCodeGenerator codeGenerator = new DCCodeGenerator(SearchApi.getInstance().getIndex(apiRequest), new JSONArray(jargon), botCodePath);
        // The bot file path is botCodePath + botCodeFinalName, "./botCode.bin", resolved against
        // the process's working directory.
        bot = new DCBot.BotBuilder(false).setBotFile(botCodePath + botCodeFinalName).setBotType(BotType.PERSISTENCE).setHandler(new ConcurrentHashMapSessionManager()).build();
        bot.setHelper(codeGenerator.getHelper());

        long endTime = System.currentTimeMillis();
        logger.log(Level.INFO, "Total Time Taken to initialize the chatbot: " + (endTime - startTime));

        // The idle timer starts only after the bot has been built without error.
        setTimer();
    }

    // Drops the bot after a period without queries so it can be garbage collected.
    private void setTimer() {
        // Each call creates a new Timer with its own thread, so any earlier timer must be
        // cancelled first, as answer does.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bot = null;
                instance = null;
                System.gc();
            }
        }, DELAY_BEFORE_DEREFERENCE);
    }

    public static ChatBot getInstance(APIRequest apiRequest) {
        // The instance is rebuilt when either it or its bot has been cleared by the idle timer.
        if (instance == null || instance.bot == null) {

            logger.log(Level.SEVERE, "Initializing Chat bot");
            try {
                instance = new ChatBot(apiRequest);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error on initializing chatbot ", e);
                instance = null;
            }
        }
        return instance;
    }

    public JSONObject answer(String userId, String query) throws Exception {
        // Cancelling drops the pending clear-out task, and scheduling a new one restarts the
        // fifteen-minute countdown from this query.
        if (timer != null) {
            timer.cancel();
            setTimer();
        }
        // Each user's queries use that user's own session, so one conversation does not carry
        // into another's.
        return bot.answer(userId, query);
    }
}
