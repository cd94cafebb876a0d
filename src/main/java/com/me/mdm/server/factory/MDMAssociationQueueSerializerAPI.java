/*
 * Converts between CommandQueueObject and a plain Object in both directions. deSerializeObject
 * accepts any Object, and both methods declare Exception, so callers must handle conversion
 * failures.
 */
package com.me.mdm.server.factory;

import com.adventnet.sym.server.mdm.queue.CollectionAssociationQueue.CommandQueueObject;

public interface MDMAssociationQueueSerializerAPI
{
    public Object serializeObject(CommandQueueObject queueObject) throws Exception;
    
    public CommandQueueObject deSerializeObject(Object queueObject) throws Exception;
}
