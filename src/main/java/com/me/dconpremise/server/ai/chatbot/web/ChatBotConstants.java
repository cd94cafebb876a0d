/*
 * Holds the JSON keys used in messages to the chatbot process and in the bot's answers, plus fixed
 * status and label strings.
 */
package com.me.dconpremise.server.ai.chatbot.web;

public class ChatBotConstants {
    /**
     * The process request carries INPUT for the user's text and PARAMS for the model JSON.
     */
    public static final String INPUT = "input";
    /**
     * Key of the answer object inside the bot's response, which DCModuleMapper reads for both
     * queries and actions.
     */
    public static final String ANSWER = "answer";
    public static final String MODULE = "module";
    public static final String PARAMS = "params";
    public static final String QUERY_TYPE = "query_type";
    public static final String TARGET = "target";
    /**
     * Read as a single string naming the action when the module is unknown, for example "scan".
     */
    public static final String ACTIONS = "actions";
    public static final String VALUE = "value";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PARAM_NAME = "param_name";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String ERROR = "error";
    /**
     * Read with optJSONArray, so a response without this key is allowed.
     */
    public static final String MISSING_PARAMS = "missing_params";
    /**
     * Title of the generic reply sent for any query the mapper cannot handle.
     */
    public static final String UNSUPPORTED = "Unsupported Query";
    public static final String TABLE_NAME = "table_name";
    public static final String COLUMN_NAME = "column_name";
    public static final String APPLICABLE_FILTERS = "applicable_filters";
    /**
     * Unlike most names here, MANDATORY_FILTER maps to the plural "mandatory_filters".
     */
    public static final String ENDPOINT = "endpoint";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String QUERY_ON = "query_on";
    public static final String MANDATORY_FILTER = "mandatory_filters";
    public static final String SEARCH_FIELDS = "search_fields";
    public static final String VALUE_TYPE = "value_type";
    public static final String INT = "Int";
    public static final String IS_CONFIRMED = "is_confirmed";
    public static final String SEARCH_TYPE = "searchtype";
    public static final String SEARCH_COLUMN = "searchcolumn";
    public static final String SEARCH_VALUE = "searchvalue";
    public static final String RESOURCE_NAME = "resource_name";
    public static final String COMPUTER_NAME = "computer_name";
    public static final String COLLECTION_NAME = "collection_name";
    public static final String UNKNOWN = "unknown";
    /**
     * sendMessage returns these three status strings in place of a process reply.
     */
    public static final String STARTING_PROCESS = "STARTING_PROCESS";
    public static final String PROCESS_KILLED = "PROCESS_KILLED";
    public static final String COULD_NOT_START_PROCESS = "COULD_NOT_START_PROCESS";
    /**
     * Used as the message type when a scan reply names its module.
     */
    public static final String PATCH_SCAN = "patch scan";
    public static final String INVENTORY_SCAN = "inventory scan";
}
