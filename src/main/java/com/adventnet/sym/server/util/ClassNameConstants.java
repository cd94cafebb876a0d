/*
 * Holds three fully qualified class names as string constants, so callers can refer to these
 * implementations by name rather than by type.
 */
package com.adventnet.sym.server.util;

public class ClassNameConstants {

	public static final String ONPREMISE_BRANCH_AGENT_HANDLER_CLASSNAME      = "com.me.dconpremise.server.agent.DCPremiseBranchAgentHandler"; 
	public static final String THREAD_ACCESS_API_CLASSNAME    = "com.adventnet.sym.server.taskengine.DCThreadAccessAPIImpl";
	public static final String BRANCH_AGENT_HANDLER_CLASSNAME = "com.adventnet.sym.server.agent.DCBranchAgentHandlerImpl";
	
	
}
