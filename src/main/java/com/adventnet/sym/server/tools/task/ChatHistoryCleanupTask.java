/*
 * Scheduled cleanup that removes chat sessions older than a configured number of days. executeTask
 * reads the retention setting and selects GatewaySession rows whose START_TIME is before the
 * cutoff. It then deletes each session's HTML transcript file through deleteHtmlFiles before
 * deleting the rows by SESSION_ID. A missing, empty or "-1" setting skips the cleanup.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatHistoryCleanupTask implements SchedulerExecutionInterface
{
	public static final String TASK_NAME = "ChatHistoryCleanup";
	private Logger logger = Logger.getLogger("ChatClientLogger");
	public ChatHistoryCleanupTask()
	{
	}

	public void executeTask(Properties taskProps)
	{
		Long startTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO,"######################## Chat History Cleanup Task is invoked at " + startTime + " ########################");
		try
		{
			String noOfDays = SyMUtil.getSyMParameter("maintain_chat_history");
			// A value of "-1", an empty value or a missing value means no cleanup. A non-numeric
			// value throws NumberFormatException, which the outer catch logs.
			if(noOfDays != null && !"".equals(noOfDays) && !"-1".equals(noOfDays))
			{
				int days = Integer.parseInt(noOfDays);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(startTime);
				// Example: a run at noon with days=30 gives a cutoff of noon thirty calendar days
				// earlier, and Calendar handles month and year boundaries.
				cal.add(Calendar.DATE, -1*days);
				long deletionTime = cal.getTime().getTime();
				logger.log(Level.FINE,"The criteria of the Chat History to be deleted is deletionTime "+deletionTime);
				// The comparison is strict, so a session that started exactly at the cutoff is
				// kept.
				Criteria criteria = new Criteria(Column.getColumn("GatewaySession","START_TIME"), new Long(deletionTime), QueryConstants.LESS_THAN);
				DataObject dataObject = SyMUtil.getPersistence().get("GatewaySession",criteria);
				ArrayList sesIdList = new ArrayList();
				ArrayList sesPathList = new ArrayList();
				logger.log(Level.FINE,"GatewaySession Dobj : "+dataObject);
				Iterator ite = dataObject.getRows("GatewaySession");
				while(ite.hasNext())
				{
					Row r = (Row)ite.next();
					sesIdList.add((Long)r.get("SESSION_ID"));
					sesPathList.add((String)r.get("SESSION_PATH"));
				}
				Criteria delCrit = new Criteria(Column.getColumn("GatewaySession","SESSION_ID"), sesIdList.toArray(), QueryConstants.IN);
				// Files go first, while their paths are still known from the rows just read. A
				// failure on one file is logged and does not stop the row deletion.
				deleteHtmlFiles(sesPathList);
				logger.log(Level.INFO,"Session ID to be deleted from GateWaySession table : "+sesIdList);
				DataAccess.delete("GatewaySession",delCrit);
				logger.log(Level.INFO,"Chat History entries beyond "+days+" days has been deleted");
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"Caught exception while executing Chat History Cleanup Task.",ex);
		}
		Long endTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO,"######################## Chat History Cleanup Task is completed at " + endTime + " ########################");
	}
	
	
	/**
	 * Resolves each stored session path to a transcript file under the server home's webapps
	 * folder and deletes it if it exists. Paths that are empty or "--" are skipped. A per-file
	 * error is logged and the loop moves on to the next path.
	 */
	private void deleteHtmlFiles(List sessionPathList)
	{
		try
		{
			Iterator ite = sessionPathList.iterator();
			while (ite.hasNext())
			{
				String sessionPath=ite.next().toString();
				logger.log(Level.INFO,"HTML File Path to Delete : "+sessionPath);
				if(sessionPath != null && !sessionPath.equals("") && !sessionPath.equals("--"))
				{
					String filePath = DCChatUtil.getInstance().getExactHtmlFilePath(sessionPath);
					// The server.home system property is resolved to its canonical form on every
					// iteration and used as the root for the transcript path.
					String serverHome  = new File(System.getProperty("server.home")).getCanonicalPath();
					// The full name is the server home, then a separator, then the webapps folder,
					// then the resolved session file path.
					String fname = serverHome + File.separator + DCChatUtil.WEBAPPS_FOLDER + filePath;
					try{
						if(ApiFactory.getFileAccessAPI().isFileExists(fname))
						{
							ApiFactory.getFileAccessAPI().deleteFile(fname);
							logger.log(Level.INFO," Chat Html File deleted Sucessfully : " + fname);
						}
						else
						{
							logger.log(Level.INFO," Html File Doesn't Exists ");
						}
					}
					catch(Exception e)
					{
						logger.log(Level.WARNING,"Exception occured While deleting chat html files",e);
					}
				}
				
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"Exception while deleting file  : ", e);
		}
		
	}

	public String toString()
	{
		return "ChatHistoryCleanupTask";
	}

}
