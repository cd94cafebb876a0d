/*
 * Turns inventory chatbot intents into calls on the inventory web API and wraps each outcome as
 * chatbot message JSON. Every action method follows the same path. It returns a neutral prompt
 * while missingArray still names unfilled slots, and some actions first ask for confirmation. Then
 * it resolves names from the answer JSON into ids, builds an APIRequest for a mapped inventory URI
 * from the caller's servlet request and response, runs it through APIUtil, and maps the output's
 * error_code to a success or failure message. getTargetResourceIds turns a chat target into the
 * resource id array used by the scan and uninstall calls. Exceptions are logged and answered with
 * a generic failure message.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.inventory;

import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.me.dconpremise.server.ai.chatbot.web.common.ChatBotCommonUtil;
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

/**
 * The only field besides the logger is the static instance. Each action builds its own ViewModel,
 * APIRequest and APIUtil, so no result carries over from one call to the next.
 */
public class InvChatBotActions {
    /**
     * Logger.getLogger returns the same logger for the same name, so these records go wherever
     * "ChatBotClientLogger" is configured for other chatbot classes.
     */
    private Logger logger = Logger.getLogger("ChatBotClientLogger");
    private static InvChatBotActions instance;

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static InvChatBotActions getInstance() {
        if(instance == null){
            instance = new InvChatBotActions();
        }
        return instance;
    }

