/*
 * Acts as the remote control bot module and routes chatbot queries and actions by name to the
 * matching worker class. onQuery handles only the "Remote Control History" table. It points the
 * query at the remotecontrol/history endpoint and delegates to RemoteControlChatBotQueries.
 * onAction handles only the "take remote control" action and delegates to
 * RemoteControlChatBotActions with the missing-slot list. An unknown name, or an exception while
 * reading the answer, falls through to a neutral "beyond my abilities" message. The nested
 * constant classes hold the strings the switches compare against.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.remote_control;

import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.me.dconpremise.server.ai.chatbot.framework.BotModule;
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

public class RemoteControlChatBotHandler implements BotModule {

	private Logger logger = Logger.getLogger("ChatBotClientLogger");

	protected static class ActionConstants {
		/**
		 * The switch on the answer's "actions" value uses String equality, so this must match
		 * exactly, including case.
		 */
		static final String REMOTE_CONTROL_ACTION = "take remote control";
	}

	protected static class Common {
		static final String REASON = "reason";
	}

	protected static class QueryConstants {
		static final String REMOTE_CONTROL_HISTORY = "Remote Control History";
	}


	@Override
	public JSONObject onQuery(JSONObject chatBotResponse, String tableName, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {

		try {
			// A response without an "answer" object throws here and ends in the fallback message
			// below.
			JSONObject answer = chatBotResponse.getJSONObject("answer");
			FilterModel.EndPoint endPoint = new FilterModel.EndPoint("remotecontrol", "history");
			// A null table name makes the String switch throw, which the catch turns into the
			// fallback message.
			switch (tableName) {
				case QueryConstants.REMOTE_CONTROL_HISTORY:
					MEDCTrackerChatBotImpl.remoteControlHistoryQuery();
					// Whatever the query class returns is passed straight through, even an empty
					// JSONObject.
					JSONObject object = RemoteControlChatBotQueries.getInstance().onQueryRemoteControlHistory(answer, operation, endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return object;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error at RemoteControlChatBotHandler onQuery ", e);
		}
		BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
		FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "unknown", ModelMaintainer.ActionType.QUERY.name());
		return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
	}

	@Override
	public JSONObject onAction(JSONObject object, JSONArray missingArray, APIRequest apiRequest) {
		try {
			JSONObject answer = object.getJSONObject("answer");

			// A missing "actions" key throws and leads to the fallback message.
			String action = answer.getString("actions");
			switch (action) {
				case ActionConstants.REMOTE_CONTROL_ACTION:
					JSONObject object1 = RemoteControlChatBotActions.getInstance().initRemoteControl(answer, missingArray, apiRequest);
                    return object1;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error at Inventory onAction ", e);
		}
		BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
		// The fallback is labeled as an ACTION, while onQuery's fallback is labeled as a QUERY, so
		// the client can tell the two apart.
		FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "unknown", ModelMaintainer.ActionType.ACTION.name());
		return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
	}
}
