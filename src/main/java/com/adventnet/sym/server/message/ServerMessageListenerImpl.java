package com.adventnet.sym.server.message;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerMessageListenerImpl implements ServerMessageListener {

	
	private static Logger logger = Logger.getLogger(ServerMessageListenerImpl.class.getName());

	private boolean isCompleted = false;
	private long taskId;
	private Vector messageVector = null;

	/**
	 * Constructor of ServerMessageListenerImpl
	 * @param taskId  
	 */
	public ServerMessageListenerImpl(long taskId)
	{
		this.taskId = taskId;
		messageVector = new Vector();
	}
	
	/**
	 * Queues the properties of the received message for printing.
	 * @param serverMessage
	 */
	public void receiveMessage(ServerMessage serverMessage) {

		Properties msgProp = serverMessage.msgProp;
		logger.log(Level.INFO,"The received message for TaskId : "+serverMessage.taskId+" : The Msg Prop : "+msgProp);
		messageVector.add(msgProp);	
	}

	/**
	 * Method will retrieve the message from the messageVector and print it in the jsp which will trigger start method.
	 * @param out PrintWriter of the corresponding jsp.
	 */
	public void start(PrintWriter out)
	{
		// Keeps running after stop() until the queue is drained, so messages queued before stop
		// are still printed.
		while(!isCompleted || messageVector.size()>0)
		{
			try
			{
				// Snapshot the size so messages added while printing wait for the next pass
				// instead of shifting indexes.
				int size = messageVector.size();
				if(size>0)
				{
					for(int i=0;i<size;i++)
					{
						Properties prop = (Properties)messageVector.get(i);
						logger.log(Level.INFO,"The printing message for Prop : "+prop);
						printMessage(prop, out);
					}
					// only drop the printed messages; others may have arrived meanwhile
					messageVector.subList(0, size).clear();
				}
				// Polls every 200 ms; the loop never blocks on the vector, it only sleeps.
				Thread.sleep(200);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Errors are written into the page and the loop continues, so a failing message is
				// retried on the next pass while it stays queued.
				out.write("<script>document.writeln(\"Error : "+escapeJs(ex.getMessage())+"\");document.close();</script>\n");
				out.flush();
			}
		}

	}

	/**
	 * Method will stop the thread for the corresponding jsp
	 */
	public void stop()
	{
		// Only sets the flag; start() returns after its current sleep once the queue is empty.
		isCompleted = true;
	}

	/**
	 * Method will write the response in correponding jsp.
	 * @param prop
	 * @param out
	 */
	private void printMessage(Properties prop, PrintWriter out)
	{
		String taskType = prop.getProperty("taskType");
		// UpdateDB messages drive the progress bar; all others update the counter cells, each key
		// written only when present.
		if(taskType != null && taskType.equals("UpdateDB"))
		{
			if(prop.getProperty("callBackFN")!=null)
			{
				out.write("<script language=\"javascript\">window.parent.showScanStatus();</script>");	
			}
			else
			{
				String pBarStatus = prop.getProperty("pBarStatus");
				String type = prop.getProperty("type");
				String message = prop.getProperty("message");

				out.write("<script language=\"javascript\">window.parent.updateMessage(\""+escapeJs(pBarStatus)+"\",\""+escapeJs(type)+"\",\""+escapeJs(message)+"\");</script>");
			}
		}
		else
		{
			if(prop.getProperty("Total")!=null)
				out.write("<script> setElementContent('Total' , '"+escapeJs(prop.getProperty("Total"))+"'); </script>");
			if(prop.getProperty("RequestSent")!=null)
				out.write("<script> setElementContent('RequestSent' , '"+escapeJs(prop.getProperty("RequestSent"))+"'); </script>");
			if(prop.getProperty("ResponseReceived")!=null)
				out.write("<script> setElementContent('ResponseReceived' , '"+escapeJs(prop.getProperty("ResponseReceived"))+"'); </script>");
			if(prop.getProperty("Success")!=null)
				out.write("<script> setElementContent('Success' , '"+escapeJs(prop.getProperty("Success"))+"'); </script>");
			if(prop.getProperty("Available")!=null)
				out.write("<script> setElementContent('Available' , '"+escapeJs(prop.getProperty("Available"))+"'); </script>");
			if(prop.getProperty("Failed")!=null)
				out.write("<script> setElementContent('Failed' , '"+escapeJs(prop.getProperty("Failed"))+"'); </script>");
			if(prop.getProperty("Message")!=null)
				out.write("<script> setCommentaryMessage('"+escapeJs(prop.getProperty("Message"))+"'); </script>");

		}
		out.flush();
	}

	/**
	 * Escapes a value for use inside a quoted JavaScript string within a script block.
	 * @param value
	 */
	private static String escapeJs(String value)
	{
		// String.valueOf turns null into the text "null", so an absent property prints that word
		// rather than failing.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++)
		{
			char ch = text.charAt(i);
			switch(ch)
			{
				case '\\': escaped.append("\\\\"); break;
				case '"': escaped.append("\\\""); break;
				case '\'': escaped.append("\\'"); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				// Angle brackets become unicode escapes so a value containing a closing script tag
				// cannot end the surrounding script block.
				case '<': escaped.append("\\u003c"); break;
				case '>': escaped.append("\\u003e"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

}
