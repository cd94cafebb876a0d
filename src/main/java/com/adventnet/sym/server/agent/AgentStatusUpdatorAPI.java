package com.adventnet.sym.server.agent;

import java.util.HashMap;

/****************************
 * This interface provides the methods to update agent contact and agent status etc,. in the internal format.
 */

public interface AgentStatusUpdatorAPI
{
    /**
     * Updates Agent/Contact status from the given map.
     * <br>
     * @param prop - map with the input parameters
     */
    
        public void updateAgentContactFromMap(HashMap prop);
}
