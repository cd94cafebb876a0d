/*
 * Routes chatbot requests for the tools module. onQuery always answers with a neutral fallback
 * message. onAction reads the action name from the answer object and hands the matching request to
 * the shared ToolsChatBotActions instance. Any action it does not match, and any JSON error while
 * reading the answer, ends in the same neutral fallback built through ViewModelConstructorUtil,
 * tagged with the action type QUERY or ACTION.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.tools;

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
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsChatBotHandler implements BotModule {

	protected Logger logger = Logger.getLogger("ChatBotClientLogger");
	
	/**
	 * Action names are compared by exact string equality in onAction, so case, spacing and the
	 * underscore in DELETE_ANNOUNCEMENT must match the incoming value. CREATE_ANNOUNCEMENT,
	 * ADD_SHUTDOWN_TASK and SCHEDULE_WAKEUP have no case in that switch, so those actions get the
	 * fallback reply.
	 */
	protected static class ActionConstants {
		final static String WAKE_UP = "wake up";
		final static String CREATE_ANNOUNCEMENT = "create announcement";
		final static String REMOTE_SHUTDOWN = "remote shutdown";
		final static String ADD_SHUTDOWN_TASK = "add shutdown task";
		final static String EXECUTE_SHUTDOWN_TASK_NOW  = "execute shutdown task now";
		final static String REMOVE_SHUTDOWN_TASK ="remove shutdown task";
		final static String SCHEDULE_WAKEUP = "schedule wakeup";
		final static String DELETE_ANNOUNCEMENT = "delete_announcement";
		final static String SUSPEND_ANNOUNCEMENT = "suspend announcement";
	}
	
	/**
	 * Key names and values shared within the package; none of them are read in this class.
	 */
	protected static class Common {
		final static String MESSAGE = "message";
		final static String MESSAGE_TITLE = "message_title";
		final static String TASK_OPERATION = "task_operation";
		final static String TASK_NAME = "task_name";
		final static String SHUTDOWN = "shutdown";
		final static String HIBERNATE = "hibernate";
		final static String RESTART = "restart";
		final static String LOCK = "lock";
		final static String STAND_BY = "stand by";
		final static String SHUTDOWN_TASK = "shutdown_task";
		final static String ANNOUNCEMENT = "announcement";
		final static String START_TIME = "start_time";
		final static String COLLECTION_ID = "collection_id";
	}
	
	@Override
	public JSONObject onQuery(JSONObject chatBotResponse, String queryType, ModelMaintainer.QueryOperation queryOperation,ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		// Every query gets this same reply and none of the parameters are read. The view model is
		// built only to supply the module, an action of unknown and the QUERY type.
		BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
		FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "unknown", ModelMaintainer.ActionType.QUERY.name());
		return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(),ViewModelConstructorUtil.MessageType.NEUTRAL);
	}

	@Override
	public JSONObject onAction(JSONObject chatBotResponse, JSONArray missingArray, APIRequest apiRequest) {
		try {
			// getJSONObject and getString throw JSONException when the answer object or its
			// actions key is absent; the catch below logs it and falls through to the fallback
			// reply.
			JSONObject answer = chatBotResponse.getJSONObject("answer");
			String action = answer.getString("actions");
			// The wake-up and suspend-announcement handlers get only the answer, while the
			// shutdown and delete handlers also receive the whole chatbot response.
			switch(action) {
				case ActionConstants.WAKE_UP:
					return ToolsChatBotActions.getInstance().wakeupComputers(answer, missingArray, apiRequest);
				case ActionConstants.REMOTE_SHUTDOWN:
					return ToolsChatBotActions.getInstance().remoteShutdown(chatBotResponse,answer, missingArray, apiRequest);
				case ActionConstants.EXECUTE_SHUTDOWN_TASK_NOW:
					return ToolsChatBotActions.getInstance().executeShutdownTaskNow(chatBotResponse,answer, missingArray, apiRequest);
				case ActionConstants.REMOVE_SHUTDOWN_TASK:
					return ToolsChatBotActions.getInstance().removeShutdownTask(chatBotResponse,answer,missingArray, apiRequest);
				case ActionConstants.DELETE_ANNOUNCEMENT:
					return ToolsChatBotActions.getInstance().deleteAnnouncement(chatBotResponse,answer,missingArray, apiRequest);
				case ActionConstants.SUSPEND_ANNOUNCEMENT:
					return ToolsChatBotActions.getInstance().suspendAnnouncement(answer,missingArray, apiRequest);
			}
		} catch(JSONException e) {
			logger.log(Level.SEVERE, "Error on Tools action",e);
		}	
		// Reached when the action matched no case or reading the JSON failed; the reply matches
		// onQuery's except that the type is ACTION.
		BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
		FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "unknown", ModelMaintainer.ActionType.ACTION.name());
		return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(),ViewModelConstructorUtil.MessageType.NEUTRAL);
	}
	
}
