/*
 * Answers patch-module chatbot queries by fetching data through ChatBotAPIQueryUtil and packaging
 * it into view-model JSON with ViewModelConstructorUtil. Each public query handler picks a fixed
 * endpoint and view model, then branches on the QueryOperation: LIST fetches rows and turns raw
 * status codes into readable labels, COUNT asks for a total, and SUMMARY builds a chart. The
 * private summary helpers all read the same patch summary endpoint, each taking a different
 * section of it. LIST views that show a chart call a summary helper too, so one LIST answer
 * combines two separate fetches. Every handler catches all exceptions, logs them and returns
 * whatever result it holds, which is an empty JSONObject unless the final build step finished.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.patch;

import com.me.dconpremise.server.ai.chatbot.web.common.ChatBotAPIQueryUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.ApplicableFilter.FilterValue;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.EndPoint;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.MandatoryFilter;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.SearchFields;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.ViewModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer.ActionType;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer.Module;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer.QueryOperation;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no query state of its own; every handler builds its endpoint and view model locally, so
 * calls do not depend on each other or on call order.
 */
public class PatchChatBotQueries {
	/**
	 * Instance field, but Logger.getLogger returns the same named logger to every instance.
	 */
	private Logger logger = Logger.getLogger("ChatBotClientLogger");
	private static PatchChatBotQueries instance;

	public PatchChatBotQueries() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * public constructor still lets other code create separate instances.
	 */
	public static PatchChatBotQueries getInstance() {
		if (instance == null) {
			instance = new PatchChatBotQueries();
		}
		return instance;
	}

