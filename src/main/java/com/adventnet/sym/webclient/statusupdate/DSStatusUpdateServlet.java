/*
 * Receives status reports posted by distribution server agents, writes one tab-separated line per
 * request to an access log, and queues the raw POST body for background processing. service sends
 * every request to doPost, which identifies the sender from the computer, domain, branch and
 * customer parameters. The request is refused with 403 when any of the first three fails a
 * file-name check. The actionToCall parameter then chooses the queue data type, the file name and
 * whether a newer report overwrites an older one. Service status reports go to the
 * "ds-service-data" queue and may first be dropped based on the stored service row; all other
 * reports go to "ds-status-data".
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.common.HttpRequestUtil;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.sym.server.distributionserver.DSStatusUpdateConstants;

public class DSStatusUpdateServlet extends GenericServlet {

    /**
     * Holds the detailed processing logs. accesslogger holds only the tab-separated table whose
     * header init writes.
     */
    Logger logger = Logger.getLogger("DSAgentStatusLogger");
    Logger accesslogger=Logger.getLogger("DsAccessLog");

    String separator = "\t";

    /**
     * Writes the column header once per servlet start, so the rows that doPost logs line up under
     * it.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        String headermessage="COMPUTER"+separator+"DOMAIN"+separator+ "CustomerId"+separator+ "BRANCH_NAME"+separator+ "BRANCH_ID"+separator+ "ACTION"+separator+ "STATUS";
        accesslogger.log(Level.INFO, headermessage);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        String actionToCall = null;
        Long customerId=null;
        String strXml = null;
        HttpRequestUtil requestUtil = new HttpRequestUtil();
        try {
            logger.log(Level.INFO,"Data received from host : "+request.getRemoteHost());
            Map paramsMap = request.getParameterMap();
            logger.log(Level.INFO,"Data received paramsMap : "+paramsMap);
            String computer = request.getParameter("ComputerName");
            String domain = request.getParameter("DomainName");
            String branchName = request.getParameter("BranchName");
            String branchId = request.getParameter("Branchid");
            // The branch ID is taken from Branchid, then from BRANCH_ID, and below falls back to
            // BranchName.
            branchId = (branchId==null?request.getParameter("BRANCH_ID"):branchId);
            String customerIdStr = request.getParameter("CustomerId");
            // When CustomerId is missing, customerId stays null and the file names below begin
            // with "null".
            if(customerIdStr==null) {
            	logger.log(Level.INFO,"CustomerId received is NULL !! Hence appending default customerId. ");
            }
            else {
            	customerId =Long.parseLong(customerIdStr);
            }
            if(branchId==null) {
                branchId=branchName;
            }
            // These three values are later joined into the queue file name, so each non-null one
            // is screened first. Any match ends the request with 403 before the access log row is
            // written or anything is queued.
            if((computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain)) || (branchId != null && FileUploadUtil.hasVulnerabilityInFileName(branchId)))
            {
                logger.log(Level.WARNING, "DSStatusUpdateServlet : Going to reject the request: computer: {0} domain: {1} branchId : {2}", new Object[] { computer, domain, branchId });
                response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
                return;
            }
            actionToCall = request.getParameter("actionToCall");
            String status = request.getParameter("STATUS");
              // Status may come as STATUS or as ERRORCODE. It only affects the access log row,
              // through getStatusString.
              if(status == null) {
                   status = request.getParameter("ERRORCODE");
              }
            String logmessage = computer + separator + domain + separator + customerIdStr + separator + branchName + separator + branchId + separator + actionToCall + separator  +getStatusString(status);
            accesslogger.log(Level.INFO,logmessage);
            strXml = requestUtil.getPostContentData(request);

            // postTime stamps the queue entry and also makes the file names of error, service and
            // collection reports unique per arrival.
            long postTime = StatusUpdateUtil.getInstance().getCurrentTime();
            logger.log(Level.FINE," customerId : "+customerId+ "  Branch Name : " + branchName + " Branch ID : " + branchId + " computer : " + computer + " Domain : " + domain + "  actionToCall : " + actionToCall + " XML String : " + strXml );

            DCQueue queue = DCQueueHandler.getQueue("ds-status-data");
            DCQueueData queueData = new DCQueueData();
            queueData.postTime = postTime;
            queueData.queueData = strXml;
            // Install and sync reports use names without postTime and set overwriteFile, so a
            // newer report from the same customer, branch, computer and domain replaces the
            // pending one. For example, customer 1, branch 7, computer PC1 and domain CORP give
            // "1-install-data-7-PC1-CORP.txt".
            if(actionToCall!=null && actionToCall.equalsIgnoreCase("DSAGENTINSTALLSTATUS")){
            	queueData.fileName =customerId+"-"+"install-data-" +branchId+"-" + computer+"-" +domain+".txt";
            	queueData.queueDataType = DSStatusUpdateConstants.DSAGENTSTATUS;
            	queueData.overwriteFile = true;
            }
            else  if(actionToCall!=null && actionToCall.equalsIgnoreCase("DSERROR")){
            	queueData.fileName =customerId+"-"+"error-data-"+branchId+"-" + computer+"-" +domain+"-"+postTime+".txt";
            	queueData.queueDataType = DSStatusUpdateConstants.ERRORSTATUS;
            }
            else  if(actionToCall!=null && actionToCall.equalsIgnoreCase("DSServiceStatus")){
            	String serviceId = request.getParameter("ServiceId");
            	// Without a ServiceId the report is queued with no lookup. With one, the report is
            	// dropped when no stored service row exists, or when a domain add or remove
            	// request on that row is in the failed state.
            	if(serviceId!=null) {
	                DomainSynchExecutor dsynchExecutor = new DomainSynchExecutor();
	                DataObject serviceDO =dsynchExecutor.getServiceInfoDo(Long.parseLong(serviceId),null);
	                if(serviceDO==null || serviceDO.isEmpty()) {
	                	logger.log(Level.INFO,"No data available in DB for service Id : "+serviceId+", hence ignoring response");
	                	return;
	                }
	                Row serviceRow = serviceDO.getFirstRow("DCLDAPServiceInfo");
	                int serviceState = (Integer) serviceRow.get("DATA_STATE");
	                int requestId = (Integer) serviceRow.get("REQUEST_ID");
	                // Responses for failed domain add/remove requests are ignored
	                if(requestId==100||requestId==200) {
	                	if(serviceState == 3) {
	                		logger.log(Level.INFO,  "Operation for Service Request Id : " + serviceId + " failed, hence ignoring the response");
	                		return;
	                	}
	                }
            }
            	queueData.fileName =customerId+"-"+"roservice-data-"+branchId+"-" + computer+"-" +domain+"-"+postTime+".txt";
				try {
					// A non-numeric branch ID, such as one taken from BranchName, leaves
					// remoteOfficeID unset but still queues the report.
					queueData.remoteOfficeID = Long.parseLong(branchId);
				} catch (NumberFormatException nfe) {
					logger.log(Level.INFO, "Branch id is not numeric : " + branchId + ", remote office id not set");
				}
				queueData.customerID = customerId;
				String actionStr = request.getParameter("actions");
				// A missing or empty actions parameter stays 0, which getQueueDataTypeForAction
				// maps to DSSERVICESTATUS. A non-numeric value throws, and the catch below drops
				// the report.
				int action = 0; 
				if(actionStr!=null && !actionStr.equals("")){
					action = Integer.parseInt(actionStr); 
				}
				queueData.queueDataType = getQueueDataTypeForAction(action);
            	// Only service reports switch away from the "ds-status-data" queue fetched above.
            	queue = DCQueueHandler.getQueue("ds-service-data");
            }
            else  if(actionToCall!=null && actionToCall.equalsIgnoreCase("DSCollectionStatus")){
            	queueData.fileName =customerId+"-"+"dscollection-data-"+branchId+"-" + computer+"-" +domain+"-"+postTime+".txt";
            	queueData.queueDataType = 1005;
            }            
            else {
                 queueData.fileName =customerId+"-"+"sync-data-"+branchId+"-" + computer+"-" +domain+".txt";
                 queueData.queueDataType = DSStatusUpdateConstants.SYNCSTATUS;
                 queueData.overwriteFile = true;
            }
            logger.log(Level.INFO," FileName  : " + queueData.fileName + "  queueDataType : " + queueData.queueDataType);
            queue.addToQueue(queueData);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while getting distribution server status update data and moving it to queue ", e);
        }
    }
    /**
     * Passes 1005 and DSDOMAINDIFFSTATUS through unchanged and maps every other action, 0
     * included, to DSSERVICESTATUS.
     */
    private int getQueueDataTypeForAction(int action){
    	 int queueDataType=0;
    	 switch (action) {
    	 case 1005:
    		 queueDataType = 1005;
    		 break;
    	 case DSStatusUpdateConstants.DSDOMAINDIFFSTATUS:
    		 queueDataType = DSStatusUpdateConstants.DSDOMAINDIFFSTATUS;
    		 break;
    	 default:
    		 queueDataType = DSStatusUpdateConstants.DSSERVICESTATUS;
    		 break;
    	 }

    	return queueDataType;
	}
    
    /**
     * Turns a numeric status into a label for the access log. null or the text "null" give "--",
     * known codes give their label (e.g. "35" gives "Agent is running"), and any other integer
     * such as "99" comes back as "99".
     */
    private String getStatusString(String statusVal)
    {
	   String status = "--";
	   try{
		   if(statusVal!=null && !statusVal.equalsIgnoreCase("null")){
		   	Integer dsAgentStatus = Integer.valueOf(statusVal);
		   	if(dsAgentStatus.intValue()==21){
		   		status = "Yet to Install";
		   	}
		   	else if(dsAgentStatus.intValue() == 35){
		   		status = "Agent is running";
		   	}
		   	else if(dsAgentStatus.intValue()==22){
		   		status = "Installed Successfully";
		   	}
		   	else if(dsAgentStatus.intValue()==23){
		   		status = "Uninstalled Successfully";
		   	}
		   	else if(dsAgentStatus.intValue()==25){
		   		status = "Error occurred";
		   	}
		   	else if(dsAgentStatus.intValue()==101){
		   		status = "Synchronizing";
		   	}
		   	else if(dsAgentStatus.intValue() == 102){
		   		status = "Idle";
		   	}
		   	else if(dsAgentStatus.intValue() == 104){
		   		status = "Synchronizing Error";
		   	}
		   	else if(dsAgentStatus.intValue() == 105){
		   		status = "Stopped";
		   	}
		   	else if(dsAgentStatus.intValue() == 106){
		   		status = "Unable to start apache server";
		   	}
		   	else{
		   		status = ""+dsAgentStatus;
		   	}
		   }
   	 	}
   	 	catch(Exception ex){
   	 		// A non-numeric value such as "abc" lands here and leaves the result "--".
   	 		ex.printStackTrace();
   	 	}

        return status;

    }

    /**
     * Casts to the HTTP types and sends every method, not only POST, to doPost.
     */
    public void service(ServletRequest req, ServletResponse res) {
        doPost((HttpServletRequest)req, (HttpServletResponse)res);
    }
}
