/*
 * Counts the lines of rotated log files whose timestamps fall inside a requested date and time
 * range, for each selected log, optionally only lines that name a given computer, and writes the
 * counts to the response as JSON. execute reads log names and file name patterns from
 * conf/internal-settings.conf. Without an actionToCall parameter it only forwards to the page that
 * lists those names. Otherwise accessLogAnalysis picks each log's rotated files whose first
 * timestamp fits the range, and accessLogParsing reads them and sums the counts from getLogCount
 * or logCountForGivenComp.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class DCLogCountAction extends DispatchAction
{
	Persistence per;
	Logger logger = Logger.getLogger("AccessLogCountLog") ;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws Exception
 	{
		Properties               conf               =   new Properties();
		String                   serverHome         =    "";
		String                   confFilePath       =    "";   
                String                   selected           =    "" ;
	        serverHome                                  =    new java.io.File(System.getProperty("server.home")).getCanonicalPath();
                confFilePath                                =    serverHome + File.separator + "conf"   + File.separator + "internal-settings.conf";
                // Each property name is a log name and its value is that log's file name pattern;
                // the names go to the page as logList.
                conf                                        =    StartupUtil.getProperties(confFilePath);
                ArrayList  logList                          =    new ArrayList();
                Enumeration                enumLog           =    conf.propertyNames();
                while (enumLog.hasMoreElements())
                {
                    logList.add(enumLog.nextElement());
                }
                request.setAttribute("logList",logList);
                Set                        logSet           =    conf.entrySet();	
                request.setAttribute("selectedTab"   ,"Support");
		// Without actionToCall only the selection page is shown and nothing is counted.
		if(request.getParameter("actionToCall")==null)
		{		
		     return  mapping.findForward("logPage");
		}
		selected                                    =    request.getParameter("selected").toString();
		PrintWriter              out                =    response.getWriter();
		DateFormat               dateFormat         =    new SimpleDateFormat("dd MMM yyyy");
		DateFormat               timeFormat         =    new SimpleDateFormat("HH:mm:ss");
		String                   compName           =    "";
                String                   strDateStart       =    "";
                String                   strDateEnd         =    "";
                String                   strTimeStart       =    "";
                String                   strTimeEnd         =    "";
		strDateStart                                =    request.getParameter("startDate");
		strDateEnd                                  =    request.getParameter("endDate");
		strTimeStart                                =    request.getParameter("startTime");
		strTimeEnd                                  =    request.getParameter("endTime");
		// Both bounds are whole-second local times. A bound that fails to parse becomes 0, so a
		// bad start counts everything up to the end, and a bad end counts nothing.
		long                     startDate          =    combineDateTime(strDateStart, dateFormat, strTimeStart, timeFormat);
		long                     endDate            =    combineDateTime(strDateEnd, dateFormat, strTimeEnd, timeFormat);
		HashMap<String, Stack>   selectedFileListMap=    accessLogAnalysis(logSet, selected, startDate, endDate);		
    		compName                                    =    request.getParameter("compname");
    		// A missing parameter or the literal text "null" means no computer filter.
    		if (compName == null || compName.equals("null"))
    		{
    			compName                            =    "";
    		}
		HashMap<String, Long>    countMap           =    accessLogParsing(selectedFileListMap, startDate, endDate, compName);
		JSONObject               jsCountObj         =    new JSONObject(countMap);//sending the log count to the client as JSON object 
		out.println(jsCountObj);

	
		// Returning null tells Struts the response has already been written, so no page is
		// forwarded to.
		return null;
	}
	/**
	 * Builds a stack of rotated files to read for each selected log. A log gets an entry only when
	 * at least one of its files exists. An exception ends the scan and returns the entries
	 * gathered so far.
	 */
	public HashMap<String , Stack> accessLogAnalysis(Set logSet,String selected,long startDate,long endDate)
	{
		String               logName                =    "";
		String               logFileName            =    "";
		String               serverHome             =    "";
		String               logFilePath            =    "";
		String               extension              =    "";
		String               logFileNameWithoutExt  =    "";
		HashMap<String, Stack> selectedFileListMap  =    new HashMap<String , Stack>();
		
		try
		{
			Iterator itr    =    logSet.iterator();
			long fileStart  =    0;
			int check;
			ArrayList<File> logFileList    =    new ArrayList<File>();
			while(itr.hasNext())
			{
				Stack<File>        logFileStack       =   new Stack<File>();
				Map.Entry               entry          =   (Map.Entry)itr.next();
				logName                                =   (String)entry.getKey();
				logFileName                            =   (String)entry.getValue();
				check                                  =   0;
				// With a comma in selected, a log is kept only if it equals one of the nonblank
				// comma-separated names, ignoring case and surrounding spaces. With no comma,
				// every configured log is kept.
				if(selected.contains(","))
				{
					String[] selStr              =   selected.split(",");
					for(int i=0;i<selStr.length;i++)
					{
						if(selStr[i].length() != 0)
						{
							if(logName.equalsIgnoreCase(selStr[i].trim()))
							{
								check          =   1;
								break;
							}
						}
					}
				}
				else
				{
					check                        =   1;
				}
				if(check == 0)
				{
					continue;
				}
				serverHome                             =    new java.io.File(System.getProperty("server.home")).getCanonicalPath();
				logFilePath                            =    serverHome  +  File.separator  +  "logs";
				// The pattern is split at its last "%g" into prefix and suffix: "access%g.log"
				// gives "access" and ".log", and access0.log, access1.log and so on are looked up.
				// A pattern without "%g" makes substring throw, which ends the whole scan.
				int pos                                =    logFileName.lastIndexOf("%g");
				extension                              =    logFileName.substring(pos+2, logFileName.length());
				logFileNameWithoutExt                  =    logFileName.substring(0,pos);
				logFileName                            =    logFileNameWithoutExt+extension;
				logFileList                            =    individualFileList(logFilePath, logFileNameWithoutExt, extension);
				Iterator logItr                        =    logFileList.iterator();
				while(logItr.hasNext())
				{
					File logFile                   =    (File)logItr.next();
					FileReader logfRead            =    new FileReader(logFile);
					BufferedReader bufRead         =    new BufferedReader(logfRead);
					int count                      =    0;
					String logLine                 =    "";
					try
					{
						// Only the first line that looks like a timestamped entry gives the file's
						// start time; a file with no such line is never pushed.
						while ((logLine = bufRead.readLine()) != null)
						{
							if(validLineCheck(logLine))
							{
								count                =    1;
								break;
							}
						}
					}
					finally
					{
						bufRead.close();
					}
					if(count != 0)
					{
						fileStart                =    longLogDateCal(logLine);
						// Files are visited in index order. A file starting after endDate is
						// skipped, and the first file starting before startDate is pushed and ends
						// the search for that log. Example: for a range of 10:00 to 12:00, file 0
						// starts at 11:30 and file 1 at 09:00, so both are pushed and file 2 is
						// never opened.
						if(endDate >= fileStart)
						{
							logFileStack.push(logFile);
							if(startDate > fileStart)
							{
								selectedFileListMap.put(logName, logFileStack);
								break;
							}
						}
					}
					selectedFileListMap.put(logName, logFileStack);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"accessLogAnalysis Exception"+e);
		}
		return selectedFileListMap;
	}
	/**
	 * Files are popped in reverse push order, so a log's files are read from the last one pushed
	 * to the first. Each reader is closed after reading.
	 */
	public HashMap<String, Long> accessLogParsing(HashMap<String, Stack> selectedFileListMap, long startDate, long endDate, String compName)
 	{
		String                   logName        =   "";
		String                   logLine        =   "";
		long                     filedate       =   0;
		long                     logCount       =   0;
		HashMap<String, Long>    countMap       =   new HashMap<String, Long>();
		// An exception ends counting and returns the counts of the logs finished so far.
		try
		{
			Set                    fileSet      =   selectedFileListMap.entrySet();
			Iterator               itr          =   fileSet.iterator();
			while(itr.hasNext())
			{
				Map.Entry            entry      =   (Map.Entry)itr.next();
				logName                         =   (String)entry.getKey();
				Stack<File>        logFileStack =   new Stack<File>();
				logFileStack                    =   (Stack<File>)entry.getValue();
				// The count restarts for each log and adds up across all of that log's files.
				logCount                        =   0;
				while(!logFileStack.isEmpty())
				{
					File file       =    logFileStack.pop();
					FileReader                    logfRead    =    new FileReader(file);
					BufferedReader                bufRead     =    new BufferedReader(logfRead);
					try
					{
					// A nonblank computer name selects the filtered counter.
					if(compName.trim().length() != 0)
					{                                                  
							logCount+=    logCountForGivenComp(bufRead,startDate,endDate,compName);
					}
					else
					{
							logCount+=    getLogCount(bufRead,startDate,endDate);
					}
					}
					finally
					{
						bufRead.close();
					}
				}
				// A log whose stack was empty still gets a count of 0, so the JSON has a key for
				// every log that had files on disk.
				countMap.put(logName, logCount);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"accessLogParsing Exception"+e);
		}
		return countMap;
	}
	public long logCountForGivenComp(BufferedReader bufRead,long startDate,long endDate,String compName)
	{
		long filedate     =     0;
		long logCount     =     0;
		int  spotSel      =    -1;
		int  spotCon      =    -1;
		String  logLine   =    "";
		String  compNameinLog =    "";
		String deli = "\\s+";
		try
		{
			// Lines are taken to be in time order: the first valid line later than endDate stops
			// reading, and the rest of the file is not checked.
			while ((logLine = bufRead.readLine()) != null)
			{
				if(validLineCheck(logLine))
				{
					filedate                =   longLogDateCal(logLine);
					// The range includes both of its ends.
					if((startDate <= filedate) && (endDate >= filedate))
					{
						if(compName.trim().length() != 0)
						{
							// The computer name is the first whitespace-separated token after the
							// first ':' that follows the last ']' in the line, so a line ending in
							// "]: PC01 login" yields "PC01". If no ':' follows, spotCon is -1 and
							// the tokens come from the whole line. When a line yields no nonblank
							// token, the name found on an earlier line is compared.
							spotSel         =   logLine.lastIndexOf(']');
							spotCon        =   logLine.indexOf(':',spotSel);
							if ((spotSel != -1) || (spotCon != -1) )
							{
								String tokens[]    =    (logLine.substring(spotCon+1)).split(deli);
								for(int i=0;i<tokens.length;i++)
								{
									if(tokens[i].trim().length() != 0)
									{
										compNameinLog    =    tokens[i].trim();
										break;
									}
								}
							}
							// Matching ignores case and surrounding spaces on both sides.
							if(compName.trim().equalsIgnoreCase(compNameinLog))
							{
								logCount++;
							}
						}
					}
					if(endDate < filedate )  
					{
						return logCount;
					}
				}
			}
			return logCount;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"logCountForGivenComp Exception"+e);
		}
		return logCount;
	}
	/**
	 * Counts valid lines whose time lies in the inclusive range, and stops at the first line after
	 * endDate, as logCountForGivenComp does. An exception returns the count reached so far.
	 */
	public long getLogCount(BufferedReader bufRead ,long startDate,long endDate)
	{
		long filedate      =    0;
		long logCount      =    0;
		String logLine     =    "";
		try
		{
			while ((logLine = bufRead.readLine()) != null)
			{
				if(validLineCheck(logLine))
				{
					filedate         =    longLogDateCal(logLine);
					if((startDate <= filedate) && (endDate >= filedate))
					{
							logCount++;
					}
					if(endDate < filedate)  
					{
						return logCount;
					}
				}
			}
			return logCount;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"logCountForGivenComp Exception"+e);
		}
		return logCount;
	}
	/**
	 * Takes year, month and day from strDate and hour, minute and second from strTime, and joins
	 * them in the default time zone. Milliseconds stay 0 because the calendar last held the parsed
	 * time, which has no fraction. Any parse failure, including a null string, returns 0.
	 */
	public long combineDateTime(String strDate, DateFormat dateFormat, String strTime, DateFormat timeFormat)
	{
                long                   lDate      =    0;
		int                    day        =    0;
		int                    month      =    0;
		int                    year       =    0;
		int                    hour       =    0;
		int                    min        =    0;
		int                    sec        =    0;
		try
		{
			Calendar cal           =    Calendar.getInstance();                	
			Date dateTime          =    dateFormat.parse(strDate);
			cal.setTime(dateTime);
			year                   =    cal.get(Calendar.YEAR);
		    	month                  =    cal.get(Calendar.MONTH);
			day                    =    cal.get(Calendar.DAY_OF_MONTH);
			dateTime               =    timeFormat.parse(strTime);
			cal.setTime(dateTime);
		    	hour                   =    cal.get(Calendar.HOUR_OF_DAY);
		    	min                    =    cal.get(Calendar.MINUTE);
		    	sec                    =    cal.get(Calendar.SECOND);
		    	cal.set(year , month , day, hour, min, sec);
		    	lDate                  =    cal.getTimeInMillis();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"convertDateStringtoLong Exception"+e);
		}
		return lDate;

    	}
	/**
	 * Turns a line's leading "[HH:mm:ss:S]" time and the "[MM-dd-yyyy]" date that follows it into
	 * epoch milliseconds in the default time zone. The date is parsed from the first '[' at index
	 * 13 or later, which comes right after the 14-character time field. The time's fraction is
	 * dropped, so the result is in whole seconds. Any failure returns 0.
	 */
	public long longLogDateCal(String logLine)
	{
		long                  longDate        =    0;
		int                   day             =    0;
		int                   month           =    0;
		int                   year            =    0;
		int                   hour            =    0;
		int                   min             =    0;
		int                   sec             =    0;
		DateFormat            dateFormat      =    new SimpleDateFormat("[MM-dd-yyyy]");
		DateFormat            timeFormat      =    new SimpleDateFormat("[HH:mm:ss:S]");
		try
		{
			Date                          fileStartTemp =    timeFormat.parse(logLine);
			Calendar cal                  =    Calendar.getInstance();
			cal.setTime(fileStartTemp);
			hour                          =    cal.get(Calendar.HOUR_OF_DAY);
			min                           =    cal.get(Calendar.MINUTE);
			sec                           =    cal.get(Calendar.SECOND);
			int pos                       =    logLine.indexOf('[',13);
			ParsePosition parsePosition   =    new ParsePosition(pos);
			fileStartTemp                 =    dateFormat.parse(logLine, parsePosition);
			cal.setTime(fileStartTemp);
			year                          =    cal.get(Calendar.YEAR);
			month                         =    cal.get(Calendar.MONTH);
			day                           =    cal.get(Calendar.DAY_OF_MONTH);
			cal.set(year , month , day, hour, min, sec);
			longDate                      =    cal.getTimeInMillis();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING,"longDateCal Exception"+e );
		}
		return longDate;
	}
	/**
	 * Lists the files named prefix, index and suffix from index 0 upward, and stops at the first
	 * missing index, so a gap hides every later file. For example, with access0.log and
	 * access1.log present and access2.log absent, it returns two files.
	 */
	public ArrayList<File> individualFileList(String logFilePath,String logFileNameWithoutExt,String extension)
	{
		ArrayList<File> logFileList    =   null;
		int i                          =   0;
		try
		{
			logFileList                       =    new ArrayList<File>();
			boolean fileExists                =    true;
			while (fileExists)
			{
			    String fullLogFilePath        =    logFilePath+File.separator+logFileNameWithoutExt+i+extension;
			    File logFile                  =    new File(fullLogFilePath);
			    if (logFile.exists())
			    {
			        logFileList.add(logFile);
			        i++;
			    }
			    else
			    {
			        fileExists                =    false;
			    }
			}
     	}
     	catch(Exception e)
     	{
			e.printStackTrace();
			logger.log(Level.WARNING,"IndividualFileList Exception"+e );
		}
		return logFileList;		   
		
	}
	/**
	 * Accepts a line that starts with a 14-character time field shaped like "[12:34:56:789]", with
	 * '[' at 0, ':' at 3, 6 and 9 and ']' at 13. The line must be at least 26 characters long,
	 * enough for the 12-character "[MM-dd-yyyy]" date that follows. Only those five characters are
	 * checked, not the digits.
	 */
	public boolean validLineCheck(String logLine)
	{
		boolean check = false;
		if(logLine.startsWith("["))
		{
			if(logLine.length() >= 26)
			{
				logLine = logLine.substring(0,14);
				if(logLine.charAt(0) == '[' && logLine.charAt(13) == ']' && logLine.charAt(9) == ':' && logLine.charAt(6) == ':' && logLine.charAt(3) == ':' )
				{
					check = true;
				}
			}
		}
		return check;
	}
}
