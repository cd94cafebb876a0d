/*
 * Turns a chatbot "take remote control" answer into a call to the remote control connect API, and
 * wraps the outcome as a chatbot message. initRemoteControl first checks the slots the bot reports
 * as missing. It asks for a computer name, or for a reason when the settings call for one. It then
 * checks that the target is a computer, resolves its resource id, and invokes the connect API
 * through APIUtil with the caller's servlet request and response. A reply without an error code
 * gives the connection URI as a success message. Three known error codes map to their own failure
 * messages, and anything else, including a thrown exception, ends in a generic failure message.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.remote_control;

import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteControlChatBotActions {

    private Logger logger = Logger.getLogger("ChatBotClientLogger");
    private static RemoteControlChatBotActions instance;

    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static RemoteControlChatBotActions getInstance() {
        if (instance == null) {
            instance = new RemoteControlChatBotActions();
        }
        return instance;
    }

    public JSONObject initRemoteControl(final JSONObject answerJSON, final JSONArray missingArray, final APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "take remote control", ModelMaintainer.ActionType.QUERY.name());
        try {
            // The first missing entry that produces a prompt ends the method, so order matters:
            // for ["reason","target"] with the reason box off, the loop skips past "reason" and
            // then asks for the computer name.
            if (missingArray != null && missingArray.length() > 0) {
                for (int i = 0; i < missingArray.length(); i++) {
                    switch (missingArray.optString(i)) {
                        case "target":
                            BotResponse response = new BotResponse("Specify the name of the computer to remotely connect to");
                            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                        case "reason":
                            // A missing reason only matters when the reason box is enabled in the remote control settings
                            HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(1L);
                            // A missing or non-Integer setting throws here, and the outer catch
                            // turns that into the generic failure message.
                            String reasonBox = ((Integer) settingsHash.get("IS_REASONBOX_ENABLED")).toString();
                            // Only the exact string "100" triggers the reason prompt; any other
                            // value breaks out of the switch and the loop continues.
                            if (reasonBox != null && reasonBox.equals("100") && !reasonBox.isEmpty()) {
                                response = new BotResponse("Please mention the reason to connect.");
                                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // This runs before the target check, so it is reached by every request that passes the
            // missing-slot checks, including ones rejected as non-computer targets.
            MEDCTrackerChatBotImpl.remoteControl();
            boolean isSupportedTarget = ModelMaintainer.Target.isSupportedTarget(answerJSON, ModelMaintainer.Target.COMPUTER);
            if (!isSupportedTarget) {
                BotResponse response = new BotResponse("You can't remotely control users! Try on a computer.");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
            }
            
            Long resId = ModelMaintainer.Target.getResIdForResName(answerJSON);
            // optString gives an empty string when the answer has no reason, so the API still
            // receives a "reason" parameter.
            String reason = answerJSON.optString("reason");
            
            // The request mapper is set up on every call, before the connect request is looked up
            // by module, entity and operation.
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("remotecontrol", "computers", "connect");
            
            APIRequest apiRequest = new APIRequest();
            // When the chatbot request already has a parameter map, that same map is reused, so
            // the resource_id and reason added below also appear in it.
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
            
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            parametersList.put("resource_id", resId);
            parametersList.put("reason", reason);
            
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            // If the output is not a JSONObject, the cast throws and the outer catch yields the
            // generic failure.
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            // optString returns an empty string for a missing error_code, so an empty value is
            // treated as success.
            if (errorCode == null || errorCode.isEmpty()) {
            // getString throws if connection_uri is absent, which ends in the generic failure
            // message.
            String connectionURL =  object.getString("connection_uri");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, connectionURL, ViewModelConstructorUtil.MessageType.SUCCESS);
            } else {
                // Error codes other than these three leave the switch and fall through to the
                // generic failure below.
                switch (errorCode) {
                    case "4003":{
                        BotResponse response = new BotResponse("Something went wrong while trying to take remote control");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                    }case "4006":{
                        BotResponse response = new BotResponse("Unable to establish connection");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                    }case "4012":{
                        BotResponse response = new BotResponse("Unauthenticated User");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error initRemoteControl", e);
            }
        // Reached after any caught exception or an unlisted error code.
        BotResponse response = new BotResponse("Something went wrong while trying to take remote control");
        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
    }


}
