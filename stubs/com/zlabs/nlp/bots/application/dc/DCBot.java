// Stand-in for the chat bot library's bot (com.zlabs.nlp.bots.application.dc.DCBot); a plain keyword matcher.
package com.zlabs.nlp.bots.application.dc;

import com.zlabs.nlp.bots.application.BotType;
import com.zlabs.nlp.bots.application.dc.helper.DCCodeGenerator;
import com.zlabs.nlp.bots.session.ConcurrentHashMapSessionManager;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the natural-language bot: it rewrites the jargon of a question to canonical
 * terms and answers, per index section, the known values the question names; with
 * {@link BotType#PERSISTENCE} the entities found are kept in the user's session.
 */
public class DCBot {

    private final BotType botType;
    private final ConcurrentHashMapSessionManager sessions;
    private DCCodeGenerator.Helper helper;

    private DCBot(BotType botType, ConcurrentHashMapSessionManager sessions) {
        this.botType = botType;
        this.sessions = sessions;
    }

    public void setHelper(DCCodeGenerator.Helper helper) {
        this.helper = helper;
    }

    public JSONObject answer(String userId, String question) {
        String text = question == null ? "" : question;
        for (Map.Entry<String, String> synonym : helper.synonyms.entrySet()) {
            text = Pattern.compile("\\b" + Pattern.quote(synonym.getKey()) + "\\b", Pattern.CASE_INSENSITIVE)
                    .matcher(text).replaceAll(Matcher.quoteReplacement(synonym.getValue()));
        }
        JSONObject entities = new JSONObject();
        String lower = text.toLowerCase();
        for (Iterator<String> keys = helper.index.keys(); keys.hasNext();) {
            String section = keys.next();
            JSONArray values = helper.index.optJSONArray(section);
            JSONArray found = new JSONArray();
            for (int i = 0; values != null && i < values.length(); i++) {
                String value = values.optString(i);
                if (!value.isEmpty() && lower.contains(value.toLowerCase())) {
                    found.put(value);
                }
            }
            if (found.length() > 0) {
                entities.put(section, found);
            }
        }
        if (botType == BotType.PERSISTENCE && sessions != null) {
            JSONObject session = sessions.getSession(userId);
            for (String section : entities.keySet()) {
                session.put(section, entities.get(section));
            }
            entities = new JSONObject(session.toString());
        }
        return new JSONObject().put("input", question).put("query", text).put("entities", entities);
    }

    /** Builds a bot. */
    public static class BotBuilder {

        private BotType botType;
        private ConcurrentHashMapSessionManager sessions;

        public BotBuilder(boolean debug) {
        }

        /** The compiled bot file; this bot answers from its helper, so the file is not read. */
        public BotBuilder setBotFile(String botFile) {
            return this;
        }

        public BotBuilder setBotType(BotType botType) {
            this.botType = botType;
            return this;
        }

        public BotBuilder setHandler(ConcurrentHashMapSessionManager sessions) {
            this.sessions = sessions;
            return this;
        }

        public DCBot build() {
            return new DCBot(botType, sessions);
        }
    }
}
