package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.adventnet.sym.server.tools.rds.RDSUserRefreshHandler;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.sym.server.agent.AgentStatusUpdateConstants;
import com.adventnet.sym.server.queue.DCQueueConstants;

/**
 * StatusUpdateServlet.java  
 * Receives the Status Update Data posted from Agents
 * Adds the data to particular Queues based on the dataType received.
 **/

public class StatusUpdateServlet extends GenericServlet {

    Logger systemToolsLogger = Logger.getLogger("SystemToolsLogger");
	Logger statusUpdateLogger = Logger.getLogger("StatusUpdateQueueLogger");

	/**
	 * Codes are compared with equalsIgnoreCase, so "csu" and "CSU" select the same branch.
	 */
	private static final String  AGENT_STATUS_UPDATE = "ASU";
	private static final String  CONFIG_STATUS_UPDATE = "CSU";
	private static final String  USER_LOGON_HISTORY= "ULH";
	private static final String  AGENT_SERVICE_CRASH= "ASC";
	private static final String  AGENT_SERVICE_STOPPED= "MSS";
	private static final String  SYSTEM_TOOLS= "LFU";
	private static final String  POWER_REPORT= "POWER";

		/**
         * doPost method used to receive status update request from agent in http request by POST method.
     * Writes success text if data populated to the appropriate queue of status update data.
         * @param request Http Servlet Request
         * @param response Http Servlet response
         */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		String strXml 		= null;
		String actionToCall 	= null;
		String computer       	= null;
		String domain         	= null;
		String statusRemarks    = "Not Available";
		Reader stringReader 	= null;
		char[] chBuf			= null;
		PrintWriter out			= null;
		Long customerId			= null;

