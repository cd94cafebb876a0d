/*
 * Turns chatbot intents for the tools module into calls on the product's API handlers, then into
 * chat replies. Each action first checks the slots the bot could not fill, and if any are missing
 * it answers with a NEUTRAL prompt asking for them. remoteShutdown, executeShutdownTaskNow,
 * removeShutdownTask and deleteAnnouncement then ask for confirmation unless the answer has
 * is_confirmed set to true. After that, an action looks up a handler with APIRequestMapper and
 * builds an APIRequest that shares the chat request's servlet request, servlet response and
 * parameter map. It adds its own parameters, runs the request through APIUtil, and reads status or
 * error_code from the JSON output. Every path returns a JSON reply built by
 * ViewModelConstructorUtil, and exceptions raised inside an action's try block are logged and
 * answered with a FAILURE message instead of being thrown.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.tools;

import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.ChatBotCommonUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel.ViewModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil.MessageType;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper.Entity;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-request state apart from the logger; every input comes in through method arguments,
 * so the one shared instance can serve each call.
 */
public class ToolsChatBotActions {

  /**
   * Every action writes its caught exceptions here at SEVERE, with the stack trace.
   */
  private Logger logger = Logger.getLogger("ChatBotClientLogger");
  private static ToolsChatBotActions instance;
  
  
  /**
   * Creates the instance lazily on the first call and returns that same object on every later
   * call.
   */
  public static ToolsChatBotActions getInstance(){
    if(instance == null)
        instance = new ToolsChatBotActions();
    return instance;
  }
  
  /**
   * Sends an immediate wake-on-LAN to the target in answer. The target is either one computer
   * resolved by name, or every resource ID that the target kind resolves to for this login and
   * customer. Success depends only on an exact match of the status text in the handler output; any
   * other status, including an empty one, gets the FAILURE reply.
   */
  protected JSONObject wakeupComputers(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest){
      ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "wake up",ModelMaintainer.ActionType.QUERY.name());
      try{
          // This action does not look at slot names: any non-empty missing list gets the same
          // single prompt.
          if(missingArray !=null && missingArray.length() > 0){
              BotResponse response = new BotResponse("Specify the computer you want to wake on LAN");
              return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
          }
          // Runs before the target is resolved and the request is sent, so it happens even when
          // the handler later reports a failure or an exception is thrown.
          MEDCTrackerChatBotImpl.wakeUp();
          ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answer);
          APIRequestMapper.createRequestMapper();
          Entity.Request request = APIRequestMapper.getRequestForUri("wakeonlan", "computers", "wake");
          APIRequest apiRequest = new APIRequest();
          // When the chat request already has a map, this is that same map and not a copy. Every
          // put below therefore also appears in chatbotRequest's parameters.
          HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();

          apiRequest.setParameterList(parametersList);
          apiRequest.setRequest(request);
          // The servlet request and response are passed through unchanged, so the handler runs
          // against the same HTTP exchange as the chat call.
          apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
          apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
          
          JSONArray targetArray = new JSONArray();
          // A COMPUTER target names one machine, so its single resource ID is looked up from the
          // name. Any other target kind expands to a list of IDs through getResourceIds.
          if(target == ModelMaintainer.Target.COMPUTER){
              long resId = ModelMaintainer.Target.getResIdForResName(answer);
              targetArray.put(resId);
          }
          else{
              // These casts expect loginid and customerid to be stored as Long. A value of another
              // type throws ClassCastException, which the catch turns into the failure reply. A
              // null loginID is passed on as it is.
              Long loginID = (Long) chatbotRequest.getParameterList().get("loginid");
              Long customerID = (Long) chatbotRequest.getParameterList().get("customerid");
              // A missing customer ID falls back to 1. For example, a parameter map with only
              // loginid resolves resources for customer 1.
              if(customerID == null){
                  customerID = 1l;
              }
              targetArray = new JSONArray(target.getResourceIds(answer, loginID, customerID));
          }
          // resource_ids holds a JSONArray of longs, for example [1204] for one named computer.
          parametersList.put("resource_ids",targetArray);
          APIUtil apiUtil = new APIUtil();
          apiUtil.handleMethodInvocation(apiRequest);
          // The output is cast to JSONObject; output of any other type throws ClassCastException
          // and ends in the catch.
          JSONObject object = (JSONObject) apiUtil.getOutput();
          String status = object.optString("status");
          // optString returns an empty string, not null, for a missing key, so output without a
          // status also reaches the failure branch below.
          if(status!=null && status.equals("Wake on LAN action initiated successfully")){
              BotResponse response = new BotResponse("Wake on Lan has been initiated successfully");
              return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
          }
          BotResponse response = new BotResponse("Couldn't wake computers on LAN");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
      catch(Exception e){
          // Exceptions from any step above, including JSONException from a missing answer key, are
          // logged with the stack trace and answered with a FAILURE message instead of
          // propagating.
          logger.log(Level.SEVERE, "Error while initiating wake on lan on computers ", e);
          BotResponse response = new BotResponse("Couldn't initiate wake on LAN");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
      
  }
  
