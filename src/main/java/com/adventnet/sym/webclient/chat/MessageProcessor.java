package com.adventnet.sym.webclient.chat;

/**
 * Base class for the message module
 */
public abstract  class MessageProcessor 
{
    /*
     * All subclass should provide handleMessage method implementation.
     * Acts as Callback method for all bussiness processing logic
     * Depending on the protocolType, receiver will be called by the factory class    
     */
    public abstract boolean handleMessage(MessageContext msgContext);
}