		try 
		{
			statusUpdateLogger.log(Level.INFO,"Data received from host : "+request.getRemoteHost());
			out	= response.getWriter();
			stringReader	= new SYMClientUtil().getProperEncodedReader(request, stringReader);
			int read		= 0;
			chBuf   = new char[500];
			StringBuilder strBuilder = new StringBuilder();
			String resourceId = request.getParameter("resourceId"); //Agent ME tracking resource id
			while((read = stringReader.read(chBuf)) > -1){
				strBuilder.append(chBuf,0,read);

			}
			strXml = strBuilder.toString();
			// At FINEST, the whole posted body is written to the log.
			statusUpdateLogger.log(Level.FINEST,".... strXml : "+strXml);
			actionToCall = request.getParameter("actionToCall");

			// strXml is never null after StringBuilder.toString(), so in practice this branch
			// depends only on actionToCall. A missing or empty actionToCall falls to the CSV
			// import branch below.
			if ( strXml != null && actionToCall != null && actionToCall.length() > 0 ) 
			{
				computer = request.getParameter("computerName");
				domain   = request.getParameter("domainName");

				// Both names go into the queue file names built below, so they are checked first.
				// A request that fails the check gets a 403 and nothing is queued.
				if((computer!=null && FileUploadUtil.hasVulnerabilityInFileName(computer))||(domain!=null && FileUploadUtil.hasVulnerabilityInFileName(domain)))
        		{
	        	    statusUpdateLogger.log(Level.WARNING,"statusUpdateServlet : Going to reject the request: computerName:{0}domainName{1}",new Object[]{computer,domain});
	        	    response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
	        	    return;
				}

				String customerIdStr = request.getParameter("customerId");
				if( customerIdStr==null){
					statusUpdateLogger.log(Level.INFO,"CustomerId received is NULL !! Hence appending default customerId. ");
					CustomerInfoUtil customerInfoUtil=CustomerInfoUtil.getInstance();
					if(!customerInfoUtil.isMSP()){
						  customerId	= customerInfoUtil.getDefaultCustomer();
						  statusUpdateLogger.log(Level.INFO,"Default customer Id is : "+customerId);
					}else{
						 statusUpdateLogger.log(Level.INFO,"This is DC MSP installation. Hence Customer ID is not added to the file name!!!");
					}
				}else{
					  // A non-numeric customerId throws NumberFormatException, which the outer
					  // catch answers with "failed".
					  customerId		= Long.parseLong(customerIdStr);
				}

				String actionStr	= request.getParameter("actions");
				statusUpdateLogger.log(Level.INFO,"Data received for CUSTOMER : "+customerId);
				statusUpdateLogger.log(Level.INFO,"Data received from COMPUTER : "+computer);
				statusUpdateLogger.log(Level.INFO,"Data received from DOMAIN : "+domain);
				statusUpdateLogger.log(Level.INFO,"Data received Time : "+(new Date(System.currentTimeMillis())));
				// postTime is taken from StatusUpdateUtil, not from the Date logged above. The
				// same value goes into the file name and the queue entry.
				long postTime 		= StatusUpdateUtil.getInstance().getCurrentTime();
				// Both names are built by string concatenation. With customerId 1, computer PC1,
				// domain CORP and postTime 1700000000000, this gives
				// "1-PC1-CORP-1700000000000.txt". When customerId stays null (MSP with no
				// parameter), the name starts with "null-".
				String qFileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".txt";		//NO I18N
				// This name has no postTime, so every refresh from the same customer, computer and
				// domain maps to one name. Callers pass overwriteFile=true with it.
				String refreshFileName = customerId+"-"+computer+"-"+domain+".txt";		//NO I18N

				if (actionToCall.equalsIgnoreCase(CONFIG_STATUS_UPDATE)) 
				{
					addConfigDataToQueue(qFileName,postTime,strXml,1);
				}
				else if (actionToCall.equalsIgnoreCase(AGENT_STATUS_UPDATE)) 
				{
					
					// This is a case-sensitive substring match, so any actions value containing
					// "REFRESH" takes this path. A refresh feeds both the agent-refresh queue and
					// the power queue under the same overwriting name.
					if(actionStr!=null && actionStr.indexOf("REFRESH")!=-1){
						addAgentRefreshDataToQueue(refreshFileName,postTime,strXml,true);
						addPowerDataToQueue(refreshFileName,postTime,strXml,6,true);
					}else{
						StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName,postTime,strXml,2);
					}
	
				}
				else if (actionToCall.equalsIgnoreCase(USER_LOGON_HISTORY)) 
				{
					addUserLogonDataToQueue(qFileName,postTime,strXml);
				}
				else if (actionToCall.equalsIgnoreCase(AGENT_SERVICE_CRASH)) 
				{
					statusUpdateLogger.log(Level.INFO,"Agent Service is Crash.");
				}
				else if (actionToCall.equalsIgnoreCase(AGENT_SERVICE_STOPPED)) 
				{
					statusUpdateLogger.log(Level.INFO,"Agent Service is Stopped Manually.");
				}
				else if(actionToCall.equalsIgnoreCase(SYSTEM_TOOLS))
				{
					// This local catch logs to the system tools log and swallows the exception, so
					// the agent still receives "success". The same work in the numeric
					// CONFIG_STATUS branch has no local catch and answers "failed".
					try{
						String fileName = request.getParameter("fileName");
						String applicationName = request.getParameter("applicationName");
	        		
	        			// A blank fileName, or one that is "--", skips the file-name check and is
	        			// treated as no file. applicationName is checked whenever it is present.
	        			if((fileName!=null && !fileName.trim().equals("") && !fileName.trim().equals("--") && FileUploadUtil.hasVulnerabilityInFileName(fileName,"log"))||(applicationName!=null && FileUploadUtil.hasVulnerabilityInFileName(applicationName)))
	        			{
	        	  			systemToolsLogger.log(Level.WARNING,"StatusUpdateServlet : Going to reject the file upload {0}, application name{1}",new Object[]{fileName,applicationName});
	        	  			response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
			        	  			return;
	        			}
						String toolsParams = constructSystemToolsData(request, strXml);
						addConfigDataToQueue(qFileName,postTime,toolsParams,DCQueueConstants.SYSTEM_TOOLS_STATUS_UPDATE);
					}
					catch(Exception ex){
						systemToolsLogger.log(Level.WARNING,"Exception Occured:",ex);
					}
				}
				else if(actionToCall.equalsIgnoreCase(POWER_REPORT))
				{
					addPowerDataToQueue(qFileName,postTime,strXml,DCQueueConstants.POWER_REPORT_STATUS_UPDATE,false);
				}
				else
				{
					int action = 0;
					if(actionStr!=null && !actionStr.equals("")) {
						// With no actions parameter, action stays 0. Non-numeric text throws and
						// the reply is "failed".
						action = Integer.parseInt(actionStr);
					}
					// Numeric action codes are compared as their decimal text. These branches are
					// reached only after none of the short text codes above matched.
					if (String.valueOf(AgentStatusUpdateConstants.AGENT_STATUS).equalsIgnoreCase(actionToCall) || 
								String.valueOf(AgentStatusUpdateConstants.MODERN_MGMT_STATUS_UPDATE).equalsIgnoreCase(actionToCall)) 
					{
               			int queueDataType = getAgentQueueDataTypeForAction(action);
						StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName,postTime,strXml,queueDataType);
					}
					else if (String.valueOf(AgentStatusUpdateConstants.AGENT_REFRESH_STATUS).equalsIgnoreCase(actionToCall)) 
					{
						addAgentRefreshDataToQueue(refreshFileName,postTime,strXml,true);
					} 
					else if (String.valueOf(AgentStatusUpdateConstants.CONFIG_STATUS).equalsIgnoreCase(actionToCall)) 
					{ 
						// An action that matches none of these cases queues nothing, and the reply
						// is still "success". The power report branch below behaves the same way.
						if (action == AgentStatusUpdateConstants.CONFIG_STATUS_UPDATE) 
						{
							addConfigDataToQueue(qFileName,postTime,strXml,DCQueueConstants.CONFIG_STATUS_UPDATE);
						} 
						else if (action == AgentStatusUpdateConstants.SYSTEM_TOOLS_STATUS_UPDATE) 
						{
							String fileName         = request.getParameter("fileName");
							String applicationName = request.getParameter("applicationName");
	        
	        			if((fileName!=null && !fileName.trim().equals("") && !fileName.trim().equals("--") && FileUploadUtil.hasVulnerabilityInFileName(fileName,"log"))||(applicationName!=null && FileUploadUtil.hasVulnerabilityInFileName(applicationName)))
	        			{
	        	  			systemToolsLogger.log(Level.WARNING,"StatusUpdateServlet : Going to reject the file upload {0}, application name{1}",new Object[]{fileName,applicationName});
	        	  			response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
	        	  			return;
	        			}


							String toolsParams = constructSystemToolsData(request, strXml);
							addConfigDataToQueue(qFileName,postTime,toolsParams,DCQueueConstants.SYSTEM_TOOLS_STATUS_UPDATE);
						} 
						else if (action == AgentStatusUpdateConstants.INSTALL_PATCH_STATUS_UPDATE) 
						{
							addConfigDataToPatchQueue(qFileName,postTime,strXml,DCQueueConstants.INSTALL_PATCH_STATUS_UPDATE,resourceId);
						}
						else if (action == AgentStatusUpdateConstants.UNINSTALL_PATCH_STATUS_UPDATE) 
						{
							addConfigDataToPatchQueue(qFileName,postTime,strXml,DCQueueConstants.UNINSTALL_PATCH_STATUS_UPDATE,resourceId);
						}
						else if (action == AgentStatusUpdateConstants.AUTO_INSTALL_PATCH_STATUS_UPDATE)
						{
							addConfigDataToPatchQueue(qFileName,postTime,strXml,DCQueueConstants.AUTO_INSTALL_PATCH_STATUS_UPDATE,resourceId);
						}
						else if (action == AgentStatusUpdateConstants.TESTGROUP_DEPLOY_STATUS_UPDATE) 
						{
							addConfigDataToPatchQueue(qFileName,postTime,strXml,DCQueueConstants.TESTGROUP_DEPLOY_STATUS_UPDATE,resourceId);
						}
						else if (action == AgentStatusUpdateConstants.ANNOUNCEMENT_STATUS_UPDATE)
						{
							addConfigDataToQueue(qFileName,postTime,strXml,DCQueueConstants.ANNOUNCEMENT_STATUS_UPDATE);
						}
					} 					
					else if (String.valueOf(AgentStatusUpdateConstants.USER_LOGON_STATUS).equalsIgnoreCase(actionToCall)) 	//User Login History
					{
						addUserLogonDataToQueue(qFileName,postTime,strXml);
					} 
					else if (String.valueOf(AgentStatusUpdateConstants.POWER_REPORT_STATUS).equalsIgnoreCase(actionToCall))  //Power Report
					{ 
						if (action == AgentStatusUpdateConstants.POWER_REPORT_STATUS_UPDATE) 
						{
							addPowerDataToQueue(qFileName,postTime,strXml,DCQueueConstants.POWER_REPORT_STATUS_UPDATE,false);
						}
						else if (action == AgentStatusUpdateConstants.POWER_REFRESH_STATUS_UPDATE) 
						{
							addPowerDataToQueue(refreshFileName,postTime,strXml,DCQueueConstants.POWER_REFRESH_STATUS_UPDATE,true);
						}
						else if (action == AgentStatusUpdateConstants.REBOOT_DETAILS_UPDATE) 
						{
							addPowerDataToQueue(refreshFileName,postTime,strXml,DCQueueConstants.REBOOT_DETAILS,false); //No I18n
						}
					} 
					else if (action == AgentStatusUpdateConstants.RDS_LOGGEDIN_USER_STATUS_UPDATE && actionToCall.equalsIgnoreCase(String.valueOf(6))) 
					{
						RDSUserRefreshHandler.getInstance().addOrUpdateRDSUserLoginCache(strXml);
					}
					else if (String.valueOf(AgentStatusUpdateConstants.AGENT_METRACKING_DATA_STATUS)
							.equalsIgnoreCase(actionToCall)) { //Agent ME Tracker Data
						statusUpdateLogger.log(Level.FINEST,"Agent ME Tracking Data received for Resource ID : "+resourceId);
						StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName,postTime,strXml,DCQueueConstants.AGENT_METRACKING_DATA_STATUS_UPDATE); //No I18n
					} 
					else 
					{
						// Unrecognised codes queue nothing, and the reply below is still
						// "success".
						statusRemarks  =  "The request received for status update is not valid !!!! "+actionToCall+"from resource "+computer;
					}
				}
			}
			else { //Request from Mac Address exclusion
				// The CSV import runs only when importCSV is "true" in any case. Otherwise the
				// request does nothing and still answers "success".
				String importcsv = request.getParameter("importCSV");
				String fileName = request.getParameter("fileName");
				String appendCSV = request.getParameter("append");
				if(importcsv != null && importcsv.equalsIgnoreCase("true")) {
					if(fileName != null && FileUploadUtil.hasVulnerabilityInFileName(fileName))
					{
						statusUpdateLogger.log(Level.WARNING,"StatusUpdateServlet : Going to reject the CSV import {0}",new Object[]{fileName});
						response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
						return;
					}
					// Boolean.valueOf yields true only for "true" in any case; a missing append
					// parameter means false.
					SoMUtil.getInstance().uploadMacAddressCSV(fileName,Boolean.valueOf(appendCSV));
				}
			}
			// This is reached only when no exception occurred and no 403 was sent earlier.
			out.write("success");
		} catch (Exception e) {
			statusUpdateLogger.log(Level.WARNING,"Exception occured while getting status update data and moving it to queue ", e);
			out.write("failed");
    	} finally {
    		// The finally block closes the reader on every path, including the early returns after
    		// sendError.
    		if(stringReader != null) {
    			try {
    				stringReader.close();
    			} catch(Exception e) {
    				statusUpdateLogger.log(Level.WARNING, "Exception occured while closing the reader : ", e);
    			}
    		}
		}

	}

	/**
	 * Every request method, not only POST, is routed to doPost. The casts require an HTTP
	 * container.
	 */
	public void service(ServletRequest request, ServletResponse response)
	{
	  	doPost((HttpServletRequest) request,(HttpServletResponse) response); 
	}

	/**
	 * new Long(configDataID) and new Long(customerId) throw when either parameter is missing or
	 * not numeric. The exception propagates to the caller's catch. The log file is written here
	 * before the entry is queued, so a later queue failure leaves the file on disk.
	 */
	private String constructSystemToolsData(HttpServletRequest request,String strXml) throws Exception
	{
		String computerName        = request.getParameter("computerName");
		String domainName          = request.getParameter("domainName");
		String status              = request.getParameter("status");
		String remarks             = request.getParameter("remarks");
		String configDataID        = request.getParameter("configDataID");
		String applicationName     = request.getParameter("applicationName");
		String fileName            = request.getParameter("fileName");
		String isValidLogFile      = request.getParameter("logFileValid");		//No I18N
		String schedulerStartTime  = request.getParameter("schedulerStartTime");//No I18N
		String toolStartTime       = request.getParameter("toolStartTime");		//No I18N
		String toolEndTime         = request.getParameter("toolEndTime");		//No I18N
		String customerId          = request.getParameter("customerId");		
		String fs                  = File.separator;
		Long collectionID          = ConfigUtil.getCollectionId(new Long(configDataID));
		String logFilePath         = SystemToolsLogUtil.getToolsLogDirectory(new Long(customerId))+fs+collectionID+fs+computerName+fs+applicationName;
	        // This path always uses "/", whereas logFilePath uses File.separator. For example:
	        // "server-data/1/Tools_Log/5/PC1/App/x.log".
	        String dbFilePath          = "server-data/"+customerId+"/Tools_Log/"+collectionID+"/"+computerName+"/"+applicationName+"/"+fileName;       //No I18N
		String toolsParams         = null;
		String fileWithPathName    = logFilePath+fs+fileName;

		systemToolsLogger.log(Level.INFO,	"CUSTOMERID: " 				+customerId		+
											" COMPUTERNAME:" 			+computerName	+
											"DOMAINNAME:"				+domainName		+
											"STATUS:"					+status			+
											"REMARKS:"					+remarks		+
											"CONFIGDATAID:"				+configDataID	+
											"APPLNAME:"					+applicationName+
											"FILENAME:"					+fileName		+
											"ISVALID:"					+isValidLogFile	+
											"SCHED_ST_TIME:"			+schedulerStartTime+
											"TOOLSTARTTIME:"			+toolStartTime	+
											"TOOLENDTIME:"				+toolEndTime	);

		// The result is semicolon-separated key=value pairs, e.g.
		// "machineName=PC1;domainName=CORP;...;customerId=1". Absent parameters appear as the text
		// "null".
		toolsParams = "machineName=" 	+ computerName + 
						";domainName=" 		+ domainName + 
						";status=" 			+ status + 
						";remarks=" 		+ remarks + 
						";configDataID=" 	+ configDataID + 
						";schedulerStartTime=" + schedulerStartTime + 
						";toolStartTime="  	+ toolStartTime + 
						";toolEndTime=" 	+ toolEndTime + 
						";customerId=" 		+ customerId;

		// The log body is stored only when the agent sends no logFileValid parameter and a
		// collection id was found. Only then is logFilePath appended to the parameters.
		if(isValidLogFile == null && collectionID != null) //File transfer is Success
		{
			// The directory is created before the write so that writeFile has a parent to write
			// into.
			if(ApiFactory.getFileAccessAPI().isFileExists(logFilePath) == false)
			{
				ApiFactory.getFileAccessAPI().createDirectory(logFilePath);
			}
			// getBytes() with no argument encodes using the platform default charset.
			byte[] data = strXml.getBytes();
			ApiFactory.getFileAccessAPI().writeFile(fileWithPathName, data);
			toolsParams = toolsParams + ";logFilePath=" + dbFilePath;
		}
		return toolsParams;
	}

	/**
         * This method used to add configuration status data to configuration status update data queue.
         * @param qFileName File name which is used to store the details temporarily in file system before it get into queue.
         * @param qData String which is used to store staus update details and need to process.
         * @param postTime long value which is used to identify the which data posted first.
         * @param qDataType integer type data type of the status update. Based on this only it will call appropriate procesor method.
         */
	private void addConfigDataToQueue(String qFileName,long postTime,String qData,int qDataType) throws Exception{
     
		statusUpdateLogger.log(Level.INFO,"Configuration status update is received and going to add to the queue.");
		statusUpdateLogger.log(Level.INFO,"Configuration status update Data Type :"+qDataType);

		DCQueue queue      = DCQueueHandler.getQueue("config-status-data");   //No I18N
		DCQueueData queueData = new DCQueueData();
		queueData.fileName    = qFileName;
		queueData.postTime    = postTime;
		queueData.queueData   = qData;
		queueData.queueDataType = qDataType;
		
		queue.addToQueue(queueData);
    
	}
	

	/**
         * This method used to add configuration status data to configuration status update patch data queue.
         * When a resource id is given, it is set as the priority queue reference.
         * @param qFileName File name which is used to store the details temporarily in file system before it get into queue.
         * @param qData String which is used to store staus update details and need to process.
         * @param postTime long value which is used to identify the which data posted first.
         * @param qDataType integer type data type of the status update. Based on this only it will call appropriate procesor method.
         */
	private void addConfigDataToPatchQueue(String qFileName,long postTime,String qData,int qDataType, String resourceId) throws Exception{
     
		statusUpdateLogger.log(Level.INFO,"Patch Configuration status update is received and going to add to the queue.");
		statusUpdateLogger.log(Level.INFO,"Patch Configuration status update Data Type :"+qDataType);

		DCQueue queue      = DCQueueHandler.getQueue("patch-data");   //No I18N
		DCQueueData queueData = new DCQueueData();
		queueData.fileName    = qFileName;
		queueData.postTime    = postTime;
		queueData.queueData   = qData;
		queueData.queueDataType = qDataType;
				
		// Long.decode also accepts hex and octal forms, so "0x1F" becomes 31 and "010" becomes 8.
		// Text that is not a number throws, which reaches the outer catch and writes "failed". An
		// absent or empty resourceId queues the entry with no priority reference.
		if(resourceId != null && !resourceId.equals("")){
			Long resourceID = Long.decode(resourceId);
			if(resourceID != null) {
				Map<String,Object> priorityTableMapping = new Hashtable<>();
				priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
				queueData.priorityQRefTableData = priorityTableMapping;
			}
		}

		queue.addToQueue(queueData);
    
	}

		
	/**
         * This method used to add agent refresh data to agent refresh data  queue.
         * @param qFileName File name which is used to store the details temporarily in file system before it get into queue.
         * @param qData String which is used to store staus update details and need to process.
         * @param postTime long value which is used to identify the which data posted first.
         */
	private void addAgentRefreshDataToQueue(String qFileName,long postTime,String qData,boolean overwriteFile) throws Exception{
       
		statusUpdateLogger.log(Level.INFO,"Agent Refresh status update is received and going to add to the queue.");
       
		DCQueue queue      = DCQueueHandler.getQueue("agent-refresh-data");		//No I18N
		DCQueueData queueData = new DCQueueData();
		queueData.fileName    = qFileName;
		queueData.postTime    = postTime;
		queueData.queueData   = qData;
        // queueDataType is not set on refresh entries; only the file name, post time, data and
        // overwrite flag are filled in.
        queueData.overwriteFile = overwriteFile;
		queue.addToQueue(queueData);
    
	}
	
	/**
     * This method used to add power status data to power data queue.
     * @param qFileName File name which is used to store the details temporarily in file system before it get into queue.
     * @param qData String which is used to store staus update details and need to process.
     * @param postTime long value which is used to identify the which data posted first.
     * @param overwriteFile whether an existing queue file is overwritten
     */
	private void addPowerDataToQueue(String qFileName,long postTime,String qData,int qDataType,boolean overwriteFile) throws Exception{
       
		statusUpdateLogger.log(Level.INFO,"Power Report status update is received and going to add to the queue.");
		statusUpdateLogger.log(Level.INFO,"Power Report status update Data Type :"+qDataType);
       
		DCQueue powerQ      = DCQueueHandler.getQueue("power-data");		//No I18N
		DCQueueData powerQData = new DCQueueData();
		powerQData.fileName    = qFileName;
		powerQData.postTime    = postTime;
		powerQData.queueData   = qData;
		powerQData.queueDataType = qDataType;
		powerQData.overwriteFile = overwriteFile;
		powerQ.addToQueue(powerQData);
    
	}

	/**
         * This method used to add user logon status data to user update data  queue.
         * @param qFileName File name which is used to store the details temporarily in file system before it get into queue.
         * @param qData String which is used to store staus update details and need to process.
         * @param postTime long value which is used to identify the which data posted first.
         */
	private void addUserLogonDataToQueue(String qFileName,long postTime,String qData) throws Exception{
       
		 statusUpdateLogger.log(Level.INFO,"User Logon status update is received and going to add to the queue.");
       
		// As with refresh data, entries for this queue carry no queueDataType.
		DCQueue queue      = DCQueueHandler.getQueue("user-logon-data");		//No I18N
		DCQueueData queueData = new DCQueueData();
		queueData.fileName    = qFileName;
		queueData.postTime    = postTime;
		queueData.queueData   = qData;

		queue.addToQueue(queueData);
    
	}
	/**
         * This method used to get to status update queue data type based on action number received.
         * @param action Action of the status update from Agent. (Based on action only Data type will be identified).
         * @return queueDataType Integer value which is used to store the data type based on the action.
         */
	private int getAgentQueueDataTypeForAction(int action) throws Exception{
		statusUpdateLogger.log(Level.FINEST,"action :"+action);

		// Actions not listed below, including 0 when no actions parameter was sent, fall back to
		// AGENT_STATUS_UPDATE.
		int queueDataType=DCQueueConstants.AGENT_STATUS_UPDATE;

		switch(action){
			case AgentStatusUpdateConstants.AGENT_INSTALL_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_INSTALL_STATUS_UPDATE; break;
			case AgentStatusUpdateConstants.AGENT_UNINSTALL_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_UNINSTALL_STATUS_UPDATE; break;
			case AgentStatusUpdateConstants.AGENT_IP_SYNCH_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_IP_SYNCH_STATUS_UPDATE; break;
		    case AgentStatusUpdateConstants.AGENT_RENAME_SYNCH_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_RENAME_SYNCH_STATUS_UPDATE; break;
	            case AgentStatusUpdateConstants.AGENT_OS_SYNCH_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_OS_SYNCH_STATUS_UPDATE; break;
		    case AgentStatusUpdateConstants.AGENT_ONDEMAND_SYNCH_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_ONDEMAND_SYNCH_STATUS_UPDATE; break;
	            case AgentStatusUpdateConstants.AGENT_SCHEDULED_SYNCH_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_SCHEDULED_SYNCH_STATUS_UPDATE; break;
		    case AgentStatusUpdateConstants.AGENT_MOVE_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_MOVE_STATUS_UPDATE; break;
	            case AgentStatusUpdateConstants.AGENT_IMAGE_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_IMAGE_STATUS_UPDATE; break;
		    case AgentStatusUpdateConstants.AGENT_IMAGE_VALID_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_IMAGE_VALID_STATUS_UPDATE; break;
		    case AgentStatusUpdateConstants.AGENT_UPGRADE_STATUS_UPDATE : queueDataType = DCQueueConstants.AGENT_UPGRADE_STATUS_UPDATE; break;
	        case AgentStatusUpdateConstants.MODERN_MGMT_WIN_STATUS_UPDATE : queueDataType = DCQueueConstants.MODERN_MGMT_WIN_STATUS_UPDATE; break;
	        default : break;
		}
		statusUpdateLogger.log(Level.FINEST,"Data Type :"+queueDataType);

		return queueDataType;
	}

}
