/*
 * Scheduler task that passes a message to its processor. The caller stores a ChatMessageProcessor
 * under msgProcessor and a MessageContext under msgContext, and executeTask hands that context to
 * handleMessage.
 */
package com.adventnet.sym.server.chat.task;

import com.adventnet.sym.webclient.chat.ChatMessageProcessor;
import com.adventnet.sym.webclient.chat.MessageContext;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageSenderTask implements SchedulerExecutionInterface{
    
    private static final Logger CHAT_LOGGER = Logger.getLogger("ChatGatewayLogger");
    
    @Override
    public void executeTask(Properties taskProps) {
        try  {
            ChatMessageProcessor processor = (ChatMessageProcessor)taskProps.get("msgProcessor");
            MessageContext msgContext = (MessageContext)taskProps.get("msgContext");
            processor.handleMessage(msgContext);
        }
        catch (Exception exp)  {
            // A missing or wrongly typed entry also ends up here; it is logged at INFO and not
            // rethrown.
            CHAT_LOGGER.log(Level.INFO, "Exception occurred during message processing : {0}", exp);
        }
    }
}
