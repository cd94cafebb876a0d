/*
 * Puts the free-edition computer count into six evaluation messages, with their
 * ADD_COMPUTERS_EVALUATION_CG_* names matched case-insensitively. Every "{0}" in MSG_CONTENT is
 * replaced, e.g. a count of 25 turns "up to {0}" into "up to 25".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class PatchMessageHandler implements MsgHandler {
	public Properties modifyMsgProperty(Properties msgProperties,
			Properties userDefined, HttpServletRequest request) throws Exception {

		String msgName = (String) msgProperties.get("MSG_NAME");
		// Any other message name skips the substitution, and the same Properties object is
		// returned either way.
		if(msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_SD_WRITE") ||
		   msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_SD_READ") ||
		   msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_REPORT_WRITE") ||
		   msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_REPORT_READ") ||
		   msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_INV_READ") ||
		   msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_INV_WRITE")){
			String msgContent = (String)msgProperties.get("MSG_CONTENT");
			int freeComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();		
			msgContent = msgContent.replace("{0}", freeComputers+"");
			msgProperties.put("MSG_CONTENT",msgContent);
		}
		
		return msgProperties;
	}
}
