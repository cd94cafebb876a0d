/*
 * Stores and reads remote event log entries, keyed by resource and session, in the RemoteEventLogs
 * table. Incoming JSON batches become one row per entry, with blank text fields stored as "--" and
 * an INDEX_ID made from the page part of the request action plus the entry index. Lookups match
 * resource, INDEX_ID and log type and turn the first row found into Properties. The full event
 * message is not kept in the table: getEventMessage rebuilds the path of a compressed page file
 * under the customer's event logs directory, refuses paths outside it, and leaves extraction and
 * parsing to RemoteEventLogFileHandler, which also deletes files after the rows are removed.
 */
package com.adventnet.sym.server.tools.eventmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteEventLogsHandler
{
	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls still create only one
	 * instance.
	 */
	private static RemoteEventLogsHandler remEventLogsHandler;
	Logger logger = Logger.getLogger("RemoteEventViewerLogger");
	/**
	 * Held by getEventMessage so that only one request at a time extracts and reads page files.
	 */
	final Object lockObject = new Object();

	public static synchronized RemoteEventLogsHandler getInstance() {
		if (remEventLogsHandler == null) {
			remEventLogsHandler = new RemoteEventLogsHandler();
		}
		return remEventLogsHandler;
	}
	
	/**
	 * Builds one row per non-empty element of "events" and writes them all in a single
	 * DataAccess.add, returning true also when there is nothing to add. A missing key, a
	 * non-numeric id or a RequestAction with fewer than three underscore-separated parts throws
	 * while rows are being built, so nothing is added and false is returned after logging.
	 */
	public boolean addInputDataToTable(JSONObject jsonObject)
	{
		try
		{
			DataObject DO = new WritableDataObject();
			// Declared outside the loop, so a computer name set for one entry is the starting
			// value for the next one.
			String compName = "--";
			String logType = (String) jsonObject.get("LogName");
			String resourceID = (String) jsonObject.get("resourceId");
			String sessionID = (String) jsonObject.get("SessionID");
			String requestAction = (String) jsonObject.get("RequestAction");
			// Only element 2 is read later, so the action needs at least two underscores or the
			// first entry fails with an index error.
			String[] reqActionArray = requestAction.split("_");
			
			JSONArray logsList = (JSONArray) jsonObject.get("events");
			int logsListLength = logsList == null?0:logsList.length();
			// An absent or empty events array counts as success with nothing written.
			if(logsList == null || logsListLength == 0)
			{
				return true;
			}
			for (int i = 0; i < logsListLength; i++) 
			{
				JSONObject logJSON = logsList.getJSONObject(i);
				// Empty entries are skipped instead of failing the whole batch.
				if(logJSON == null || logJSON.length() == 0)
				{
					continue;
				}
				Row eventLogsRow = new Row("RemoteEventLogs");

				if (logJSON.get("COMPUTER_NAME") != null) {
					compName = (String) logJSON.get("COMPUTER_NAME");
				}
				String eventID = (String) logJSON.get("EVENT_ID");
				String indexID = (String) logJSON.get("INDEX");
				String eventLevel = (String) logJSON.get("EVENT_LEVEL");
				String opCode = (String) logJSON.get("EVENT_OPCODE");
				// Optional text fields that arrive as empty strings are stored as "--"; the same
				// rule is applied to task, user name and both correlation ids below.
				if (opCode.equals("")) {
					opCode = "--";
				}
				String eventTask = (String) logJSON.get("EVENT_TASK");
				if (eventTask.equals("")) {
					eventTask = "--";
				}
				String providerName = (String) logJSON.get("PROVIDER_NAME");
				String timeLogged = (String) logJSON.get("TIME_LOGGED");
				String userName = (String) logJSON.get("USER_NAME");
				if (userName.equals("")) {
					userName = "--";
				}
				String threadID = (String) logJSON.get("THREAD_ID");
				String processID = (String) logJSON.get("PROCESS_ID");
				String keyWord = (String) logJSON.get("KEYWORD");
				if (keyWord.equals("")) {
					keyWord = "--";
				}
				String correlID = (String) logJSON.get("CORRELATION_ID");
				if (correlID.equals("")) {
					correlID = "--";
				}
				String relCorrelID = (String) logJSON.get("RELATIVE_CORRELATION_ID");
				if (relCorrelID.equals("")) {
					relCorrelID = "--";
				}
				// Ids arrive as strings and are parsed with Long.valueOf; one non-numeric value
				// throws NumberFormatException and fails the whole batch.
				eventLogsRow.set("RESOURCE_ID",Long.valueOf(resourceID));
				eventLogsRow.set("COMPUTER_NAME",compName);
				eventLogsRow.set("EVENT_ID",Long.valueOf(eventID));
				eventLogsRow.set("EVENT_LEVEL",eventLevel);
				eventLogsRow.set("EVENT_OPCODE", opCode);
				eventLogsRow.set("EVENT_TASK_CATEGORY", eventTask);
				eventLogsRow.set("EVENT_SOURCE", providerName);
				eventLogsRow.set("TIME_LOGGED", timeLogged);
				eventLogsRow.set("USER_NAME", userName);
				// The message column only gets "--"; the full text is fetched separately through
				// getEventMessage.
				eventLogsRow.set("EVENT_MESSAGE", "--");
				eventLogsRow.set("LOG_TYPE", logType);
				eventLogsRow.set("CORRELATION_ID", correlID);
				eventLogsRow.set("REL_CORRELATION_ID", relCorrelID);
				eventLogsRow.set("THREAD_ID", Long.valueOf(threadID));
				eventLogsRow.set("PROCESS_ID", Long.valueOf(processID));
				// Index is prefixed with the page part of the request action
				eventLogsRow.set("INDEX_ID", reqActionArray[2] + "_" + indexID);
				eventLogsRow.set("SESSION_ID",Long.valueOf(sessionID));			
				DO.addRow(eventLogsRow);
			}
			DataAccess.add(DO);
			return true;
		}
		catch (Exception ex) 
		{
			logger.log(Level.SEVERE, " Exception while trying to update the data to table", ex);
			return false;
		}
	}
    
    /**
     * Removes the session's rows for the resource, limited to one log type unless logsTypeChosen
     * is "All" in any case, and then removes the matching log files. The result is what the file
     * deletion returns, or false if any step throws.
     */
    public boolean deleteLogsForResLogType(Long resourceID, Long sessionID, String logsTypeChosen, String startTime, Long customerID)
    {
		boolean isDeleted = false;
		try 
		{
			Criteria criteria = new Criteria(Column.getColumn("RemoteEventLogs", "RESOURCE_ID"),resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("RemoteEventLogs", "SESSION_ID"),sessionID, QueryConstants.EQUAL));
			if(!logsTypeChosen.equalsIgnoreCase("All"))
			{
				criteria = criteria.and(new Criteria(Column.getColumn("RemoteEventLogs", "LOG_TYPE"),logsTypeChosen, QueryConstants.EQUAL , false));
			}
			// Rows are deleted before the files, so a false or failing file step still leaves the
			// rows gone.
			DataAccess.delete(criteria);

			isDeleted = RemoteEventLogFileHandler.getInstance().deleteLogFiles(resourceID, sessionID, logsTypeChosen, startTime, customerID);
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, " Exception while trying to delete the data from table", ex);
			isDeleted = false;
		}
		return isDeleted;
    }

	/**
	 * Looks up one entry by resource, INDEX_ID such as "4_17" and log type; the session is not
	 * part of the match, so the first matching row is used. On no match or an exception the
	 * Properties are empty.
	 */
	public Properties getEventMessageDetails(Long resourceID, String pageIndexID, String logType) 
	{
		Properties eventMessageProps = new Properties();
		try 
		{
			Criteria criteria = new Criteria(Column.getColumn("RemoteEventLogs", "RESOURCE_ID"),resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("RemoteEventLogs", "INDEX_ID"),pageIndexID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("RemoteEventLogs", "LOG_TYPE"),logType, QueryConstants.EQUAL));
			eventMessageProps = getRemoteEventLogsProps(criteria);
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, " Exception while trying to delete the data from table", ex);
		}
		return eventMessageProps;
	}

	/**
	 * Copies the columns of the first matching row into Properties, turning numeric columns into
	 * text with String.valueOf. An empty result gives empty Properties; on an exception a warning
	 * is logged and whatever was set before it is returned.
	 */
	public Properties getRemoteEventLogsProps(Criteria criteria) 
	{
		
		Properties eventLogProps = new Properties();
		try {
			logger.log(Level.INFO, "RemoteEventLogsHandler::getRemoteEventLogsProps --> Entering");
			String tableName = "RemoteEventLogs";
			DataObject resultDO = SyMUtil.getPersistence().get(tableName, criteria);
			if (!resultDO.isEmpty()) {
				Row eventRow = resultDO.getFirstRow(tableName);
				eventLogProps.setProperty("COMPUTER_NAME", (String) eventRow.get("COMPUTER_NAME"));
				eventLogProps.setProperty("EVENT_ID", String.valueOf(eventRow.get("EVENT_ID")));
				eventLogProps.setProperty("EVENT_LEVEL", (String) eventRow.get("EVENT_LEVEL"));
				eventLogProps.setProperty("EVENT_OPCODE", (String) eventRow.get("EVENT_OPCODE"));
				eventLogProps.setProperty("EVENT_TASK_CATEGORY", (String) eventRow.get("EVENT_TASK_CATEGORY"));
				eventLogProps.setProperty("EVENT_SOURCE", (String) eventRow.get("EVENT_SOURCE"));
				eventLogProps.setProperty("TIME_LOGGED", (String) eventRow.get("TIME_LOGGED"));
				eventLogProps.setProperty("USER_NAME", (String) eventRow.get("USER_NAME"));
				eventLogProps.setProperty("PROCESS_ID", String.valueOf(eventRow.get("PROCESS_ID")));
				eventLogProps.setProperty("THREAD_ID", String.valueOf(eventRow.get("THREAD_ID")));
				eventLogProps.setProperty("REL_CORRELATION_ID", (String) eventRow.get("REL_CORRELATION_ID"));
				eventLogProps.setProperty("LOG_TYPE", (String) eventRow.get("LOG_TYPE"));
				eventLogProps.setProperty("KEYWORD", (String)eventRow.get("KEYWORD"));
			}
			logger.log(Level.INFO, "RemoteEventLogsHandler::getRemoteEventLogsProps --> Exiting");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "RemoteEventLogsHandler::getRemoteEventLogsProps ->" + " Exception got while fetching REMOTEEVENTLOGS Props " + ex);
		}
		return eventLogProps;
	}
	
	/**
	 * Maps the codes 5600 to 5603 to fixed English messages; any other value gives "Unknown
	 * Problem".
	 */
	public String getErrorCodeMessage(Long errorCode)
	{
		String errorMessage = null;
		switch(errorCode.intValue())
		{
			case 5600 : 	errorMessage = "Unable to retreive Log Type List";
				break;
			case 5601 : 	errorMessage = "Unable to get the Event Logs";
				break;
			case 5602 : 	errorMessage = "Unable to get the Event Logs for the filter applied";
				break;
			case 5603 : errorMessage = "Unable to get the Event Source List";
				break;
			default : errorMessage = "Unknown Problem";
		}
		return errorMessage;
	}

	/**
	 * Reads the full message of one entry from its page archive at <event logs
	 * dir>/<resourceID>_<sessionID>_<startTime>/<currentAction>/<logsType>/<page>.7z. E.g.
	 * resource 12, session 3, start 100, action GetLogs, type System and index "4_17" give
	 * .../12_3_100/GetLogs/System/4.7z. Returns Properties holding EVENT_MESSAGE, or null if the
	 * path is outside the directory or any step throws.
	 */
	public Properties getEventMessage(HashMap eventMessageMap)
	{
		try
		{	
			synchronized (lockObject)
			{
				Properties newProps = new Properties();
				String fs = File.separator;
				String resourceID = (String)eventMessageMap.get("resourceID");
				String indexID = (String)eventMessageMap.get("pageIndexID");
				String[] pageNumberVal = null;
				String pageNumber = null;
				// Without an underscore pageNumber stays null and the archive name becomes
				// "null.7z".
				if (indexID != null && indexID.contains("_")) {
					pageNumberVal = indexID.split("_");
					pageNumber = pageNumberVal[0];
				}
				String sessionID = (String)eventMessageMap.get("sessionID");
				Long customerID = (Long)eventMessageMap.get("customerID");
				String logsType = (String)eventMessageMap.get("logsType");
				String startTime = (String)eventMessageMap.get("startTime");
				String currentAction = (String)eventMessageMap.get("currentAction");
				String eventLogLoc1 = RemoteEventLogFileHandler.getInstance().getEventLogsDirectory(customerID);
				logger.log(Level.INFO,"EVENT LOG MAIN LOCATION 1 - {0}",eventLogLoc1);
				String sessionPath2 = resourceID + "_" + sessionID + "_" + startTime;
				logger.log(Level.INFO,"EVENT LOG SUB LOCATION 2 - {0}",sessionPath2);
				String actionType = currentAction;
					actionType = actionType + fs + logsType;
				String destinationFileDirec = eventLogLoc1 + fs + sessionPath2 + fs + actionType;
				String absoluteFileName = eventLogLoc1 + fs + sessionPath2 + fs + actionType + fs + pageNumber + ".7z";
				logger.log(Level.INFO,"EVENT LOG TEMP ABSOLUTE FILE_NAME - {0}",absoluteFileName);
				// Both the extraction directory and the archive path must have canonical forms
				// under the event logs directory, otherwise the request gets null and nothing is
				// extracted.
				if (!isInsideDirectory(eventLogLoc1 + fs, destinationFileDirec) || !isInsideDirectory(eventLogLoc1 + fs, absoluteFileName)) {
					logger.log(Level.WARNING,"RemoteEventLogsHandler::getEventMessage --> Event log path is outside the event logs directory - {0}",absoluteFileName);
					return null;
				}
				String fileName = RemoteEventLogFileHandler.getInstance().extractLogs(absoluteFileName,destinationFileDirec,pageNumber);
				// The whole index, e.g. "4_17", is passed along with the page so that the entry
				// can be picked out of the extracted file.
				String eventMessage = RemoteEventLogFileHandler.getInstance().getLogContents(fileName,indexID,pageNumber,Long.valueOf(resourceID));
				newProps.put("EVENT_MESSAGE",eventMessage);
				return newProps;
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"RemoteEventLogsHandler::getEventMessage --> Exception in getting event message from file - "+ex);
		}
		return null;
	}
	
	/**
	 * Compares canonical paths, which resolve "." and ".." parts, and appends a separator to the
	 * base so that a sibling such as /logs2 does not count as inside /logs. An IOException from
	 * canonicalisation reaches getEventMessage, which then returns null.
	 */
	private boolean isInsideDirectory(String baseDir, String path) throws IOException
	{
		String basePath = new File(baseDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Counts one filter use only when the request action ends with "_1"; e.g. "x_y_2" records
	 * nothing.
	 */
	public void incrementMETrackValues(Integer requestCode, String requestAction){
        String paramValue = "SMFiltersCount";
        if(requestAction.endsWith("_1")){
            Properties meTrackProps = new Properties();
            meTrackProps.put("meTrackClassName","com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
            meTrackProps.put("meTrackParamName",paramValue);
            meTrackProps.put("isQuickAction",Boolean.FALSE);
            METrackParamManager.incrementMETrackParams(meTrackProps);
        }
    }

}
