/*
 * Runs remote control history queries through ChatBotAPIQueryUtil and shapes their results as
 * chatbot messages. One instance is shared and is created on first use.
 * onQueryRemoteControlHistory branches on the operation. COUNT returns a message carrying the
 * record count. LIST fetches the records and builds a list message from their "computer_name"
 * values. Any other operation, or a failure inside the query utility, returns an empty JSONObject
 * rather than a message.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.remote_control;

import com.me.dconpremise.server.ai.chatbot.web.common.ChatBotAPIQueryUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteControlChatBotQueries {
    private Logger logger = Logger.getLogger("ChatBotClientLogger");

    private static RemoteControlChatBotQueries instance;

    public static RemoteControlChatBotQueries getInstance() {
        if (instance == null) {
            instance = new RemoteControlChatBotQueries();
        }
        return instance;
    }

    /**
     * Package-private; the remote control handler calls this with the history endpoint it has
     * already built.
     */
    JSONObject onQueryRemoteControlHistory(JSONObject answers, ModelMaintainer.QueryOperation operation, FilterModel.EndPoint endPoint, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
        JSONObject result = new JSONObject();
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "Remote Control History", ModelMaintainer.ActionType.QUERY.name());
        try {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT: {
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType,
                            new BotResponse("Here is what I found!").getResponse(), count);
                }
                case LIST: {
                    // The records come back as a JSONArray, and getList extracts each record's
                    // "computer_name" for the displayed list.
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType,
                            new BotResponse("Here is what I found!").getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option, "computer_name"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        // This is still the empty object created at the start, returned for unhandled operations
        // and after a caught exception.
        return result;
    }
}
