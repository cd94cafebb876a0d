/*
 * Dispatches a chatbot query by its table name to the matching method of the shared
 * PatchChatBotQueries instance. The "answer" object of the bot response goes with the operation,
 * filters, search fields and default request, all passed on unchanged, and the query method's
 * result is returned as it is. An unknown table name, any exception on the way, and every action
 * request all end in the one private fallback, so each of them produces the same neutral view
 * model for the patch module.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.patch;

import com.me.dconpremise.server.ai.chatbot.framework.BotModule;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chatbot module for patch management: routes the patch queries (all patches, their computers,
 * patch systems, scan systems, configurations) to PatchChatBotQueries, counting each in the usage
 * tracking, and answers anything else, and every action, with the neutral "beyond my abilities"
 * message, since the patch module offers no chatbot actions.
 */
public class PatchChatBotHandler implements BotModule {

    private Logger logger = Logger.getLogger("ChatBotClientLogger");

    /**
     * Table names the framework passes in as tableName; the switch compares them as exact,
     * case-sensitive strings, so a renamed constant stops that query from being routed.
     */
    protected static class QueryConstants {
        static final String ALL_PATCHES = "All Patches";
        static final String ALL_PATCHES_COMPUTERS = "All Patches Computers";
        static final String PATCH_SYSTEMS = "Patch Systems";
        static final String PATCH_SCAN_SYSTEMS = "Patch Scan Systems";
        static final String PATCH_CONFIGURATIONS = "Patch Configurations";
    }

    @Override
    public JSONObject onQuery(JSONObject chatBotResponse, String tableName, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
        try {
            // getJSONObject throws when the response has no "answer" object; the catch below turns
            // that into the fallback.
            JSONObject answer = chatBotResponse.getJSONObject("answer");
            PatchChatBotQueries queries = PatchChatBotQueries.getInstance();
            // A null tableName makes the String switch throw a NullPointerException, which also
            // ends in the fallback.
            switch (tableName) {
                case QueryConstants.ALL_PATCHES:
                    // Each usage counter is incremented before its query runs, so a query that
                    // then fails is still counted.
                    METrackerUtil.incrementMETrackParams("Zia_Chatbot_All_Patches");
                    return queries.onQueryAllPatches(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                case QueryConstants.ALL_PATCHES_COMPUTERS:
                    METrackerUtil.incrementMETrackParams("Zia_Chatbot_All_Patches_Computers");
                    return queries.onQueryAllPatchComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                case QueryConstants.PATCH_SYSTEMS:
                    METrackerUtil.incrementMETrackParams("Zia_Chatbot_Patch_Systems");
                    return queries.onQueryPatchSystems(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                case QueryConstants.PATCH_SCAN_SYSTEMS:
                    METrackerUtil.incrementMETrackParams("Zia_Chatbot_Patch_Scan_Systems_Query");
                    return queries.onPatchScanSystems(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                case QueryConstants.PATCH_CONFIGURATIONS:
                    METrackerUtil.incrementMETrackParams("Zia_Chatbot_Patch_Configurations");
                    return queries.onQueryPatchConfigurations(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                default:
                    // Unknown table names leave the switch and reach the fallback after the try
                    // block.
                    break;
            }
        } catch (Exception e) {
            // Exceptions from the query methods are logged and never reach the caller; the user
            // gets the neutral message instead.
            logger.log(Level.SEVERE, "Error at Patch onQuery ", e);
        }
        return fallback(ModelMaintainer.ActionType.QUERY);
    }

    @Override
    public JSONObject onAction(JSONObject chatBotResponse, JSONArray missingArray, APIRequest apiRequest) {
        logger.log(Level.INFO, "Patch chatbot action asked; the patch module has none");
        // The arguments are ignored; every action gets the fallback with the query type ACTION.
        return fallback(ModelMaintainer.ActionType.ACTION);
    }

    /**
     * Builds the neutral reply with action "unknown" and the enum's name (QUERY or ACTION) as
     * query type; the ViewModel only carries these three values into constructMessage.
     */
    private JSONObject fallback(ModelMaintainer.ActionType type) {
        BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.PATCH.dcModuleName, "unknown", type.name());
        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
    }
}