    /**
     * Adds licenses to a software product. It reads no_of_license and software_name from answer,
     * resolves the software name to an id, and calls the inventory license add URI. Every path
     * returns a message JSON built from the same ViewModel, including exceptions, which fall
     * through to the generic failure at the end.
     */
    protected JSONObject addLicense(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "add license", ModelMaintainer.ActionType.ACTION.name());
        try {
            // A null or empty missingArray means every slot is filled, so the prompts are skipped.
            if (missingArray != null && missingArray.length() > 0) {
                // Example: missingArray ["no_of_license","software_name"] has length 2, so the
                // combined prompt asks for both values at once.
                if (missingArray.length() != 1) {
                    BotResponse response = new BotResponse("Specify the software name and the number of licenses to be added.");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                }
                // A single missing name that matches neither case leaves the switch and continues
                // to the action itself. There, the getInt or getString call on the absent key
                // throws and ends in the catch.
                switch (missingArray.optString(0)) {
                    case "no_of_license" : {
                        BotResponse response = new BotResponse("Specify the number of licenses to be added");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                    case "software_name" : {
                        BotResponse response = new BotResponse("Specify the software to which the licenses should be added");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                }
            }
            // The tracker call runs before any answer value is read, so it happens even when a
            // later step throws.
            MEDCTrackerChatBotImpl.addLicense();
            // JSONObject.getInt throws when the key is missing or not numeric. The catch then
            // turns that into the generic failure message.
            int noOfLicense = answer.getInt("no_of_license");
            String swName = answer.getString("software_name");
            // Maps the software name the user typed to the numeric id that the license API
            // expects.
            long swId = ChatBotCommonUtil.getInstance().getSwIdForSwName(swName);
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "license", "add");
            APIRequest apiRequest = new APIRequest();
            // When the caller has a parameter map, that same map is used, so every put below also
            // lands in chatbotRequest's map. A fresh empty map is used only when parameterList is
            // null.
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            // The map is set before the puts below. Because the request holds the same map object,
            // those later entries still reach the invoked handler.
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            // Any values the caller had under swid, nooflicense, customerid or ismsp are
            // overwritten here. customerid is always 1 and ismsp always false.
            parametersList.put("swid", swId);
            parametersList.put("nooflicense", noOfLicense);
            parametersList.put("customerid", 1);
            parametersList.put("ismsp", false);
            APIUtil apiUtil = new APIUtil();
            // Runs the handler mapped to the inventory license add URI. Its result is read back
            // through getOutput, which is cast to JSONObject. A null output makes the optString
            // call throw, and the catch handles it.
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            // org.json's optString returns an empty string for a missing key, so an output without
            // error_code takes the success branch.
            String errorCode = object.optString("error_code");
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Licenses has been added successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            }
            else {
                // Only error code 1026 gets its own text. Any other non-empty code leaves the
                // if/else without returning and reaches the generic failure after the try.
                switch(errorCode) {
                    case "1026" : {
                        BotResponse response = new BotResponse("Couldn't add the given license information.");
                        JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                        return object1;
                    }
                }
            }
        } catch(Exception e) {
            // After logging, control continues to the shared failure message below rather than
            // returning here.
            logger.log(Level.SEVERE, "Error adding license ", e);
        }
        // Reached both after an exception and after an error code with no case of its own.
        BotResponse response = new BotResponse("Something went wrong while adding license to the software");
        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
    }

    /**
     * Starts an inventory scan on the target named in answerJSON. ALL_COMPUTERS goes to the
     * scanall URI. Every other target goes to the scan URI with explicit resource ids.
     */
    protected JSONObject inventoryScan(JSONObject answerJSON, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "inventory scan", ModelMaintainer.ActionType.ACTION.name());
        try {
            // Any missing slot, whatever its name, produces the same target prompt, because the
            // target is the only thing this action asks for.
            if(missingArray != null && missingArray.length() > 0) {
                BotResponse response = new BotResponse("Specify the target to scan, it can be a computer, domain, branch office or a custom group");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
            }
            // The tracker call runs after the missing-slot check but before the target is
            // resolved. A failure in target lookup therefore still follows it.
            MEDCTrackerChatBotImpl.addInvScan();
            // Target.getTarget reads the target kind from answerJSON. The branch below depends on
            // that result.
            ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answerJSON);
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request;
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            // ALL_COMPUTERS needs no resource list, so only the other targets call
            // getTargetResourceIds and add resourceids to the caller's map.
            if(target != ModelMaintainer.Target.ALL_COMPUTERS) {
                request = APIRequestMapper.getRequestForUri("inventory", "computers", "scan");
                // The ids come back as a JSONArray. For a single computer the array holds exactly
                // one id.
                parametersList.put("resourceids", getTargetResourceIds(target, answerJSON, chatbotRequest));
            } else {
                request = APIRequestMapper.getRequestForUri("inventory", "computers", "scanall");
            }
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            // An empty error_code, including a missing one, counts as a started scan.
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Inventory scan has been initiated successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            }
            // Every non-empty error code gets this same failure text. No code is treated specially
            // here.
            BotResponse response = new BotResponse("Couldn't invoke inventory scan");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error trying to init inventory scan ", e);
            BotResponse response = new BotResponse("Something went wrong while trying to invoke Inventory Scan");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        }
    }

    /**
     * Changes a software product's access type through the modifyaccesstype URI. It needs
     * software_name and sw_access_type, plus a confirmation step. chatBotResponse is used only to
     * build the confirmation reply.
     */
    protected JSONObject moveAccessType(JSONObject chatBotResponse, JSONObject answerJSON, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "move access type", ModelMaintainer.ActionType.ACTION.name());
        try {
            if(missingArray != null && missingArray.length() > 0) {
                // Example: with both software_name and sw_access_type missing, the length is 2 and
                // the combined prompt asks for both.
                if(missingArray.length() != 1) {
                    BotResponse response = new BotResponse("Mention the software and specify if you want to allow or prohibit it");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                }
                // A lone missing name other than these two falls through to the confirmation check
                // below.
                switch(missingArray.optString(0)) {
                    case "software_name" : {
                        BotResponse response = new BotResponse("Specify the name of the software you want to allow or prohibit");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                    case "sw_access_type" : {
                        BotResponse response = new BotResponse("Do you want to allow or prohibit this software?");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                }
            }
            // optBoolean gives false when is_confirmed is absent, so a first call without it
            // always stops at the confirmation prompt.
            boolean actionConfirmed = answerJSON.optBoolean("is_confirmed");
            if(!actionConfirmed) {
                // Nothing reaches the API on this path. The action proceeds only on a call whose
                // answerJSON carries is_confirmed true. The tracker is counted only then.
                return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure to move access type of this software?").getResponse(), chatBotResponse);
            } else if(actionConfirmed) {
                MEDCTrackerChatBotImpl.moveAccessType();
            }
            String accessType = answerJSON.getString("sw_access_type");
            // The access type text is looked up in the ACCESS_TYPE filter and parsed as a long. A
            // non-numeric id makes Long.parseLong throw, and the catch answers with the failure
            // message.
            long accessId = Long.parseLong(FilterModel.ApplicableFilter.getID(FilterModel.ApplicableFilter.ACCESS_TYPE, accessType));
            String swName = answerJSON.getString("software_name");
            long swId = ChatBotCommonUtil.getInstance().getSwIdForSwName(swName);
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "software", "modifyaccesstype");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            // swid and accesstype carry the resolved ids. customerid and ismsp are fixed at 1 and
            // false, overriding any caller values under those keys.
            parametersList.put("swid", swId);
            parametersList.put("accesstype", accessId);
            parametersList.put("customerid", 1);
            parametersList.put("ismsp", false);
            apiRequest.setRequest(request);
            apiRequest.setParameterList(parametersList);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Software has been moved successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            } else switch(errorCode) {
                case "1012" : {
                    BotResponse response = new BotResponse("Couldn't assign access type for the software");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                }
                default : {
                    BotResponse response = new BotResponse("Couldn't move software");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                    return object1;
                }
            }
        } catch( Exception e) {
            logger.log(Level.SEVERE, "Error trying to moveAccessType ", e);
            BotResponse response = new BotResponse("Something went wrong while trying to move software");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        }
    }

    /**
     * Uninstalls a software product from the target computers through the software uninstall URI.
     * It needs software_name and a target, and it confirms before acting, like moveAccessType.
     */
    protected JSONObject uninstallSoftware(JSONObject chatBotResponse, JSONObject answerJSON, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "uninstall software", ModelMaintainer.ActionType.ACTION.name());
        try {
            if(missingArray != null && missingArray.length() > 0) {
                // Example: missingArray ["software_name","target"] gives the combined prompt.
                // ["target"] alone gives the target prompt.
                if(missingArray.length() != 1) {
                    BotResponse response = new BotResponse("Mention the software you want uninstall and which computers you want to uninstall them for");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                }
                switch(missingArray.optString(0)) {
                    case "software_name" : {
                        BotResponse response = new BotResponse("Specify the software you want to uninstall");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                    case "target" : {
                        BotResponse response = new BotResponse("Specify the target computers to uninstall software");
                        return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                    }
                }
            }
            // As in moveAccessType, a missing or false is_confirmed returns a confirmation built
            // from chatBotResponse, and no uninstall is sent.
            boolean actionConfirmed = answerJSON.optBoolean("is_confirmed");
            if(!actionConfirmed) {
                return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure you want to uninstall this software").getResponse(), chatBotResponse);
            } else if(actionConfirmed) {
                MEDCTrackerChatBotImpl.uninstallSw();
            }
            // The target is resolved before the software id, but both are needed before the
            // request is sent.
            ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answerJSON);
            String swName = answerJSON.getString("software_name");
            long swId = ChatBotCommonUtil.getInstance().getSwIdForSwName(swName);
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "software", "uninstall");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            // The uninstall call takes the ids under resids, while the scan calls use resourceids.
            // Each key must match what its own URI handler reads.
            parametersList.put("resids", getTargetResourceIds(target, answerJSON, chatbotRequest));
            parametersList.put("swid", swId);
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Software uninstalled successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            } else switch(errorCode) {
                // Error code 1031 gets its own text. Every other non-empty code falls to the
                // default failure.
                case "1031" : {
                    BotResponse response = new BotResponse("Software doesn't support uninstallation");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                }
                default : {
                    BotResponse response = new BotResponse("Couldn't uninstall the software");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
                    return object1;
                }
            }
        } catch( Exception e) {
            logger.log(Level.SEVERE, "Error trying to uninstallSoftware scan ", e);
            BotResponse response = new BotResponse("Something went wrong while trying to uninstall the software");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        }
    }

    /**
     * Sends the same computers scan URI as inventoryScan, with resource ids for the target. There
     * is no ALL_COMPUTERS branch and no tracker call, so every target, whatever its kind, goes
     * through getTargetResourceIds.
     */
    protected JSONObject scheduleInvScan(JSONObject answerJSON, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "scheduled inventory scan", ModelMaintainer.ActionType.ACTION.name());
        try {
            if(missingArray != null && missingArray.length() > 0) {
                // Any missing slot yields the same target prompt as inventoryScan.
                BotResponse response = new BotResponse("Specify the target to scan, it can be a computer, domain, branch office or a custom group");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
            }
            // This sends the computers scan request using the parameters already in the caller's
            // map plus the resource ids of the target named in answerJSON.
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "computers", "scan");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            // The target is read from answerJSON inline and immediately expanded to resource ids
            // in the caller's map.
            parametersList.put("resourceids", getTargetResourceIds(ModelMaintainer.Target.getTarget(answerJSON), answerJSON, chatbotRequest));
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Inventory scan has been initiated successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            }
            // Any non-empty error code yields this single failure text.
            BotResponse response = new BotResponse("Couldn't invoke inventory scan");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error trying to scheduleInvScan scan ", e);
            BotResponse response = new BotResponse("Something went wrong while trying to invoke Inventory Scan");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        }
    }

    /**
     * Marks a software product as prohibited through the software prohibit URI. It needs
     * software_name and a confirmation. Its success and failure texts are the same as
     * moveAccessType's default ones.
     */
    protected JSONObject addProhibitedSw(JSONObject chatBotResponse, JSONObject answerJSON, JSONArray missingArray, APIRequest chatbotRequest) {
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "add prohibited software", ModelMaintainer.ActionType.ACTION.name());
        try {
            // This action has one slot, so any missing entry gets the same prompt without checking
            // which name is missing.
            if(missingArray != null && missingArray.length() > 0) {
                BotResponse response = new BotResponse("Specify the name of the software you want to allow or prohibit");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
            }
            boolean actionConfirmed = answerJSON.optBoolean("is_confirmed");
            if(!actionConfirmed) {
                // A missing or false is_confirmed returns the confirmation reply with
                // chatBotResponse, and the prohibit request is not sent.
                return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure to decline these patches?").getResponse(), chatBotResponse);
            } else if(actionConfirmed) {
                MEDCTrackerChatBotImpl.addProhibitedSwAction();
            }
            String swName = answerJSON.getString("software_name");
            long swId = ChatBotCommonUtil.getInstance().getSwIdForSwName(swName);
            APIRequestMapper.createRequestMapper();
            // Only swid is added for this URI. Other parameters come from the caller's map as they
            // stand.
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "software", "prohibit");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = (chatbotRequest.parameterList != null) ? chatbotRequest.parameterList : new HashMap();
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            parametersList.put("swid", swId);
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            // An empty or missing error_code in the output means the prohibit request succeeded.
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            if(errorCode == null || errorCode.isEmpty()) {
                BotResponse response = new BotResponse("Software has been moved successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.SUCCESS);
            }
            // Every non-empty error code maps to this one failure.
            BotResponse response = new BotResponse("Couldn't move software");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error adding prohibited software", e);
            // An exception gives the same text as an API error, so the user sees no difference.
            // The log tells them apart.
            BotResponse response = new BotResponse("Couldn't move software");
            return ViewModelConstructorUtil.constructMessage(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.FAILURE);
        }
    }

    /**
     * The resource ids of the target named in answerJSON. A single named computer is resolved to
     * one resource id. Every other target kind expands to its member resource ids using the login
     * and customer of the caller's parameters.
     */
    private JSONArray getTargetResourceIds(ModelMaintainer.Target target, JSONObject answerJSON, APIRequest chatbotRequest) {
        // Starts empty. It is filled for a single computer or replaced by the expanded array for
        // every other target kind.
        JSONArray targetArray = new JSONArray();
        if(target == ModelMaintainer.Target.COMPUTER) {
            // The computer's resource id is looked up from the name held in answerJSON, yielding
            // one id.
            long resId = ModelMaintainer.Target.getResIdForResName(answerJSON);
            targetArray.put(resId);
        } else {
            // The casts assume the map stores these values as Long. Any other type throws
            // ClassCastException, which the callers' catch turns into the failure message. A
            // missing loginid is passed on as null.
            Long loginID = (Long) chatbotRequest.getParameterList().get("loginid");
            Long customerID = (Long) chatbotRequest.getParameterList().get("customerid");
            // Example: a parameter map holding loginid 5L and no customerid expands the target
            // with loginID 5 and customerID 1.
            if (customerID == null) {
                customerID = 1L;
            }
            // getResourceIds returns the member ids for the target kind. They are wrapped in a new
            // JSONArray that replaces the empty one.
            targetArray = new JSONArray(target.getResourceIds(answerJSON, loginID, customerID));
        }
        return targetArray;
    }
}
