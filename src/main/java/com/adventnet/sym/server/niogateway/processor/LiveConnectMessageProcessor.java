/*
 * Implements the Live Connect protocol on top of MessageProcessor. Per the inline comments,
 * participant type 1 is a web client and type 2 is an agent. Registration stores resource and
 * customer IDs on the session, or replies to an agent with cached tool status while that status is
 * under a minute old. Re-registration drains messages queued in retryMsgMap for the session:sender
 * pair. Timeouts build a notice for the remaining side and remove the member. handlePreSendMessage
 * converts m_strMsgContent by sub-action type: JSON to XML for agent requests, and XML to database
 * rows plus a JSON summary for agent responses. sendMessage routes the content by the same
 * sub-action types, so content must already be in the target format.
 */
package com.adventnet.sym.server.niogateway.processor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.niogateway.core.GatewaySession;
import com.adventnet.sym.server.niogateway.core.GatewaySessionManager;
import com.adventnet.sym.server.niogateway.core.MessageContext;
import com.adventnet.sym.server.niogateway.core.MessageProcessor;
import com.adventnet.sym.server.niogateway.core.Participant;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.InputSource;

public class LiveConnectMessageProcessor extends MessageProcessor {

    private static Logger logger = Logger.getLogger("SystemManagerLogger");
    private static LiveConnectMessageProcessor msgProcessor = null;
    int closeCount = 0;

    /**
     * Lazily creates the single instance and, on first creation, the shared retry map that
     * handleReRegistrationMessage reads.
     */
    public static LiveConnectMessageProcessor getInstance(){
        if(msgProcessor == null){
            msgProcessor = new LiveConnectMessageProcessor();
            if(retryMsgMap == null){
                retryMsgMap = new HashMap();
            }
        }
        return msgProcessor;
    }

