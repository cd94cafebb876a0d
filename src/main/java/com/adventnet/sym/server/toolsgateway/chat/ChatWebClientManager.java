/*
 * Web-browser chat client that accepts its init parameters only when both customerId and
 * senderName are present.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;

public class ChatWebClientManager extends ChatClientManager
{

	public ChatWebClientManager(ClientDetails clientObj)
	{
		super(clientObj);
	}

	@Override
	protected boolean isValidInitParams() 
	{	
		String customerId = this.getRequestParameter("customerId");
		String senderName = this.getRequestParameter("senderName");
		// Only presence is checked; empty strings pass.
		if(customerId!=null && senderName!=null){
			return true;
		}
		return false;
	}
}