	/**
	 * Handles questions about all patches, so LIST, COUNT and SUMMARY each return a different JSON
	 * answer; any other operation leaves the switch without a match and returns an empty
	 * JSONObject.
	 */
	JSONObject onQueryAllPatches(JSONObject answers, QueryOperation operation, ArrayList<FilterValue> applicableFilters, SearchFields searchFields, MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		// The same endpoint and filters feed both the LIST rows and the COUNT total, so both
		// answers reflect the same filtered set.
		EndPoint endPoint = new EndPoint("patch", "allpatches");
		ViewModel viewModel = new ViewModel(Module.PATCH.dcModuleName, "All Patches", ActionType.QUERY.name());

		try {
			ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();

			switch (operation) {
			case LIST: {
				// The header array holds the column titles, and their order must match the key
				// order passed to getKeyValue below: description first, severity second.
				JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				JSONArray array = new JSONArray();
				array.put("Patch Description");
				array.put("Severity");
				// Each returned object carries the severity under "value", which the loop below
				// overwrites in place with a label.
				JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "patch_description", "severity");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					String value = object.getString("value");
					// Severity codes are compared as strings, so a row with value "3" becomes
					// "Important", and anything outside "0" to "4", such as "5" or an empty
					// string, becomes "--".
					switch (value) {
					case "0":
						object.put("value", "Unrated");
						break;
					case "1":
						object.put("value", "Low");
						break;
					case "2":
						object.put("value", "Moderate");
						break;
					case "3":
						object.put("value", "Important");
						break;
					case "4":
						object.put("value", "Critical");
						break;
					default:
						object.put("value", "--");
					}
				}
				BotResponse response = new BotResponse("Here's the list of patches you asked for");
				// The chart comes from getAllPatchSummary, which catches its own errors; if the
				// summary fetch fails the list is still sent, with an empty JSONObject as its
				// graph.
				result = ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), getAllPatchSummary(defaultRequest), jsonArray, array);
			}
				break;
			case COUNT: {
				long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				BotResponse response = new BotResponse("Here's the total number of patches");
				result = ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), count);
			}
				break;
			case SUMMARY: {
				// SUMMARY ignores the filters and search fields and returns only the
				// installed-versus-missing chart.
				result = getAllPatchSummary(defaultRequest);

			}
				break;
			}
		} catch (Exception e) {
			// A failure in any branch, including a null operation reaching the switch, ends up
			// here, and the method returns the empty result created at the start.
			logger.log(Level.SEVERE, "Error on onQueryComputers", e);
		}

		return result;
	}

	/**
	 * Builds a two-bar chart from the "patch_summary" section; titles and values are parallel
	 * lists, so index 0 pairs "Installed Patches" with installed_patches and index 1 pairs
	 * "Missing Patches" with missing_patches.
	 */
	private JSONObject getAllPatchSummary(APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "summary");
		ViewModel viewModel = new ViewModel(Module.PATCH.dcModuleName, "All Patches", ActionType.QUERY.name());

		try {
			JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
			// getJSONObject and getInt throw when a key is missing or not numeric, which sends
			// control to the catch block and yields an empty JSONObject.
			JSONObject patchSummary = summary.getJSONObject("patch_summary");

			ArrayList<String> titles = new ArrayList<String>();
			titles.add("Installed Patches");
			titles.add("Missing Patches");

			ArrayList<Integer> values = new ArrayList<Integer>();
			values.add(patchSummary.getInt("installed_patches"));
			values.add(patchSummary.getInt("missing_patches"));

			BotResponse response = new BotResponse("Here's the complete Patch Summary");

			// If the counts were 40 installed and 12 missing, the chart receives titles [Installed
			// Patches, Missing Patches] with values [40, 12].
			result = ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on getAllPatchSummary", e);
		}
		return result;
	}

	/**
	 * Lists or counts the computers tied to a patch; it has no SUMMARY branch, so a SUMMARY
	 * request returns an empty JSONObject.
	 */
	JSONObject onQueryAllPatchComputers(JSONObject answers, QueryOperation operation, ArrayList<FilterValue> applicableFilters, SearchFields searchFields, MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		// Unlike the other handlers, this endpoint is built with a third argument, "patchid".
		EndPoint endPoint = new EndPoint("patch", "allpatchdetails", "patchid");
		ViewModel viewModel = new ViewModel(ModelMaintainer.Module.PATCH.dcModuleName, "All Patches Computers", ActionType.QUERY.name());

		try {
			ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();

			switch (operation) {
			case LIST: {
				JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);

				BotResponse response = new BotResponse("Here's the list of computers you asked for");
				// getList reduces each fetched row to its resource_name, so the answer is a plain
				// list of names with no columns or chart.
				result = ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType,
						response.getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option, "resource_name"));
			}
				break;
			case COUNT: {
				long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				BotResponse response = new BotResponse("Here is the number of computers you asked for");
				result = ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), count);
			}
				break;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on onQueryComputers", e);
		}

		return result;
	}

	/**
	 * Handles questions about system health: LIST shows each computer with a health label plus the
	 * system summary chart, COUNT gives the filtered total, and SUMMARY gives only the chart.
	 */
	JSONObject onQueryPatchSystems(JSONObject answers, QueryOperation operation, ArrayList<FilterValue> applicableFilters, SearchFields searchFields, MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "allsystems");
		ViewModel viewModel = new ViewModel(ModelMaintainer.Module.PATCH.dcModuleName, "Patch Systems", ActionType.QUERY.name());

		try {
			ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();

			switch (operation) {
			case LIST: {
				JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				JSONArray array = new JSONArray();
				array.put("Computer Name");
				array.put("Health Status");
				JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "resource_name", "resource_health_status");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					String value = object.getString("value");
					// Health codes map "0" to "Unknown" up to "3" to "Highly Vulnerable"; any
					// other string, such as "4", shows "--".
					switch (value) {
					case "0":
						object.put("value", "Unknown");
						break;
					case "1":
						object.put("value", "Healthy");
						break;
					case "2":
						object.put("value", "Vulnerable");
						break;
					case "3":
						object.put("value", "Highly Vulnerable");
						break;
					default:
						object.put("value", "--");
					}
				}
				BotResponse response = new BotResponse("Here's the list of computers you asked for");
				// Fetched after the label loop and separate from the list request, so an error
				// here only empties the chart while the list still goes out.
				JSONObject graph = getPatchSystemsSummary(defaultRequest);

				result = ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), graph, jsonArray, array);
			}
				break;
			case COUNT: {
				long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				BotResponse response = new BotResponse("Here's the total number of computers");
				result = ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), count);
			}
				break;
			case SUMMARY:
				result = getPatchSystemsSummary(defaultRequest);
				break;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on onQueryComputers", e);
		}

		return result;
	}

	/**
	 * Reads the "system_summary" section of the same endpoint used by the other summary helpers,
	 * and builds a four-bar chart from it.
	 */
	private JSONObject getPatchSystemsSummary(APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "summary");
		ViewModel viewModel = new ViewModel(Module.PATCH.dcModuleName, "Patch Scan Systems", ActionType.QUERY.name());

		try {
			JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
			JSONObject patchSummary = summary.getJSONObject("system_summary");

			ArrayList<String> titles = new ArrayList<String>();
			// Title order must match the order of the values added below, because the graph pairs
			// them by index.
			titles.add("Highly Vulnerable");
			titles.add("Vulnerable");
			titles.add("Healthy");
			titles.add("Not Available");

			ArrayList<Integer> values = new ArrayList<Integer>();
			values.add(patchSummary.getInt("highly_vulnerable_systems"));
			// The "Vulnerable" bar is filled from moderately_vulnerable_systems, and "Not
			// Available" further down is filled from health_unknown_systems.
			values.add(patchSummary.getInt("moderately_vulnerable_systems"));
			values.add(patchSummary.getInt("healthy_systems"));
			values.add(patchSummary.getInt("health_unknown_systems"));

			BotResponse response = new BotResponse("Here's the complete Systems Summary");

			result = ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on getPatchSystemsSummary", e);
		}
		return result;
	}

	/**
	 * Handles questions about patch scan results; it has the same LIST, COUNT and SUMMARY
	 * structure as the other handlers, but uses the scan details endpoint.
	 */
	JSONObject onPatchScanSystems(JSONObject answers, QueryOperation operation, ArrayList<FilterValue> applicableFilters, SearchFields searchFields, MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "scandetails");
		ViewModel viewModel = new ViewModel(Module.PATCH.dcModuleName, "Patch Scan Systems", ActionType.QUERY.name());

		try {
			ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();

			switch (operation) {
			case LIST: {
				JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				JSONArray array = new JSONArray();
				array.put("Computer Name");
				array.put("Scan Status");
				JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "resource_name", "scan_status");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					String value = object.getString("value");
					// Scan status codes "226" to "229" map to Failed, In Progress, Success and Not
					// Done; any other value, for example "230", is labelled "Yet to Scan" rather
					// than "--".
					switch (value) {
					case "226":
						object.put("value", "Failed");
						break;
					case "227":
						object.put("value", "In Progress");
						break;
					case "228":
						object.put("value", "Success");
						break;
					case "229":
						object.put("value", "Not Done");
						break;
					default:
						object.put("value", "Yet to Scan");
					}
				}
				BotResponse response = new BotResponse("Here's list of computers you asked for");
				// This chart uses the scan summary, so the rows and the chart come from two
				// different endpoints.
				JSONObject graph = getPatchScanSystemsSummary(defaultRequest);

				result = ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), graph, jsonArray, array);
			}
				break;
			case COUNT: {
				long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				BotResponse response = new BotResponse("Here's the number of computers");
				result = ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), count);
			}
				break;
			case SUMMARY:
				result = getPatchScanSystemsSummary(defaultRequest);
				break;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on onQueryComputers", e);
		}

		return result;
	}

	/**
	 * Reads the "patch_scan_summary" section and builds a three-bar chart of success, failure and
	 * unscanned counts, paired with the titles by index.
	 */
	private JSONObject getPatchScanSystemsSummary(APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "summary");
		ViewModel viewModel = new ViewModel(Module.PATCH.dcModuleName, "Patch Scan Systems", ActionType.QUERY.name());

		try {
			JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
			JSONObject patchSummary = summary.getJSONObject("patch_scan_summary");

			ArrayList<String> titles = new ArrayList<String>();
			titles.add("Scan Success");
			titles.add("Scan Failed");
			titles.add("Not Scanned");

			ArrayList<Integer> values = new ArrayList<Integer>();
			// If the section held 30 successes, 5 failures and 8 unscanned, the values list would
			// be [30, 5, 8] under [Scan Success, Scan Failed, Not Scanned].
			values.add(patchSummary.getInt("scan_success_count"));
			values.add(patchSummary.getInt("scan_failure_count"));
			values.add(patchSummary.getInt("unscanned_system_count"));

			BotResponse response = new BotResponse("Here is the complete Systems Summary");

			result = ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on getPatchScanSystemsSummary", e);
		}
		return result;
	}

	/**
	 * Lists patch configurations with a deployment status; only LIST is handled, so COUNT or
	 * SUMMARY return an empty JSONObject.
	 */
	JSONObject onQueryPatchConfigurations(JSONObject answers, QueryOperation operation, ArrayList<FilterValue> applicableFilters, SearchFields searchFields, MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
		JSONObject result = new JSONObject();

		EndPoint endPoint = new EndPoint("patch", "viewconfig");
		ViewModel viewModel = new ViewModel(ModelMaintainer.Module.PATCH.dcModuleName, "Patch Configurations", ActionType.QUERY.name());

		try {
			ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();

			switch (operation) {
			case LIST: {
				JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
				JSONArray array = new JSONArray();
				array.put("Patch Configurations");
				array.put("Deployment Status");
				// Rows pair collection_name with status_label, and the loop below turns each
				// status key into a readable label.
				JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "collection_name", "status_label");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					String value = object.getString("value");
					// Matching is exact and case-sensitive, so a status key must match a case
					// string character for character, including the capital E in the Expired key;
					// anything else shows "--".
					switch (value) {
					case "226":
					case "dc.db.config.status.draft":
						object.put("value", "Draft");
						break;
					case "dc.db.config.status.ready_to_execute":
						object.put("value", "Ready to execute");
						break;
					case "dc.db.config.status.in_progress":
						object.put("value", "In Progress");
						break;
					case "dc.db.config.status.retry_in_progress":
						object.put("value", "Retry in progress");
						break;
					case "dc.db.config.status.executed":
						object.put("value", "Executed");
						break;
					case "dc.db.config.status.suspended":
						object.put("value", "Suspended");
						break;
					case "dc.db.config.status.Expired":
						object.put("value", "Expired");
						break;
					default:
						object.put("value", "--");
					}

				}
				BotResponse response = new BotResponse("Here's the list of configurations");
				// Unlike the other LIST answers, this one uses constructMessageWithListColumns and
				// carries no chart, so no summary fetch is made.
				result = ViewModelConstructorUtil.constructMessageWithListColumns(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), jsonArray, array);
			}
				break;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on onQueryComputers", e);
		}

		return result;
	}
}