    @Override
    public void handleRegistrationMessage(MessageContext msgContext) {
        if(msgContext.m_iParticipantType == 1){//WebClient
            GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(msgContext.m_strSessionId);
            if(session != null){
                // handleIdleOrTimeOutMessage later reads "resource_id" back from the session to
                // clear the Live Connect cache.
                session.addUserProperty("resource_id",msgContext.m_lResourceId);//No I18N
                session.addUserProperty("customer_id",msgContext.m_lCustomerId);//No I18N
            }
        }
        else if(msgContext.m_iParticipantType == 2){//Agent
            JSONObject jSONObject = null;
            LiveConnectToolStatus toolStatus = null;
            Participant participant = null;
            try {
                toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(msgContext.m_lResourceId);
                if(toolStatus != null){
                    long currentTime = System.currentTimeMillis();
                    // The cached status is replayed only if it was updated within the last 60000
                    // ms. For example, an update at 100000 checked at 150000 gives 50000, which is
                    // sent; checked at 170000 it gives 70000, which is skipped. An update time of
                    // 0 or less means it was never set.
                    if((toolStatus.getUpdateTime() > 0) && (currentTime - toolStatus.getUpdateTime() <= 60000)) {
                        participant = GatewaySessionManager.getInstance().getMember(msgContext.m_strSessionId,msgContext.m_strSenderId);
                        if(participant != null){
                            jSONObject = new JSONObject();
                            // The message id is the current millisecond as text, so two messages
                            // built in the same millisecond share an id.
                            String msgId = String.valueOf(System.currentTimeMillis());
                            jSONObject.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,0,"process"));//No I18N
                            jSONObject.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings("System Explorer","/images/success.gif","Success"));//No I18N
                            jSONObject.put("Users", LiveConnectUtil.getInstance().getUserNames(msgContext.m_lResourceId));//No I18N
                            jSONObject.put("DateTime",SyMUtil.getDate(toolStatus.getUpdateTime()));//No I18N
                            // The context is updated as well, so it carries the reply that was
                            // actually written.
                            msgContext.m_strMsgContent = jSONObject.toString();
                            writeMessage(msgContext.m_strSessionId,participant,msgContext.m_strMsgContent);
                        }
                    }
                }
            }        
            catch(Exception ex){
                logger.log(Level.WARNING, "Exception in handleRegistrationMessage :"+ex);
            }
        }
    }

    @Override
    public void handleReRegistrationMessage(MessageContext msgContext){
         try{
            logger.log(Level.INFO, "[LiveConnectMessageProcessor::handleReRegistrationMessage]sendRetryMessage key : {0}:{1} ", new Object[]{msgContext.m_strSessionId, msgContext.m_strSenderId}); //No I18N
            // Queued messages are keyed "sessionId:senderId"; for session "S1" and sender "A7" the
            // key is "S1:A7". An empty or missing map means there is nothing to replay.
            if((msgContext.m_strSenderId != null) && (msgContext.m_strSessionId != null) && (retryMsgMap != null) && (!retryMsgMap.isEmpty())){
                List retryMsgList = null;
                // Removing the list while holding the map's monitor takes it out in one step.
                // After that, only this thread drains it.
                synchronized(retryMsgMap){
                    retryMsgList = (ArrayList)(retryMsgMap.remove(msgContext.m_strSessionId+":"+msgContext.m_strSenderId));//No I18N
                }
                if((retryMsgList != null) && (!retryMsgList.isEmpty())){
                    Participant participant = GatewaySessionManager.getInstance().getMember(msgContext.m_strSessionId,msgContext.m_strSenderId);
                    // Messages are removed from index 0, so they are written in the order they
                    // were queued, and the list ends up empty.
                    while(!retryMsgList.isEmpty()){
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(retryMsgList.remove(0));
                        writeMessage(msgContext.m_strSessionId, participant, (strBuilder.toString()));
                    }
                }
            }
        }
        catch(Exception exp){
            logger.log(Level.WARNING, "[sendRetryMessage] : IOException : {0}", exp);
        }
    }

    @Override
    public synchronized  void handleIdleOrTimeOutMessage(MessageContext msgContext){
        logger.log(Level.INFO, "handleIdleOrTimeOutMessage message for session ID : {0} and participant ID : {1}", new Object[]{msgContext.m_strSessionId, msgContext.m_strSenderId});
        Boolean msgToSend = Boolean.FALSE;
        String sessionID = msgContext.m_strSessionId;
        GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(sessionID);
        int actionType = msgContext.m_iActionType;
        // Only action type 13 is handled; any other type, or an unknown session, is just logged.
        if((session != null) && (actionType == 13)){
            String participantID = msgContext.m_strSenderId;
            Participant participant = session.getMember(participantID);
            Long resourceID = (Long)session.getUserProperty("resource_id");
            String msgContent =null;
            try{
              // A web client timing out produces a JSON "agent not reachable" error, and the
              // device's Live Connect cache is dropped.
              if(participant.getParticipantType() == 1){
                  JSONObject jSONObject = new JSONObject();
                  String msgId = String.valueOf(System.currentTimeMillis());
                  jSONObject.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,0,"process"));//No I18N
                  jSONObject.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings(I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]),"/images/alert-small.gif",I18N.getMsg("dc.windowslivetools.WebClient.ERROR_MESSAGE", new Object[0])));//No I18N
                  msgContent = jSONObject.toString();
                  LiveConnectUtil.getInstance().deleteLiveConnectCache(resourceID);
                  msgToSend = Boolean.TRUE;
              }
              else if(participant.getParticipantType() == 2){
                  JSONObject jSONObject = new JSONObject();
                  jSONObject.put("ACTION","-k");//No I18N
                  DataObject dop = SyMUtil.getPersistence().constructDataObject();
                  dop = LiveConnectUtil.getInstance().prepareAgentRequest(jSONObject,dop);
                  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                  Do2XmlConverter.transform(dop, outputStream,"RequestParams");//No I18N
                  msgContent = outputStream.toString();
                  // The agent's "-k" request is sent only when the session has at most two members
                  // and a resource id was stored. For example, an agent plus one web client is two
                  // members, so it is sent and the cache is cleared. With a second web client
                  // there are three members, so nothing is sent.
                  if(session.getMembers().size() <= 2 && resourceID != null){
                      msgToSend = Boolean.TRUE;
                      LiveConnectUtil.getInstance().deleteLiveConnectCache(resourceID);
                  }
              }
              // The content is stored even when nothing is sent. It stays null for participant
              // types other than 1 and 2.
              msgContext.m_strMsgContent = msgContent;
              if(msgToSend){
                  logger.log(Level.INFO, "handleIdleOrTimeOutMessage message to sent : {0}", msgContent);
                  // sendMessage routes by the context's existing sub-action type, which this
                  // method does not change.
                  sendMessage(msgContext);
              }
            }catch(Exception exp){
                logger.log(Level.WARNING, "Exception occurred during handleIdleOrTimeOutMessage {0}", exp);
            }
            // The member is removed after the try, so it leaves the session even if building or
            // sending the notice failed.
            if(participant != null){
                GatewaySessionManager.getInstance().removeMemberFromSession(session,participant);
            }
        }else{
            logger.log(Level.WARNING, "Message is not handled ...");//No I18N
        }
    }

    @Override
    public void handlePreSendMessage(MessageContext msgContext) {

      DataObject dataObject = null;
      Criteria criteria = null;
      JSONObject jSONObject = null;
      InputSource ipSource = null;
      try
      {
        // Each case replaces m_strMsgContent with the format the receiver expects. The default
        // case and any exception set it to null.
        switch(msgContext.m_iSubActionType){
        case 2 : {//Agent Request
          if(msgContext.m_strMsgContent != null){
              // Missing content becomes an empty JSON object, so an empty request is still
              // converted to XML.
              jSONObject = new JSONObject(msgContext.m_strMsgContent);
          }
          else{
            jSONObject = new JSONObject();
          }
          dataObject = LiveConnectUtil.getInstance().jsonToDo(jSONObject);
          ByteArrayOutputStream outputStream = null;
          outputStream = new ByteArrayOutputStream();
          // The XML root element is "RequestParams", the same root used for the "-k" request in
          // handleIdleOrTimeOutMessage.
          Do2XmlConverter.transform(dataObject, outputStream,"RequestParams");//No I18N
          msgContext.m_strMsgContent = outputStream.toString();
          break;
        }
        case 3 : {//Agent Response
          // Agent responses arrive as XML, which is parsed into a DataObject for persistence.
          ipSource = new InputSource(new StringReader( msgContext.m_strMsgContent));
          dataObject = Xml2DoConverter.transform(ipSource);
          // Only tables present in the response are cleared, and only for this resource. Their old
          // rows are deleted before the add below so the new snapshot replaces them instead of
          // being appended.
          if (dataObject.containsTable("CurrentProcessesList")) {//No I18N
            criteria = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), msgContext.m_lResourceId, QueryConstants.EQUAL);//Delete Only the Particular Device
            DataAccess.delete(criteria);
          }
          if (dataObject.containsTable("CurrentServicesList")) {//No I18N
              criteria = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), msgContext.m_lResourceId, QueryConstants.EQUAL);//Delete Only the Particular Device
              DataAccess.delete(criteria);
          }
          // After the rows are stored, the XML content is discarded. The web client receives this
          // JSON success summary with current user names and time instead.
          SyMUtil.getPersistence().add(dataObject);
          String msgId = String.valueOf(System.currentTimeMillis());
          if(jSONObject == null){
              jSONObject = new JSONObject();
          }
          jSONObject.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,0,"process"));            //No I18N
          jSONObject.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings("System Manager","/images/success.gif","Success"));//No I18N
          jSONObject.put("Users", LiveConnectUtil.getInstance().getUserNames(msgContext.m_lResourceId));//No I18N
          jSONObject.put("DateTime",SyMUtil.getCurrentTimeWithDate());//No I18N
          msgContext.m_strMsgContent = jSONObject.toString();
          LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(msgContext.m_lResourceId);
          if(toolStatus != null){
              // Refreshing the cached update time and session keeps handleRegistrationMessage's
              // 60-second freshness check passing for this device.
              toolStatus.setUpdateTime();
              toolStatus.setSessionId(msgContext.m_strSessionId);
              LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(msgContext.m_lResourceId,toolStatus);
          }
          break;
        }
        case 4 : {//WebClient Response
          ipSource = new InputSource(new StringReader( msgContext.m_strMsgContent));
          dataObject = Xml2DoConverter.transform(ipSource);
          // Web client responses are XML converted to JSON for this resource by doToJSON.
          jSONObject = LiveConnectUtil.getInstance().doToJSON(dataObject,msgContext.m_lResourceId);
          msgContext.m_strMsgContent = jSONObject.toString();
          break;
        }
        default : {
          msgContext.m_strMsgContent = null;
          }
        }
        }
      catch (Exception ex) {
        msgContext.m_strMsgContent = null;
        logger.log(Level.WARNING, "Exception occurred during handlePreSendMessage {0}", ex);
      }
    }

    @Override
    public synchronized  void sendMessage(MessageContext msgContext) {
      try {
        logger.log(Level.INFO, "LiveConnectMessageProcessor::sendMessage Enter into the method");
        logger.log(Level.INFO, "Sub Action Type :" + msgContext.m_iSubActionType + "SendMessage :" + msgContext.m_strMsgContent);
        String sessionID = msgContext.m_strSessionId;
        String participantID = msgContext.m_strSenderId;
        String msgContent = msgContext.m_strMsgContent;
        String destinationId = msgContext.m_strDestId;
        GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(sessionID);
        switch (msgContext.m_iSubActionType) {
          case 2 : {//Agent Request
              if (session != null) {
                Participant participant;
                Collection c = session.getMembers();
                Iterator members = c.iterator();
                // Which member gets an agent request depends on the iteration order of the
                // session's member collection.
                while (members.hasNext()) {
                  participant = (Participant) members.next();
                  // Send only to the first member of a different participant type
                  if (participant.getParticipantType() == msgContext.m_iParticipantType) {
                    continue;
                  }
                  writeMessage(msgContext.m_strSessionId,participant,msgContent);
                  break;
                }
              }
            break;
          }
          case 3 : {//Agent Response to WebClient
              if (session != null) {
                // An agent response counts as session activity before it is broadcast.
                session.setLastSessionTransactTime();
                Participant participant;
                Collection c = session.getMembers();
                Iterator members = c.iterator();
                while (members.hasNext()) {
                  participant = (Participant) members.next();
                    // Every member except the sender receives the response. IDs are compared
                    // ignoring case, so "A7" and "a7" are treated as the same sender.
                    if(!participant.getParticipantID().equalsIgnoreCase(participantID)){
                      writeMessage(msgContext.m_strSessionId,participant,msgContent);
                    }
                }
              }
            break;
          }
          case 4 : {//WebClient Response to Agent
            // Web client responses go only to m_strDestId, looked up through the manager rather
            // than the session. If that destination is not a member, the message is dropped
            // without a log.
            Participant participant = GatewaySessionManager.getInstance().getMember(sessionID, destinationId);
            logger.log(Level.INFO, "Destination Id :" + destinationId);
            if (participant != null) {
              writeMessage(sessionID,participant, msgContent);
            }
            break;
          }
        }
      }catch(Exception exp){
          logger.log(Level.WARNING, "Exception occurred during sendMessage {0}", exp);
      }
    }
}
