/*
 * Turns a chatbot endpoint description plus optional filters into a framework API request, runs it
 * through APIUtil and hands back the result as a JSON array, a JSON object or a record count. All
 * three public query methods share constructRequest, which copies the servlet request and response
 * from the caller's APIRequest. Failures are logged and turned into an empty result or zero. Two
 * helpers reshape the JSON arrays that come back.
 */
package com.me.dconpremise.server.ai.chatbot.web.common;

import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBotAPIQueryUtil {

	private Logger logger = Logger.getLogger("ChatBotClientLogger");

	private static ChatBotAPIQueryUtil instance;
	/**
	 * Field names of each object produced by getKeyValue.
	 */
	public static final String VALUE = "value";
	public static final String KEY = "key";

	/**
	 * The first call creates the instance, and every later call returns that same one.
	 */
	public static ChatBotAPIQueryUtil getInstance() {
		if (instance == null) {
			instance = new ChatBotAPIQueryUtil();
		}
		return instance;
	}

	/**
	 * Returns an empty array when the output is not a JSONArray or when any exception is thrown.
	 */
	public JSONArray getJSONArray(FilterModel.EndPoint endPoint, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields sf, FilterModel.MandatoryFilter mf, APIRequest request) {
		JSONArray object = new JSONArray();
		try
		{
			// A new APIUtil per call means getOutput reflects only this invocation.
			APIUtil util = new APIUtil();
			APIRequest apiRequest = constructRequest(endPoint, applicableFilters, sf, mf, request);
			util.handleMethodInvocation(apiRequest);
			if(!(util.getOutput() instanceof JSONArray)) {
				return object;
			}
			return (JSONArray) util.getOutput();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Error on getJSONInfo ", ex);
			return object;
		}
	}

	public long getCount(FilterModel.EndPoint endPoint, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields sf, FilterModel.MandatoryFilter mf, APIRequest request) {
		try
		{
			APIUtil util = new APIUtil();
			APIRequest apiRequest = constructRequest(endPoint, applicableFilters, sf, mf, request);
			// constructRequest returns null when building fails, which is reported here as a count
			// of zero.
			if(apiRequest==null) {
				return 0;
			}
			// The count is read from the request's total after invocation rather than from the
			// output, so the page limit is set to 0 first.
			apiRequest.getParameterList().put("pagelimit","0");
			util.handleMethodInvocation(apiRequest);
			return apiRequest.getTotalRecords();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Error on getQueryInformation ", ex);
			return 0;
		}
	}

	public JSONObject getSummary(FilterModel.EndPoint endPoint, APIRequest request) {
		JSONObject object = new JSONObject();
		try
		{
			APIUtil util = new APIUtil();
			// No filters or search are added, so the parameters come only from the incoming
			// request.
			util.handleMethodInvocation(constructRequest(endPoint, null, null, null, request));
			if(!(util.getOutput() instanceof JSONObject)) {
				return object;
			}
			return (JSONObject) util.getOutput();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Error on getJSONInfo ", ex);
			return object;
		}
	}

	private APIRequest constructRequest(FilterModel.EndPoint endPoint,
										ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters,
										FilterModel.SearchFields sf,
										FilterModel.MandatoryFilter mf,
										APIRequest request) {
		try {
			APIRequestMapper.createRequestMapper();
			RequestMapper.Entity.Request req = APIRequestMapper.getRequestForUri(endPoint.name, endPoint.uri, endPoint.operation);
			APIRequest apiRequest = new APIRequest();
			// This reuses the caller's map by reference, so every put below also changes
			// request.parameterList.
			HashMap parametersList = (request.parameterList!=null)? request.parameterList: new HashMap();
			apiRequest.setParameterList(parametersList);
			apiRequest.setRequest(req);
			apiRequest.setHttpServletRequest(request.getHttpServletRequest());
			apiRequest.setHttpServletResponse(request.getHttpServletResponse());
			// Filters, then search fields, then the mandatory filter are written in that order, so
			// a later put replaces an earlier value under the same key.
			if(applicableFilters != null) {
				for(FilterModel.ApplicableFilter.FilterValue filter : applicableFilters) {
					parametersList.put(filter.filterParam, filter.filterValue);
				}
			}
			if(sf != null) {
				parametersList.put("searchtype", sf.paramName);
				parametersList.put("searchcolumn", sf.paramName);
				parametersList.put("searchvalue", sf.value);
			}
			if(mf != null) {
				// The id is stored as its toString text, like every other parameter value.
				parametersList.put(mf.paramName,mf.id.toString());
			}
			return apiRequest;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error on constructRequest ", e);
		}
		// Reached only after an exception, which callers treat as a failed request.
		return null;
	}

	/**
	 * For input [{"name":"a"},{"id":1}] and key "name", returns ["a",""], because optString gives
	 * an empty string for a missing key.
	 */
	public JSONArray getList(JSONArray input, String key) {
		JSONArray output = new JSONArray();
		for(int i = 0; i < input.length(); i++){
			output.put(input.optJSONObject(i).optString(key));
		}
		return output;
	}

	/**
	 * For input [{"id":5,"name":"x"}] with key "id" and value "name", returns
	 * [{"key":"5","value":"x"}]. If an exception is thrown, the pairs already built are kept.
	 */
	public JSONArray getKeyValue(JSONArray input, String key, String value) {
		JSONArray output = new JSONArray();
		try {
			for (int i = 0; i < input.length(); i++) {
				JSONObject keyValueObject = new JSONObject();
				keyValueObject.put(KEY, input.optJSONObject(i).optString(key));
				keyValueObject.put(VALUE, input.optJSONObject(i).optString(value));
				output.put(keyValueObject);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getting key value", e);
		}
		return output;
	}
}
