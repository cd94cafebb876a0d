/*
 * Handles chatbot requests from the web API. query forwards the user's text to a separate chatbot
 * process and turns its reply into a view message, while confirmAction carries out or rejects an
 * action the bot proposed earlier. Both paths can end in initHandling, which hands the bot's
 * answer to DCModuleMapper with a flag saying whether the user has confirmed it. Errors are caught
 * rather than thrown.
 */
package com.me.dconpremise.server.ai.chatbot.api;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dconpremise.server.ai.chatbot.web.ChatBotProcessCommunicator;
import com.me.dconpremise.server.ai.chatbot.web.DCModuleMapper;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ChatBotAPIDataCollector {
    private Logger logger;

    public ChatBotAPIDataCollector() {
        this.logger = Logger.getLogger("ChatBotClientLogger");
    }

    public JSONObject query(final APIRequest apiRequest) {
        JSONObject response = new JSONObject();
        try {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // MSP setups, and Professional edition with the TOOLSADDON product type, get a neutral
            // notice before the bot is contacted.
            if (isMSP) {
                return ViewModelConstructorUtil.constructMessage(ModelMaintainer.Module.UNKNOWN.dcModuleName, "unknown",
                        ModelMaintainer.ActionType.UNKNOWN.name(), "Currently MSP is not supported", ViewModelConstructorUtil.MessageType.NEUTRAL);
            }

            String productType = LicenseProvider.getInstance().getProductType();
            if (new DCLicenseImpl().isProfessionalEdition() && productType.equalsIgnoreCase("TOOLSADDON")) {
                return ViewModelConstructorUtil.constructMessage(ModelMaintainer.Module.UNKNOWN.dcModuleName, "unknown",
                        ModelMaintainer.ActionType.UNKNOWN.name(), "Feature is available only for Enterprise and UEM users", ViewModelConstructorUtil.MessageType.NEUTRAL);
            }

            String query = (String) apiRequest.getParameterList().get("input");

            if (query == null || query.isEmpty()) {
                response = new JSONObject();
                response.put("error", "input parameter is null");
                return response;
            }

            // The whole request parameter map is sent along with the query text; the reply is
            // either one of the process status words below or a JSON document.
            String chatbotResponse = ChatBotProcessCommunicator.getInstance().sendMessage(new JSONObject(apiRequest.getParameterList()), query);

            switch (chatbotResponse) {
                // Whether the chatbot process is starting or was killed, the user gets the same
                // waiting notice, and each case is also reported to the tracker.
                case "STARTING_PROCESS":
                    MEDCTrackerChatBotImpl.startingProcess();
                    return ViewModelConstructorUtil.constructMessage(ModelMaintainer.Module.UNKNOWN.dcModuleName, "unknown",
                            ModelMaintainer.ActionType.UNKNOWN.name(), "Initiating Zia. This might take a minute or two.", ViewModelConstructorUtil.MessageType.NEUTRAL);
                case "PROCESS_KILLED":
                    MEDCTrackerChatBotImpl.processKilled();
                    return ViewModelConstructorUtil.constructMessage(ModelMaintainer.Module.UNKNOWN.dcModuleName, "unknown",
                            ModelMaintainer.ActionType.UNKNOWN.name(), "Initiating Zia. This might take a minute or two.", ViewModelConstructorUtil.MessageType.NEUTRAL);
                case "COULD_NOT_START_PROCESS":
                    MEDCTrackerChatBotImpl.couldNotStartProcess();
                    return ViewModelConstructorUtil.constructMessage(ModelMaintainer.Module.UNKNOWN.dcModuleName, "unknown",
                            ModelMaintainer.ActionType.UNKNOWN.name(), "Couldn't initiate Zia in this device. Contact support.", ViewModelConstructorUtil.MessageType.NEUTRAL);
                default:
                    JSONObject botResponse = new JSONObject(chatbotResponse);
                    // optString yields an empty string when the key is absent, so an empty value
                    // means the query is supported and is handled as unconfirmed; any other value
                    // counts as unsupported.
                    String unsupported = botResponse.optString("Unsupported Query");
                    if (unsupported != null && unsupported.isEmpty()) {
                        response = this.initHandling(botResponse, apiRequest, false);
                        // break leaves the switch so the mapped response is returned at the end of
                        // the method.
                        break;
                    }
                    MEDCTrackerChatBotImpl.unsupportedQuery();
                    response = new JSONObject();
                    response.put("error", "That is beyond my abilities at the moment. I'll try to improve");
                    return response;
            }
        } catch (Exception e) {
            // Any failure, including a null reply or one that is not valid JSON, ends here, and
            // the caller gets a generic error object.
            this.logger.log(Level.SEVERE, "Error accessing chatbot ", e);
            response = new JSONObject();
            try {
                response.put("error", "An unknown error occured!!");
            } catch (Exception e1) {
                this.logger.log(Level.SEVERE, "Error sending error response ", e);
            }
        }
        return response;
    }

    public JSONObject confirmAction(final APIRequest apiRequest) {
        JSONObject response = new JSONObject();
        try {
            // parseBoolean gives false for a missing parameter or any text other than "true" in
            // any case, so only an explicit true runs the action.
            boolean didAccept = Boolean.parseBoolean((String) apiRequest.getParameterList().get("didaccept"));
            // The action is parsed before the accept check, so malformed action text fails even
            // for a rejection, and the caller then gets an empty object because this catch adds no
            // error field.
            JSONObject action = new JSONObject((String) apiRequest.getParameterList().get("action"));
            if (!didAccept) {
                response.put("message", "Action rejected successfully");
            } else {
                response = this.initHandling(action, apiRequest, true);
            }
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "Error at confirmAction ", e);
        }
        return response;
    }

    private JSONObject initHandling(JSONObject botResponse, APIRequest apiRequest, boolean isActionConfirmed) throws Exception {
        // The bot reply must hold an "answer" object with a "query_type"; without them
        // getJSONObject or getString throws to the caller's catch.
        JSONObject answer = botResponse.getJSONObject("answer");
        // The confirmation flag is written into the answer object itself, so it travels inside
        // botResponse to the module mapper.
        answer.put("is_confirmed", isActionConfirmed);
        Long loginId = (Long) apiRequest.getParameterList().get("loginid");
        // A missing module falls back to the UNKNOWN module value.
        String module = answer.optString("module", ModelMaintainer.Module.UNKNOWN.value);
        ModelMaintainer.ActionType actionType = ModelMaintainer.ActionType.getActionType(answer.getString("query_type"));
        return DCModuleMapper.getInstance().mapBotResponse(loginId, module, actionType, botResponse, apiRequest);
    }
}