  /**
   * Creates an announcement for a DOMAIN or RO target from the start_time, message and
   * message_title slots. If several slots are missing, one prompt asks for all of them; if exactly
   * one is missing, the prompt asks for that slot alone.
   */
  protected JSONObject createAnnouncement(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest){
      ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "create announcement",ModelMaintainer.ActionType.QUERY.name());
      try{
          if(missingArray !=null && missingArray.length() > 0){
              if(missingArray.length() != 1){
                  BotResponse response = new BotResponse("Provide the message, title, time and target to create the announcement");
                  return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
              }
              // A single missing slot that is not listed here drops out of the switch, and the
              // method continues with the values already in answer.
              switch(missingArray.optString(0)){
                  case "target":
                      {
                          BotResponse response = new BotResponse("To whom do you want to show this announcement?");
                          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                      }
                  case "start_time":
                  {
                      BotResponse response = new BotResponse("When should the announcement be displayed?");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
                  case "message":
                  {
                      BotResponse response = new BotResponse("Mention the message you want to display.");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
                  case "message_title":
                  {
                      BotResponse response = new BotResponse("Mention a title for the message \"message title\"");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
              }
          }
          
          ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answer);
          // Only DOMAIN and RO targets are accepted. A COMPUTER target, or any other kind, gets
          // the neutral reply at the end of the try block without the handler being called.
          if(target ==ModelMaintainer.Target.DOMAIN || target == ModelMaintainer.Target.RO){
              // getString throws JSONException when a key is absent or not convertible to a
              // string, and the catch answers that with the failure message.
              String startTime = answer.getString("start_time");
              String message = answer.getString("message");
              String messageTitle = answer.getString("message_title");
              APIRequestMapper.createRequestMapper();
              Entity.Request request = APIRequestMapper.getRequestForUri("announcement", "tasks", "create");
              APIRequest apiRequest = new APIRequest();
              // Same shared-map behaviour as in wakeupComputers: the puts below land in
              // chatbotRequest's own parameters when it has them.
              HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();

              apiRequest.setParameterList(parametersList);
              apiRequest.setRequest(request);
              apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
              apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
              // target_type_val and targetDetails are filled with the chosen target's kind
              // (domains or branch_offices) and its name.
              parametersList.put("target_type_val",target.value);
              parametersList.put("targetDetails",ModelMaintainer.Target.getTargetName(answer));
              parametersList.put("start_time",startTime);
              parametersList.put("message",message);
              parametersList.put("message_title",messageTitle);
              APIUtil apiUtil = new APIUtil();
              apiUtil.handleMethodInvocation(apiRequest);
              JSONObject object = (JSONObject) apiUtil.getOutput();
              String status = object.optString("status");
              // The announcement handler's success text differs from the wake-on-LAN text, so each
              // action compares against its own exact string.
              if(status!=null && status.equals("Action initiated successfully")){
                  BotResponse response = new BotResponse("Announcement created successfully");
                  return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
              }
              BotResponse response = new BotResponse("Something went wrong while creating announcement");
              return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
          }
          // Reached only when the target is neither DOMAIN nor RO.
          BotResponse response = new BotResponse("Announcement can be sent only to specific Domains or Branch Offices.");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
      }
      catch(Exception e){
          logger.log(Level.SEVERE, "Error on createAnnouncement ", e);
          BotResponse response = new BotResponse("Something went wrong while creating announcement");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
      
  }

    /**
     * Runs an immediate power operation on the target after a confirmation round trip.
     * chatbotResponse is only handed to constructActionWithConfirmation and is not read anywhere
     * else. answer must hold task_operation and the target; the missing-slot prompts cover those
     * two names only.
     */
    protected JSONObject remoteShutdown(JSONObject chatbotResponse,JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "remote shutdown",ModelMaintainer.ActionType.QUERY.name());
      try{
          if(missingArray !=null && missingArray.length() > 0){
              // With two or more slots missing, one combined prompt is returned; with exactly one,
              // the switch below picks the matching question.
              if(missingArray.length() != 1){
                  BotResponse response = new BotResponse("Specify the target computers and operation you want to execute");
                  return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
              }
              switch(missingArray.optString(0)){
                  case "target":
                      {
                          BotResponse response = new BotResponse("Please mention which target you want to execute the operation on");
                          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                      }
                  case "task_operation":
                  {
                      BotResponse response = new BotResponse("Tell me if I should shutdown, restart, lock or hibernate the computer");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
                  
              }
          }
          // optBoolean yields false when is_confirmed is absent or cannot be read as a boolean, so
          // a first call without it always gets the confirmation question. Only a later call
          // carrying is_confirmed true goes on to the handler.
          boolean actionConfirmed = answer.optBoolean("is_confirmed");
         if(actionConfirmed == false)
            return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module,viewModel.action, viewModel.queryType,new BotResponse("Are you sure to execute this operation").getResponse() , chatbotResponse);
         else if(actionConfirmed == true){
             // Runs only after confirmation and before the target is resolved or the handler is
             // called.
             MEDCTrackerChatBotImpl.remoteShutdown();
         }
          
          
          ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answer);
          APIRequestMapper.createRequestMapper();
          Entity.Request request = APIRequestMapper.getRequestForUri("remoteshutdown", "computers", "shutdown");
          APIRequest apiRequest = new APIRequest();
          HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();

          apiRequest.setParameterList(parametersList);
          apiRequest.setRequest(request);
          apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
          apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
          
          // Spoken operations map to the values sent as operation, and "stand by" becomes
          // "standby". An unlisted phrase puts nothing, so operation keeps whatever the shared map
          // already held, if anything. A missing task_operation makes getString throw, which gives
          // the failure reply.
          switch(answer.getString("task_operation")){
              case "shutdown":
                  parametersList.put("operation", "shutdown");
                  break;
              case "restart":
                  parametersList.put("operation", "restart");
                  break;
              case "hibernate":
                  parametersList.put("operation", "hibernate");
                  break;
              case "lock":
                  parametersList.put("operation", "lock");
                  break;  
              case "stand by":
                  parametersList.put("operation", "standby");
                  break;
          }
          // Same target resolution as in wakeupComputers, including the fallback customer ID of 1
          // and a single ID for a COMPUTER target.
          JSONArray targetArray = new JSONArray();
          if(target == ModelMaintainer.Target.COMPUTER){
              long resId = ModelMaintainer.Target.getResIdForResName(answer);
              targetArray.put(resId);
          }
          else{
              Long loginID = (Long) chatbotRequest.getParameterList().get("loginid");
              Long customerID = (Long) chatbotRequest.getParameterList().get("customerid");
              if(customerID == null){
                  customerID = 1l;
              }
              targetArray = new JSONArray(target.getResourceIds(answer, loginID, customerID));
          }
          parametersList.put("resource_ids",targetArray);
          APIUtil apiUtil = new APIUtil();
          apiUtil.handleMethodInvocation(apiRequest);
          JSONObject object = (JSONObject) apiUtil.getOutput();
          String status = object.optString("status");
          // This is the same exact success text that createAnnouncement checks for.
          if(status!=null && status.equals("Action initiated successfully")){
              BotResponse response = new BotResponse("Operation initiated successfully");
              return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
          }
          BotResponse response = new BotResponse("Couldn't initiate remote shutdown operation");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
      catch(Exception e){
          logger.log(Level.SEVERE, "Error on remoteShutdown ", e);
          BotResponse response = new BotResponse("Couldn't initiate remote shutdown operation");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
        
    }

    /**
     * Creates a scheduled power-operation task from task_name, task_operation, time and target,
     * and sends fixed values for the other task fields. The handler is looked up before the target
     * is resolved, so a lookup failure ends in the catch before any resource IDs are fetched.
     */
    protected JSONObject addShutdownTask(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "add shutdown task",ModelMaintainer.ActionType.QUERY.name());
      try{
          if(missingArray !=null && missingArray.length() > 0){
              
              // Two or more missing slots get one combined prompt; a single missing slot gets its
              // own question from the switch.
              if(missingArray.length() != 1){
                  BotResponse response = new BotResponse("Provide the task name, operation, time and target");
                  return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
              }
              switch(missingArray.optString(0)){
                  case "target":
                      {
                          BotResponse response = new BotResponse("Specify the target to execute the power operation");
                          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                      }
                  case "task_name":
                  {
                      BotResponse response = new BotResponse("Specify a name for the shutdown task.");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
                  case "task_operation":
                  {
                      BotResponse response = new BotResponse("Tell me if I should shutdown, restart, lock or hibernate the computer");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
                  case "time":
                  {
                      BotResponse response = new BotResponse("Specify a time to schedule a task");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
                  }
              }
          }
          String taskName = answer.getString("task_name");
          // getJSONArray throws when time is absent or is not an array, which leads to the failure
          // reply.
          JSONArray time = answer.getJSONArray("time");
          // getJSONObject(0) throws when the time array is empty or its first element is not a
          // JSON object, so such input ends in the catch. The returned object is not put into the
          // request.
          time.getJSONObject(0);
          APIRequestMapper.createRequestMapper();
          Entity.Request request = APIRequestMapper.getRequestForUri("remoteshutdown", "tasks", "createtask");
          APIRequest apiRequest = new APIRequest();
          // Because this may be the chat request's own map, keys left by earlier processing stay
          // unless they are overwritten below.
          HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
          
          apiRequest.setParameterList(parametersList);
          apiRequest.setRequest(request);
          apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
          apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
          ModelMaintainer.Target target = ModelMaintainer.Target.getTarget(answer);
          JSONArray targetArray = new JSONArray();
          if(target == ModelMaintainer.Target.COMPUTER){
              long resId = ModelMaintainer.Target.getResIdForResName(answer);
              targetArray.put(resId);
          }
          else{
              Long loginID = (Long) chatbotRequest.getParameterList().get("loginid");
              Long customerID = (Long) chatbotRequest.getParameterList().get("customerid");
              if(customerID == null){
                  customerID = 1l;
              }
              targetArray = new JSONArray(target.getResourceIds(answer, loginID, customerID));
          }
          // The resolved resource IDs go into both target_list_val and target_type.
          parametersList.put("target_list_val",targetArray);
          parametersList.put("task_name", taskName);
          parametersList.put("target_type", targetArray);
          // The remaining task fields are fixed: an empty schedule_json object, timeout "0", empty
          // message and title strings, and postpone and skip both "false".
          parametersList.put("schedule_json", new JSONObject());
          parametersList.put("timeout", "0");
          parametersList.put("message", "");
          parametersList.put("message_title", "");
          parametersList.put("postpone_enabled", "false");
          parametersList.put("skip_enabled", "false");
          // Each spoken operation is sent as a numeric string; for example, "restart" becomes "3"
          // and "lock" becomes "6". Any other phrase leaves operation as the map already had it.
          switch(answer.getString("task_operation")){
              case "shutdown":
                  parametersList.put("operation", "2");
                  break;
              case "restart":
                  parametersList.put("operation", "3");
                  break;
              case "hibernate":
                  parametersList.put("operation", "4");
                  break;
              case "stand by":
                  parametersList.put("operation", "5");
                  break;  
              case "lock":
                  parametersList.put("operation", "6");
                  break;   
          }
          APIUtil apiUtil = new APIUtil();
          apiUtil.handleMethodInvocation(apiRequest);
          JSONObject object = (JSONObject) apiUtil.getOutput();
          String status = object.optString("status");
          
          // This handler's success status is the plain word "success", unlike the longer texts
          // checked by the other actions.
          if(status!=null && status.equals("success")){
              BotResponse response = new BotResponse("Shutdown task added successfully");
              return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
          }
          BotResponse response = new BotResponse("Couldn't add shutdown task");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
      catch(Exception e){
          logger.log(Level.SEVERE, "Error on addShutdownTask ", e);
          BotResponse response = new BotResponse("Couldn't add shutdown task");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }  }

    /**
     * Runs an existing shutdown task at once, after confirmation, by looking the task up from the
     * name in shutdown_task. Success depends on error_code being absent, not on a status text.
     */
    protected JSONObject executeShutdownTaskNow(JSONObject chatbotResponse, JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "execute shutdown task now",ModelMaintainer.ActionType.QUERY.name());
        try{
            // Any missing slot, whatever its name, gets the single prompt asking for the task
            // name.
            if(missingArray !=null && missingArray.length() > 0){
                BotResponse response = new BotResponse("Specify the name of the shutdown task to be executed now");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
            }
            // Same confirmation rule as remoteShutdown: a missing or false is_confirmed returns
            // the confirmation question built from chatbotResponse.
            boolean actionConfirmed = answer.optBoolean("is_confirmed");
            if(actionConfirmed == false)
               return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure to execute the task now?").getResponse() , chatbotResponse);
            else if(actionConfirmed == true ){
                MEDCTrackerChatBotImpl.execShutdownNow();
            }
            String taskName = answer.getString("shutdown_task");
            // The task name is turned into an ID, which is sent as a decimal string; for example,
            // ID 57 becomes "57".
            long taskId = ChatBotCommonUtil.getInstance().getTaskIdForShutdownTask(taskName);
            APIRequestMapper.createRequestMapper();
            Entity.Request request = APIRequestMapper.getRequestForUri("remoteshutdown", "tasks", "executenowtask");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
            
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            parametersList.put("task_ids", taskId+"");
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            // optString gives an empty string for a missing error_code, so output without one
            // counts as success.
            if(errorCode==null || errorCode.isEmpty()){
                BotResponse response = new BotResponse("Target computers will be turned down shortly");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
            }
            // Only "4102" has its own reply. Any other code leaves the switch and falls to the
            // generic failure at the end of the method.
            switch(errorCode){
                case "4102":
                {
                    BotResponse response = new BotResponse("Unauthorized user");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
                    return object1;
                } 
            }
        }
        catch(Exception e){
            // Unlike the first three actions, this catch only logs, and control continues to the
            // shared failure reply below.
            logger.log(Level.SEVERE, "Error on executeShutdownTaskNow ", e);
        }
        // Reached both after an error code other than "4102" and after an exception.
        BotResponse response = new BotResponse("Couldn't execute shutdown operation");
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
    }

    /**
     * Deletes a shutdown task by name after confirmation. It uses the same ID lookup, task_ids
     * parameter and error_code handling as executeShutdownTaskNow, but a different handler. The
     * reply is tagged with the action text "remote shutdown".
     */
    protected JSONObject removeShutdownTask(JSONObject chatbotResponse, JSONObject answer,JSONArray missingArray, APIRequest chatbotRequest) {       
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "remote shutdown",ModelMaintainer.ActionType.QUERY.name());
        try{
            if(missingArray !=null && missingArray.length() > 0){
                BotResponse response = new BotResponse("Specify the name of the shutdown task to be suspended");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
            }
            boolean actionConfirmed = answer.optBoolean("is_confirmed");
            if(actionConfirmed == false)
               return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure to remove this task?").getResponse() , chatbotResponse);
            else if(actionConfirmed == true ){
                MEDCTrackerChatBotImpl.removeShutdownTask();
            }
            String taskName = answer.getString("shutdown_task");
            // The name-to-ID lookup is the same one executeShutdownTaskNow uses; the ID is sent as
            // a string in task_ids.
            long taskId = ChatBotCommonUtil.getInstance().getTaskIdForShutdownTask(taskName);
            APIRequestMapper.createRequestMapper();
            Entity.Request request = APIRequestMapper.getRequestForUri("remoteshutdown", "tasks", "deletetask");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
            
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            parametersList.put("task_ids", taskId+"");
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            // An empty or missing error_code is treated as a successful removal.
            if(errorCode==null || errorCode.isEmpty()){
                BotResponse response = new BotResponse("Shutdown task has been removed successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
            }
            switch(errorCode){
                case "4102":
                {
                    BotResponse response = new BotResponse("Unauthorized user");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
                    return object1;
                } 
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error on executeShutdownTaskNow ", e);
        }
        // Shared failure reply for an unhandled error code and for a caught exception.
        BotResponse response = new BotResponse("Error while executing shutdown operation");
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
    }

    /**
     * Deletes an announcement named in answer, after confirmation. The name resolves to an
     * announcement ID, which AnnouncementUtil then converts into the collection ID sent as
     * collection_id.
     */
    protected JSONObject deleteAnnouncement(JSONObject chatbotResponse, JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
          ViewModel viewModel = new ViewModel(ModelMaintainer.Module.TOOLS.dcModuleName, "delete_announcement",ModelMaintainer.ActionType.QUERY.name());
        try{
            if(missingArray !=null && missingArray.length() > 0){
                BotResponse response = new BotResponse("Please mention the announcement you want to delete");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
            }
            // Same confirmation rule as the other confirmed actions: the handler is reached only
            // on a call where is_confirmed is true.
            boolean actionConfirmed = answer.optBoolean("is_confirmed");
            if(actionConfirmed == false)
               return ViewModelConstructorUtil.constructActionWithConfirmation(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Are you sure to delete this announcement?").getResponse() , chatbotResponse);
            else if(actionConfirmed == true ){
                MEDCTrackerChatBotImpl.deleteAnnouncement();
            }
            String announcementName = answer.getString("announcement");
            // Two lookups happen here: the name to an announcement ID, then that ID to a
            // collection ID. A null result from the second stops the method with a failure before
            // any request is built.
            Long taskId = ChatBotCommonUtil.getInstance().getIdForAnnouncement(announcementName);
            taskId = AnnouncementUtil.getInstance().getCollectionIDForConfigID(taskId);
            if(taskId == null){
                BotResponse response = new BotResponse("Something went worng while deleting announcement");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
            }
            APIRequestMapper.createRequestMapper();
            Entity.Request request = APIRequestMapper.getRequestForUri("announcement", "tasks", "delete");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
            
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            // The collection ID is sent as a decimal string; for example, 301 becomes "301".
            parametersList.put("collection_id", taskId+"");
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String errorCode = object.optString("error_code");
            // As in the shutdown-task actions, the absence of error_code means success.
            if(errorCode==null || errorCode.isEmpty()){
                BotResponse response = new BotResponse("Announcement deleted successfully");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
            }
            // Only "4102" gets the privileges message; any other code falls to the generic failure
            // reply at the end.
            switch(errorCode){
                case "4102":
                {
                    BotResponse response = new BotResponse("Insufficient privileges to delete announcement");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
                    return object1;
                } 
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error on deleteAnnouncement ", e);
        }
        BotResponse response = new BotResponse("Something went worng while deleting announcement");
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
        
    }

    /**
     * Stops an announcement by name by sending status "stop" for its collection ID. No
     * confirmation is asked for, and the reply is tagged with the REMOTE_CONTROL module name
     * instead of TOOLS.
     */
    protected JSONObject suspendAnnouncement(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "suspend announcement",ModelMaintainer.ActionType.QUERY.name());
        try{
            if(missingArray !=null && missingArray.length() > 0){
                BotResponse response = new BotResponse("Specify the name of the announcement to be suspended");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
            }
            // Called before the name lookup, so it runs even when the announcement is not found.
            MEDCTrackerChatBotImpl.suspendAnnouncement();
            String announcementName = answer.getString("announcement");
            Long taskId = ChatBotCommonUtil.getInstance().getIdForAnnouncement(announcementName);
            // The same two-step lookup as in deleteAnnouncement, ending in a collection ID or
            // null.
            taskId = AnnouncementUtil.getInstance().getCollectionIDForConfigID(taskId);
             if(taskId == null){
                BotResponse response = new BotResponse("Something went worng while deleting announcement");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
            }
            APIRequestMapper.createRequestMapper();
            Entity.Request request = APIRequestMapper.getRequestForUri("announcement", "tasks", "suspend");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();
            
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            parametersList.put("collection_id", taskId+"");
            // status "stop" is the only parameter that sets what this request changes;
            // collection_id selects the announcement.
            parametersList.put("status","stop");
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            // The status field is read here, not error_code. The substring test accepts any status
            // that contains "suspended successfully".
            String errorCode = object.optString("status");
            if(errorCode.contains("suspended successfully")){
                BotResponse response = new BotResponse("Success suspending the announcement");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
            }
            // A status equal to "4102" or "changes failed" gets the failure reply directly; any
            // other text falls through to the same message at the end of the method.
            switch(errorCode){
                case "4102":
                {
                    BotResponse response = new BotResponse("Something went wrong while suspending announcement");
                    return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
                } 
                case "changes failed":
                {
                    BotResponse response = new BotResponse("Something went wrong while suspending announcement");
                    JSONObject object1 = ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
                    return object1;
                } 
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error on suspendAnnouncement ", e);
        }
        // Shared failure reply for an unmatched status and for a caught exception.
        BotResponse response = new BotResponse("Something went wrong while suspending announcement");
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
    }

    /**
     * Creates a scheduled wake-on-LAN task from the task_name and start_time slots. Two or more
     * missing slots get one combined prompt, and a single missing target, task_name or time gets
     * its own question.
     */
    protected JSONObject scheduleWakeOnLAN(JSONObject answer, JSONArray missingArray, APIRequest chatbotRequest) {
        ViewModel viewModel = new ViewModel(ModelMaintainer.Module.REMOTE_CONTROL.dcModuleName, "schedule wakeup",ModelMaintainer.ActionType.QUERY.name());
        try{
            if(missingArray !=null && missingArray.length() > 0){
              if(missingArray.length() != 1){
                  BotResponse response = new BotResponse("Specify the time and target computer");
                  return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
              }
              // An unlisted single slot falls through and continues to the getString calls below.
              switch(missingArray.optString(0)){
                  case "target":
                      {
                          BotResponse response = new BotResponse("Specify the target computers");
                          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
                      }
                  case "task_name":
                  {
                      BotResponse response = new BotResponse("Specify a name for the Wake on LAN task");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
                  }
                  case "time":
                  {
                      BotResponse response = new BotResponse("Specify the time");
                      return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.NEUTRAL);
                  }
              }
          }
            ModelMaintainer.Target.getTarget(answer);
            // getString throws when start_time or task_name is absent, which gives the "Something
            // went wrong" reply from the catch.
            String startTime = answer.getString("start_time");
            String taskName = answer.getString("task_name");
            APIRequestMapper.createRequestMapper();
            // The handler is looked up only after both slot values have been read, so a missing
            // value stops the method before any request is built.
            Entity.Request request = APIRequestMapper.getRequestForUri("wakeonlan", "tasks", "createtask");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = chatbotRequest.parameterList != null ? chatbotRequest.parameterList : new HashMap();

            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(chatbotRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(chatbotRequest.getHttpServletResponse());
            // target_type_val and targetDetails are filled with the start time, as the code
            // stands.
            parametersList.put("target_type_val",startTime);
            parametersList.put("targetDetails",startTime);
            // task_name is the only slot value sent unchanged; no resource IDs are added for this
            // request.
            parametersList.put("task_name", taskName);
            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            JSONObject object = (JSONObject) apiUtil.getOutput();
            String status = object.optString("status");
            // Same exact success text that remoteShutdown and createAnnouncement compare against;
            // any other status gets the "Couldn't schedule" reply.
            if(status!=null && status.equals("Action initiated successfully")){
                BotResponse response = new BotResponse("Wake on LAN has been scheduled");
                return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.SUCCESS);
            }
            BotResponse response = new BotResponse("Couldn't schedule Wake on LAN");
            return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
        }
        catch(Exception e){
          logger.log(Level.SEVERE, "Error on scheduleWakeOnLAN ", e);
          BotResponse response = new BotResponse("Something went wrong while scheduling Wake on LAN");
          return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action, viewModel.queryType, response.getResponse(), MessageType.FAILURE);
      }
        
    }

   
  
  
}
