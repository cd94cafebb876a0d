/*
 * Routes each incoming message context to the processor registered for its protocol type, and does
 * not process the message on the calling thread. notifyHandler packs the chosen processor and the
 * context into a Properties object. It then asks the scheduler to run MessageSenderTask
 * asynchronously in the "nioPool" pool, and that task reads the same two keys back. Processors
 * must be registered through addMessageProcessor before messages arrive, or notifyHandler returns
 * false.
 */
package com.adventnet.sym.server.niogateway.handler;

import com.adventnet.sym.server.niogateway.core.MessageContext;
import com.adventnet.sym.server.niogateway.core.MessageProcessor;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageHandler 
{
    private static Logger logger = Logger.getLogger("NioGatewayLogger");
    private static MessageHandler handler = null;
    /**
     * Holds the processor chosen by the latest notifyHandler call. It is only written inside that
     * synchronized method.
     */
    MessageProcessor msgProcessor = null;
    /**
     * Keyed by the protocol type int, autoboxed to Integer. The context's protocol type must box
     * to an equal key for the lookup to match.
     */
    public Map processorMap = new HashMap();
    public static MessageHandler getInstance(){
        if(handler == null){
            handler = new MessageHandler();
        }
        return handler;
    }
    /**
     * HashMap.put overwrites, so registering the same type twice keeps only the later processor.
     */
    public void addMessageProcessor(int type,MessageProcessor msgProcessor){
        processorMap.put(type, msgProcessor);
    }
    /**
     * Returns false only when no processor is registered for the type. A scheduling exception is
     * logged, and the method still returns true.
     */
    public synchronized boolean notifyHandler(MessageContext msgContext){
        logger.log(Level.INFO, "Enter into notifyHandler Method....!!!!");
        logger.log(Level.INFO, "Protocol Type:{0}", msgContext.m_iProtocolType);
        Properties properties = new  Properties();
        msgProcessor = (MessageProcessor) processorMap.get(msgContext.m_iProtocolType);
        if (msgProcessor == null) {
            logger.log(Level.WARNING, "No message processor registered for protocol type:{0}", msgContext.m_iProtocolType);//No I18N
            return false;
        }
        properties.put("msgProcessor", msgProcessor);
        properties.put("msgContext",msgContext);
        logger.log(Level.INFO, "Message Context Stored into the Properties....!!!!");
        if(properties != null){
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "MessageSenderTask");
            // The schedule time is the current time, so the task is queued to run now rather than
            // later.
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());//No I18N
            taskInfoMap.put("poolName", "nioPool");//No I18N
            try {
                // The class name string must be MessageSenderTask's fully qualified name. Its
                // executeTask reads "msgProcessor" and "msgContext" from these properties.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.niogateway.core.task.MessageSenderTask", taskInfoMap, properties);//No I18N
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Exception occurred during the schdule operation of chat message : {0}", exp);//No I18N
            }
        }
        logger.log(Level.INFO, "End of notifyHandler method...!!!");
        return true;
    }
}
