// Stand-in for the chat bot library's bot builder input (com.zlabs.nlp.bots.application.dc.helper.DCCodeGenerator).
package com.zlabs.nlp.bots.application.dc.helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prepares what the bot recognises: the searchable index (section name -> known values) and the
 * jargon (canonical term -> alternate names a user may type).
 */
public class DCCodeGenerator {

    private final Helper helper;

    public DCCodeGenerator(JSONObject index, JSONArray jargon, String botCodePath) {
        Map<String, String> synonyms = new HashMap<>();
        for (int i = 0; i < jargon.length(); i++) {
            JSONObject term = jargon.getJSONObject(i);
            JSONArray alternates = term.optJSONArray("alternate_names");
            for (int j = 0; alternates != null && j < alternates.length(); j++) {
                synonyms.put(alternates.getString(j).toLowerCase(), term.getString("name"));
            }
        }
        helper = new Helper(index, synonyms);
    }

    public Helper getHelper() {
        return helper;
    }

    /** The index and synonyms a bot answers from. */
    public static class Helper {

        public final JSONObject index;
        public final Map<String, String> synonyms;

        Helper(JSONObject index, Map<String, String> synonyms) {
            this.index = index;
            this.synonyms = synonyms;
        }
    }
}
