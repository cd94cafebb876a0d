/*
 * Runs as a scheduled job that takes the processor and message context stored in the task
 * properties and passes the context to that processor. Any exception is logged at INFO level and
 * does not propagate.
 */
package com.adventnet.sym.server.niogateway.core.task;

import com.adventnet.sym.server.niogateway.core.MessageContext;
import com.adventnet.sym.server.niogateway.core.MessageProcessor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageSenderTask implements SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger("NioGatewayLogger");
    @Override
    public void executeTask(Properties taskProps) {
        try{
            MessageProcessor processor = (MessageProcessor) taskProps.get("msgProcessor");
            MessageContext msgContext = (MessageContext)taskProps.get("msgContext");
            // The keys must match the ones notifyHandler writes. If the processor is missing, the
            // resulting exception ends up in the catch below.
            processor.processMessage(msgContext);
        }catch(Exception exp){
            logger.log(Level.INFO, "Exception occurred during message processing : {0}", exp);
        }
    }
    public void stopTask() {

    }
}
