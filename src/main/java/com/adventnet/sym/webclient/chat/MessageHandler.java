/*
 * Hands chat message contexts to the scheduler for asynchronous processing. MessageWrapper creates
 * a single instance, and for the chat protocol each call to notifyHandler builds a task
 * description. The task is queued on the chat pool with this instance's ChatMessageProcessor and
 * the given context. Calls are synchronized on that shared instance.
 */
package com.adventnet.sym.webclient.chat;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory class to handle different protocols
 */
public class MessageHandler
{
    ChatMessageProcessor m_cChatProcessor = null;
    Logger logger = Logger.getLogger(MessageConstants.CHAT_GATE_LOG);
    
    MessageHandler()
    {
        m_cChatProcessor = new ChatMessageProcessor();
    }
    
    /*
     * Handles delegating job to respective callback 
     */
    public synchronized boolean notifyHandler(MessageContext msgContext)
    {
        // Only the chat protocol code causes work. Any other value, including -1 from a missing
        // header, leaves the switch without scheduling anything.
        switch (msgContext.m_iProtocolType)
        {
            case MessageConstants.EM_PROTOCOL_TYPE_CHAT:
            
            Properties properties = new Properties();
            properties.put("msgProcessor", m_cChatProcessor);
            properties.put("msgContext", msgContext);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "MessageSenderTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "chatPool");

            try {
                // The task runs later on another thread, so the context and its response object
                // are read after this method has returned. Scheduling failures are logged here and
                // are not passed on to the caller.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.chat.task.MessageSenderTask", taskInfoMap, properties);
            }   catch (Exception exp) {
                logger.log(Level.WARNING, "Exception occurred during the schdule operation of chat message : {0}", exp);
            }            
            break;
            
            default:
            break;
        }
       // Returns true in every case, whether the protocol was unknown or scheduling failed.
       return true;
    }
}
