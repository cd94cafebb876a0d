/*
 * Contract for building a bot response JSONObject from a query id, account id, action type, entity
 * JSON and the APIRequest.
 */
package com.me.dconpremise.server.ai.chatbot.framework;

import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import org.json.JSONObject;

public interface ModuleMapper {
    JSONObject mapBotResponse(long queryId, String accountId, ModelMaintainer.ActionType actionType, JSONObject kEntity, APIRequest apiRequest);
}
