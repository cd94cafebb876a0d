/*
 * Builds the JSON objects that describe how a reply should be displayed: each static method
 * creates a root holding a view type under view_model, the caller's module, action and query_type,
 * and a nested view object with the content. The methods share only the logger and the key
 * constants, so they can be called in any order. Each method catches any exception, logs it at
 * SEVERE and still returns the root, which then holds only the entries put before the failure.
 */
package com.me.dconpremise.server.ai.chatbot.web.common;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless; every call builds a new JSONObject, so callers can change one result without
 * affecting another.
 */
public class ViewModelConstructorUtil {

    /**
     * Shared by all factory methods and the only place their caught exceptions are reported, since
     * none are rethrown.
     */
    private static Logger logger = Logger.getLogger("ChatBotClientLogger");
    /**
     * JSON key names; TITLE holds a plain string in some views but an array of column titles in
     * the list-with-columns views.
     */
    private static final String VIEW = "view";
    private static final String VIEW_MODEL = "view_model";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String COUNT = "count";
    private static final String LIST = "list";
    private static final String VALUE = "value";
    private static final String CATEGORIES = "categories";
    private static final String CHART = "chart";
    private static final String ACTION_JSON = "action_json";
    private static final String MODULE = "module";
    private static final String ACTION = "action";
    private static final String QUERY_TYPE = "query_type";
    private static final String GRAPH = "graph";

    /**
     * Each constant's string is the value written under view_model; LIST_WITH_COLUMN is used by
     * two factories.
     */
    private enum ViewTypes {
        MESSAGE("message"),
        MESSAGE_WITH_TITLE("message_with_title"),
        COUNT("count"),
        CONFIRMATION("confirmation"),
        LIST("list"),
        LIST_WITH_COLUMN("list_with_column"),
        GRAPH("graph"),
        DROPDOWN("dropdown");
        public final String viewType;

        private ViewTypes(String viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Public so callers can choose how a plain message is marked; its string goes into
     * view.message_type.
     */
    public static enum MessageType {
        SUCCESS("success"),
        FAILURE("failure"),
        NEUTRAL("neutral");

        public final String type;

        MessageType(String type) {
            this.type = type;
        }
    }

    /**
     * Tags the result as a "message_with_title" view, with the title beside the description.
     */
    public static JSONObject constructMessageWithTitle(String module, String action, String queryType, String title, String description) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.MESSAGE_WITH_TITLE.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(TITLE, title);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            // view is put last, so if it is present in the result, every earlier put in this
            // method succeeded.
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * A null messageType throws at messageType.type, and the caller then gets a root holding only
     * view_model.
     */
    public static JSONObject constructMessage(String module, String action, String queryType, String description, MessageType messageType) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.MESSAGE.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(MESSAGE_TYPE, messageType.type);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * count is written as a JSON number, so 42 gives a view of description plus "count":42.
     */
    public static JSONObject constructMessageWithCount(String module, String action, String queryType, String description, long count) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.COUNT.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(COUNT, count);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * The title argument is stored under the description key, and actionJSON is nested under
     * action_json inside view.
     */
    public static JSONObject constructActionWithConfirmation(String module, String action, String queryType, String title, JSONObject actionJSON) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.CONFIRMATION.viewType);
            JSONObject view = new JSONObject();
            view.put(ACTION_JSON, actionJSON);
            view.put(DESCRIPTION, title);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructDropDownView", ex);
        }
        return root;
    }

    /**
     * list is placed as given under view.list, next to description.
     */
    public static JSONObject constructMessageWithList(String module, String action, String queryType, String description, JSONArray list) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.LIST.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(LIST, list);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * titles goes under the title key as an array, so view carries description, list and the
     * column titles side by side.
     */
    public static JSONObject constructMessageWithListColumns(String module, String action, String queryType, String description, JSONArray list, JSONArray titles) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.LIST_WITH_COLUMN.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(LIST, list);
            view.put(TITLE, titles);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * Writes the same list_with_column view type as constructMessageWithListColumns; the output
     * differs only by the extra graph object inside view.
     */
    public static JSONObject constructMessageWithListColumnsGraphs(String module, String action, String queryType, String description, JSONObject graph, JSONArray list, JSONArray titles) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.LIST_WITH_COLUMN.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            view.put(LIST, list);
            view.put(TITLE, titles);
            view.put(GRAPH, graph);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * Pairs titles and values by index into chart points, and titles sets the count. Extra values
     * are ignored. If values is shorter, get throws and the result holds only view_model.
     */
    public static JSONObject constructMessageWithGraph(String module, String action, String queryType, String description, ArrayList<String> titles, ArrayList values) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.GRAPH.viewType);
            JSONObject view = new JSONObject();
            view.put(DESCRIPTION, description);
            // Example: titles ["Up","Down"] with values [7,2] gives chart
            // [{"title":"Up","value":7},{"title":"Down","value":2}].
            JSONArray array = new JSONArray();
            for (int i = 0; i < titles.size(); i++) {
                JSONObject object2 = new JSONObject();
                object2.put(TITLE, titles.get(i));
                object2.put(VALUE, values.get(i));
                array.put(object2);
            }
            // An empty titles list still yields an empty chart array rather than no chart key.
            view.put(CHART, array);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructMessage ", ex);
        }
        return root;
    }

    /**
     * Unlike the other factories, the title here is stored under title, and the choices under
     * categories.
     */
    public static JSONObject constructDropDownView(String module, String action, String queryType, String title, ArrayList<String> options) {
        JSONObject root = new JSONObject();
        try {
            root.put(VIEW_MODEL, ViewTypes.DROPDOWN.viewType);
            JSONObject view = new JSONObject();
            // org.json's put overload for a Collection stores the ArrayList as a JSON array.
            view.put(CATEGORIES, options);
            view.put(TITLE, title);
            root.put(MODULE, module);
            root.put(ACTION, action);
            root.put(QUERY_TYPE, queryType);
            root.put(VIEW, view);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error at constructDropDownView", ex);
        }
        return root;
    }
}
