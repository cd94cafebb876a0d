/*
 * Receives chat status reports posted by agents. The body is read as text, parsed from XML into a
 * DataObject, and its AgentParams rows are collected as name/value pairs into one map. The map
 * gets "--" defaults and a USER_RESOURCE_ID copy of USER_RESID, then goes to
 * DCChatUtil.updateChatStatusInfo. No response body is written, and failures are only logged.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChatStatusServlet extends HttpServlet
{

	private Logger chatlogger = Logger.getLogger("ChatClientLogger");

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		chatlogger.log(Level.INFO, "######################## CHAT STATUS FROM AGENT ########################");

		String computerName = null;  
		String domainName = null; 
		String status = null;
		String customerIDStr = null; 
		String resourceIDStr = null; 
		String sessionId = null; 
		String chatInitiatorName = null;
		String loggedOnUsers = null;
		String activeLouName = "--";
		String loggedOnUserIdStr = null;
		try
		{
			String strData = readRequest(request);
			chatlogger.log(Level.INFO," Received data : " + strData); 
			String stringXML = strData.toString();
			DataObject dataObject = SyMUtil.convertXMLToDO(stringXML.getBytes());
			Iterator iter = dataObject.getRows("AgentParams");
			HashMap errProp = new HashMap();
			// A PARAM_NAME that appears more than once keeps the last value read.
			while(iter.hasNext())
			{
				Row dataRow = (Row) iter.next();
				String paramName = (String) dataRow.get("PARAM_NAME"); 
				String paramValue = (String) dataRow.get("PARAM_VALUE"); 
				errProp.put(paramName, paramValue);
			}
			// REMARKS is always "--", replacing any value the agent sent.
			errProp.put("REMARKS","--");
			status = (String) errProp.get("STATUS_CODE");
			resourceIDStr = (String) errProp.get("RESOURCE_ID");
			sessionId = (String) errProp.get("SESSION_ID");
			loggedOnUsers = (String) errProp.get("LOGGED_ON_USERS");
			loggedOnUserIdStr = (String) errProp.get("USER_RESID");
			activeLouName = (String) errProp.get("ACTIVE_LOGGED_ON_USERS");
			// The copy is made even when USER_RESID is missing, in which case USER_RESOURCE_ID
			// maps to null.
			errProp.put("USER_RESOURCE_ID", loggedOnUserIdStr);

			if(activeLouName == null){
				errProp.put("ACTIVE_LOGGED_ON_USERS", "--");
			}else{
				errProp.put("ACTIVE_LOGGED_ON_USERS", activeLouName);
			}

			if(loggedOnUsers == null){
				errProp.put("LOGGED_ON_USERS","--");
			}


			chatlogger.log(Level.INFO," Chat Status for the User_Resource ID \""+loggedOnUserIdStr+"\" and Session ID \""+sessionId+"\" is "+status);

			boolean updated = DCChatUtil.getInstance().updateChatStatusInfo(errProp);
			chatlogger.log(Level.FINE, "ChatStatusInfo Table Updated : " + updated);
			chatlogger.log(Level.INFO, "######################## CHAT STATUS SERVLET ENDS ########################");
		}
		catch(Exception ex){
			chatlogger.log(Level.WARNING,"ChatStatusServlet -> Exception : ", ex);
			ex.printStackTrace();
		}
	}


	/**
	 * Reads the whole request body in 500-char chunks through the reader from
	 * getProperEncodedReader, which is given a null reader to start from. The reader is closed in
	 * every case, and a failure while closing is logged but not thrown. Read errors are logged at
	 * both levels and then rethrown.
	 */
	private String readRequest(HttpServletRequest request) throws IOException,Exception
	{
		Reader reader = null;
		try
		{
			int read = 0;
			char[] chBuf = new char[500];
			StringBuilder strBuilder = new StringBuilder();
			try
			{
				SYMClientUtil symclientUtil = new SYMClientUtil();
				reader = symclientUtil.getProperEncodedReader(request, reader);
				// The loop ends when read returns -1 at end of stream.
				while( (read = reader.read(chBuf) ) > -1 ) 
				{
					strBuilder.append(chBuf,0,read);
				}
			}
			catch(IOException ex)
			{
				chatlogger.log(Level.WARNING,"ChatStatusServlet::readRequest -> IOException occured while reading request : "+ex);
				throw ex;
			}
			finally
			{
				if(reader != null )
				{
					try
					{
						reader.close();
					}
					catch(Exception ex)
					{
						chatlogger.log(Level.WARNING,"Exception occured while closing the reader : ",ex);
					}

				}
			}

			return strBuilder.toString(); 
		}
		catch(Exception ex)
		{
			chatlogger.log(Level.WARNING,"ChatStatusServlet::readRequest -> Exception occured while reading request : "+ex);
			throw ex;
		}

	}

}
