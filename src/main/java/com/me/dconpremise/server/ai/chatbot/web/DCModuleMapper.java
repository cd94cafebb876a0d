/*
 * Turns the bot's parsed reply into the JSON shown to the user. mapBotResponse resolves the module
 * name, checks the login's role when both module and action are known, and picks a handler for
 * that module. For a query it unpacks the answer's filters and search fields and calls onQuery;
 * for an action it passes the missing parameters to onAction. An unknown module is answered only
 * for a scan action, and the user's permissions decide between patch and inventory scan. Every
 * other case, and any exception, returns the generic unsupported message.
 */
package com.me.dconpremise.server.ai.chatbot.web;

import static com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil.constructMessage;
import static com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil.constructMessageWithTitle;

import com.me.dconpremise.server.ai.chatbot.framework.BotModule;
import com.me.dconpremise.server.ai.chatbot.framework.ModuleMapper;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer.ActionType;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer.Module;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil.MessageType;
import com.me.dconpremise.server.ai.chatbot.web.modules.inventory.InvChatBotHandler;
import com.me.dconpremise.server.ai.chatbot.web.modules.patch.PatchChatBotHandler;
import com.me.dconpremise.server.ai.chatbot.web.modules.remote_control.RemoteControlChatBotHandler;
import com.me.dconpremise.server.ai.chatbot.web.modules.tools.ToolsChatBotHandler;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCModuleMapper implements ModuleMapper {

    private Logger logger = Logger.getLogger("ChatBotClientLogger");

    private static DCModuleMapper instance;

    /**
     * Action names matched against the answer's "actions" string when no module was recognised.
     */
    private static class ActionConstants {
        static final String SCAN = "scan";
    }

    public static DCModuleMapper getInstance() {
        if (instance == null) {
            instance = new DCModuleMapper();
        }
        return instance;
    }

    @Override
    public JSONObject mapBotResponse(long loginID, String module, ModelMaintainer.ActionType actionType, JSONObject responseJSON, APIRequest apiRequest) {
        try {
            BotModule chatBotHandler = null;
            ModelMaintainer.Module botModule = ModelMaintainer.Module.getModule(module);
            boolean isAuthorized = true;
            // The role is checked only when both module and action are known. Otherwise
            // isAuthorized stays true, and handleUnknownModule checks permissions itself.
            if (botModule != ModelMaintainer.Module.UNKNOWN && actionType != ModelMaintainer.ActionType.UNKNOWN) {
                isAuthorized = ModelMaintainer.Module.checkUserInRole(loginID, actionType, botModule);
            }
            if (!isAuthorized) {
                // The denial uses the requested module's name and ERROR as its type, so the reply
                // still shows which module was refused.
                return constructMessageWithTitle(botModule.dcModuleName, ChatBotConstants.ERROR, actionType.name(), "No access", "User does not have access to that module");
            }
            switch (botModule) {
                case INV:
                    chatBotHandler = new InvChatBotHandler();
                    break;
                case PATCH:
                    chatBotHandler = new PatchChatBotHandler();
                    break;
                case TOOLS:
                    chatBotHandler = new ToolsChatBotHandler();
                    break;
                case REMOTE_CONTROL:
                    chatBotHandler = new RemoteControlChatBotHandler();
                    break;
                case UNKNOWN:
                    // An unknown module returns here, before any handler is chosen.
                    return handleUnknownModule(loginID, actionType, responseJSON);
                default:
                    return sendUnsupportedMessage();
            }
            if (chatBotHandler == null) {
                logger.log(Level.SEVERE, "Unsupported module");
                return sendUnsupportedMessage();
            }

            switch (actionType) {
                case QUERY:
                    // getJSONObject, getString and getJSONArray throw JSONException when a key is
                    // missing or has the wrong type. So all five answer keys must be present, or
                    // the outer catch returns the unsupported message.
                    JSONObject answer = responseJSON.getJSONObject(ChatBotConstants.ANSWER);

                    ModelMaintainer.QueryOperation queryOperation = ModelMaintainer.QueryOperation.getQueryOperation(answer.getString(ChatBotConstants.OPERATION_TYPE));
                    String queryOn = answer.getString(ChatBotConstants.QUERY_ON);

                    FilterModel.MandatoryFilter mandatoryFilter = null;
                    JSONArray mandatoryFilterArray = answer.getJSONArray(ChatBotConstants.MANDATORY_FILTER);
                    // Only the first mandatory filter is used. An empty array passes null to the
                    // handler.
                    if (mandatoryFilterArray.length() > 0) {
                        mandatoryFilter = new FilterModel.MandatoryFilter(mandatoryFilterArray.getJSONObject(0));
                    }

                    ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters = new ArrayList<>();
                    JSONArray applicableFilterArray;
                    applicableFilterArray = answer.getJSONArray(ChatBotConstants.APPLICABLE_FILTERS);
                    // Every applicable filter is converted, in array order.
                    for (int i = 0; i < applicableFilterArray.length(); i++) {
                        applicableFilters.add(FilterModel.ApplicableFilter.getApplicableFilter(applicableFilterArray.getJSONObject(i)));
                    }

                    FilterModel.SearchFields searchFields = null;
                    JSONArray searchFieldsArray = answer.getJSONArray(ChatBotConstants.SEARCH_FIELDS);
                    // As with the mandatory filter, only the first search field is used, and an
                    // empty array gives null.
                    if (searchFieldsArray.length() > 0) {
                        searchFields = new FilterModel.SearchFields(searchFieldsArray.getJSONObject(0));
                    }
                    return chatBotHandler.onQuery(responseJSON, queryOn, queryOperation, applicableFilters, searchFields, mandatoryFilter, apiRequest);
                case ACTION:
                    try {
                        // optJSONArray gives null when missing_params is absent or is not an
                        // array, so onAction must accept null.
                        JSONArray queryMissingParams = responseJSON.getJSONObject(ChatBotConstants.ANSWER).optJSONArray(ChatBotConstants.MISSING_PARAMS);
                        return chatBotHandler.onAction(responseJSON, queryMissingParams, apiRequest);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UNKNOWN:
                    return sendUnsupportedMessage();
                default:
                    break;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "error at mapping bot response", e);
            return sendUnsupportedMessage();
        }
        // Reached after a failed ACTION or an action type with no case above.
        return sendUnsupportedMessage();
    }

    private JSONObject handleUnknownModule(long loginID, ModelMaintainer.ActionType actionType, JSONObject responseJSON) throws Exception {
        // Only an ACTION whose action string is exactly "scan" gets a scan reply; everything else
        // is unsupported.
        switch (actionType) {
            case ACTION:
                JSONObject answer = responseJSON.getJSONObject(ChatBotConstants.ANSWER);
                String action = answer.getString(ChatBotConstants.ACTIONS);
                switch (action) {
                    case ActionConstants.SCAN:
                        // Both permissions are read so the reply can name the one scan the user
                        // may run. For example, patch rights alone give the patch-scan message.
                        boolean hasPatchPermission = Module.checkUserInRole(loginID, ActionType.ACTION, Module.PATCH);
                        boolean hasInvPermission = Module.checkUserInRole(loginID, ActionType.ACTION, Module.INV);
                        return missingScanModule(hasPatchPermission, hasInvPermission);
                    default:
                        return sendUnsupportedMessage();
                }
            default:
                return sendUnsupportedMessage();
        }
    }

    /**
     * If both are allowed, the user is asked which scan they mean. If one is allowed, that scan is
     * reported as started. If neither is allowed, a no-access error is returned, labelled with the
     * patch module.
     */
    private JSONObject missingScanModule(boolean isPatchAuthorized, boolean isInvAuthorized) {
        if (isPatchAuthorized && isInvAuthorized) {
            // This reply is NEUTRAL and uses UNKNOWN for the module and type, which tells the user
            // a follow-up is needed.
            return constructMessage(Module.UNKNOWN.dcModuleName, ActionType.UNKNOWN.name(), ActionType.ACTION.name(), "Are you asking for a inventory scan or patch scan", MessageType.NEUTRAL);
        }
        else if (isPatchAuthorized) {
            return constructMessageWithTitle(Module.PATCH.dcModuleName, ChatBotConstants.PATCH_SCAN, ActionType.ACTION.name(), "Patch Scan", "Patch scan has been initiated");
        }
        else if (isInvAuthorized) {
            return constructMessageWithTitle(Module.INV.dcModuleName, ChatBotConstants.INVENTORY_SCAN, ActionType.ACTION.name(), "Inventory Scan", "Inventory scan has been initiated");
        }
        else {
            return constructMessageWithTitle(Module.PATCH.dcModuleName, ChatBotConstants.ERROR, ActionType.ACTION.name(), "No access", "Sorry you have no access to do a scan!");
        }
    }

    /**
     * A single generic reply serves every unsupported, unauthorised-path-free or failed case, so
     * callers always get a JSON object, never null.
     */
    private JSONObject sendUnsupportedMessage() {
        return constructMessageWithTitle(Module.UNKNOWN.dcModuleName, ActionType.UNKNOWN.name(), ActionType.UNKNOWN.name(), ChatBotConstants.UNSUPPORTED, "We are trying to improve");
    }
}
