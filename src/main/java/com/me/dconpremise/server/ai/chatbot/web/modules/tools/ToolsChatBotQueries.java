/*
 * Keeps one shared instance, created lazily on the first getInstance call and returned on every
 * later call; it has no other behaviour.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.tools;

import java.util.logging.Logger;

public class ToolsChatBotQueries {

	private Logger logger = Logger.getLogger("ChatBotClientLogger");
	
	private static ToolsChatBotQueries instance;
	
	public static ToolsChatBotQueries getInstance() {
		if(instance == null) {
			instance = new ToolsChatBotQueries();
		}
		return instance;
	}	
	
}
