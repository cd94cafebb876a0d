/*
 * Contract a chatbot module implements. onQuery gets the entity JSON, query text, operation,
 * filter values, search fields and mandatory filters. onAction gets the entity with its filtered
 * entities. Both receive the APIRequest and return a JSONObject.
 */
package com.me.dconpremise.server.ai.chatbot.framework;

import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BotModule {
    JSONObject onQuery(JSONObject kEntity, String kQuery, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> filterValues, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilters, APIRequest apiRequest);

    JSONObject onAction(JSONObject kEntity, JSONArray filteredEntity, APIRequest apiRequest);
}
