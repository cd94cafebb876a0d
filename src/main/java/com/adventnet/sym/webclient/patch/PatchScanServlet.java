/*
 * Accepts agent uploads of patch scan results and scan failures over HTTP POST. doPost refuses the
 * request with 403 if the computer or domain name fails the file-name check, then branches on
 * actionToCall. "patch-scan" and "patchscanextn" read the whole body into a DCQueueData record and
 * put it on the "patch-data" queue. "error" resolves the resource and records a failed scan status
 * and error code through PatchUtil. An IOException is only logged, any other exception is logged
 * and also written as a resource-scan event, and the body reader is closed in finally.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.sym.server.status.StatusConstants;
import com.adventnet.sym.server.queue.DCQueueConstants;

public class PatchScanServlet extends HttpServlet{

    Logger patchScanLogger=Logger.getLogger("PatchManagementLogger");
    /**
     * Gets one tab-separated line per scan receipt or failure (customer, computer, domain, scan
     * type, mode), kept apart from the general patch log.
     */
    private Logger scanlogger = Logger.getLogger("PatchScanLogger");
    private static String sourceClass="PatchScanServlet";
    public void doPost( HttpServletRequest request, HttpServletResponse response)
    {
        Reader reader = null;
        DCEventLogUtil dcEventLogUtil=null;
        String actionToCall=null;
        String resourceName=null;
        String osName=null;
        String spName=null;
        String nameSpace=null;
        String domainName=null;
        String isDiffScan = null;
		String isOnDemand = null;
        Long resourceID=null;
        Long taskId=null;
        String resID=null;
        Long customerId=null;
        Properties prop=new Properties ();
        String userName=null;
        String scanMode = null;
        Properties agentData=new Properties ();
        PatchUtil patchutil = PatchUtil.getInstance();
        try {
        	SYMClientUtil symClientUtil = new SYMClientUtil();
        	
            // Taken before the body is read, so the difference logged later covers reading and
            // queueing; only the patch-scan branch logs the end figure.
            int startMemory = getUsedMemory ();
            patchScanLogger.log(Level.INFO,"Memory before add to queue: {0} MB",startMemory);
        	
            // The reader is opened before the name check and branching, so the finally block
            // closes it even for rejected or unmatched requests.
            reader = symClientUtil.getProperEncodedReader(request, reader);
	        actionToCall=request.getParameter("actionToCall");
	        resourceName=request.getParameter("computerName");
	        domainName=request.getParameter("domainName");
	        isDiffScan = request.getParameter("isDiffScan");
			isOnDemand = request.getParameter("isOnDemand");
	        resID = request.getParameter("resourceId");
	        // Both names go into the queue file name, so they are checked before anything else; if
	        // either one is flagged, the response is 403 and the method returns at once, and null
	        // names skip the check.
	        if( (resourceName != null && FileUploadUtil.hasVulnerabilityInFileName(resourceName)) || (domainName != null && FileUploadUtil.hasVulnerabilityInFileName(domainName)) )
            {
                patchScanLogger.log(Level.WARNING,"PatchScanServlet : Going to reject the request: resourceName: {0} domainName: {1}",new Object[]{resourceName,domainName});
                response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
                return;
            }
	        dcEventLogUtil=DCEventLogUtil.getInstance();
	        if(actionToCall!= null && actionToCall.length() > 0){
	        	if(actionToCall.equalsIgnoreCase("patch-scan"))
	        	{
		            Criteria criteria = null;
		            Row paramRow = null;
		            String cid = request.getParameter("customerId");
		            if(cid != null && !cid.equals(""))
		            {
		                // If customerId is missing or empty it stays null and appears as "null" in
		                // the file name; non-numeric text throws NumberFormatException, which the
		                // generic catch turns into a logged event.
		                customerId = Long.parseLong(cid);
		            }
		            patchScanLogger.log(Level.INFO,"In PatchScan  action with  Resource Name is ::"+ resourceName+" domain Name is :: " +domainName+ "  customerId is ::" + customerId );
		            scanMode =  request.getParameter("scanMode");
		            String scanModeStr = "Complete Scan";
		            String scanModeS = "CS";
		            // Only scanMode "2" selects the AV label and the "AVS" tag; any other value,
		            // or none, gives a complete scan tagged "CS".
		            if(scanMode != null && scanMode.equals("2"))
		            {
		            	scanModeStr = "AV Scan\t";
		            	scanModeS = "AVS";
		            }
		            String scanType = request.getParameter("scanType");
		            scanlogger.log(Level.INFO,customerId+"\t"+resourceName+"\t"+domainName+"\t"+scanType+"\t"+scanModeStr+"\t Data is received");
		            
		            
		            DCQueueData qData = new DCQueueData();
		            qData.postTime=System.currentTimeMillis();
		            // For example, customer 1, computer PC1, domain CORP, a complete scan and
		            // postTime 12345 give "1-PC1-CORP-CS-12345.txt".
		            qData.fileName=customerId+"-"+resourceName+"-"+domainName+"-"+scanModeS+"-"+qData.postTime+".txt";
		            String cmpressionTypeInfo=request.getHeader("Compression");
		            String checkSumValue=request.getHeader("CheckSum");
		            // A Compression header equal to "yes", in any case, marks the payload
		            // compressed and renames it to the form "1-PC1-CORP-CS12345.gz", with no dash
		            // before the time.
		            if(cmpressionTypeInfo!=null&&!cmpressionTypeInfo.isEmpty() && cmpressionTypeInfo.equalsIgnoreCase("yes"))
		            {
		                qData.isCompressed=true;
		                qData.fileName=customerId+"-"+resourceName+"-"+domainName+"-"+scanModeS+qData.postTime+".gz";
		            }
		            
		            // When isDiffScan is not "1", queueDataType keeps whatever default DCQueueData
		            // gives it.
		            if(isDiffScan != null && isDiffScan.equals("1")){
		            	// queue data type for differential scan data
		            	qData.queueDataType = DCQueueConstants.PATCH_SCAN_DIFF;
		            }
		            
		            if(isOnDemand != null && isOnDemand.equals("1")){
		            	// On-demand scans are flagged as priority queue entries.
		            	qData.priority = true;
		            }
		            
		            if(resID!=null) {
		            	// Long.decode also takes hex such as "0x1F" (31); invalid text throws
		            	// before anything is queued, and the map records the resource as the
		            	// entry's REFERENCE_ID.
		            	resourceID=Long.decode(resID);
		                if(resourceID!=null)
		                {
		                    Map<String, Object> priorityTableMapping = new Hashtable<String, Object>();
		                    priorityTableMapping.put("REFERENCE_ID", resourceID);
		                    qData.priorityQRefTableData = priorityTableMapping;
		                }
		            }
		            int read=0;
		            char[] chBuf = new char[500];
		            StringBuilder strBuilder=new StringBuilder();
		            // Reads the body in 500-character chunks until read returns -1, so the whole
		            // payload is held in memory as one String.
		            while((read=reader.read(chBuf))>-1)
		                strBuilder.append(chBuf,0,read);
		
		            /** Add the scan data to the Queue */
		            if( strBuilder != null && strBuilder.length() > 0){
		            	qData.queueData=strBuilder.toString();
		                DCQueueHandler.addToQueue("patch-data",qData);
		            }
		            
		            int endMemory = getUsedMemory ();
		            
		            patchScanLogger.log(Level.INFO,"Memory after add to queue: {0} MB",endMemory);
		            
		            patchScanLogger.log(Level.INFO,"Difference in Memory: {0}",startMemory-endMemory);
	        	}
	        	else if(actionToCall.equalsIgnoreCase("patchscanextn"))
	        	{
	        		// Update-scan upload, always tagged "WUS". It reads and queues the body like
	        		// patch-scan, but sets no diff type, priority or resource reference and logs
	        		// no memory figures.
	        		DataObject dataObject = null;
		            Criteria criteria = null;
		            Row paramRow = null;
		            String cid = request.getParameter("customerId");
		            if(cid != null && !cid.equals(""))
		            {
		                customerId = Long.parseLong(cid);
		            }
		            patchScanLogger.log(Level.INFO,"In PatchScan(Update)  action with  Resource Name is ::"+ resourceName+" domain Name is :: " +domainName+ "  customerId is ::" + customerId );
		            scanMode =  request.getParameter("scanMode");
		            String scanModeStr = "Update Scan";
		            String scanModeS = "WUS";
		            String scanType = request.getParameter("scanType");
		            scanlogger.log(Level.INFO,customerId+"\t"+resourceName+"\t"+domainName+"\t"+scanType+"\t"+scanModeStr+"\t Data is received");
		
		            DCQueueData qData = new DCQueueData();
		            qData.postTime=System.currentTimeMillis();
		            qData.fileName=customerId+"-"+resourceName+"-"+domainName+"-"+scanModeS+"-"+qData.postTime+".txt";
		            String cmpressionTypeInfo=request.getHeader("Compression");
		            String checkSumValue=request.getHeader("CheckSum");
		            if(cmpressionTypeInfo!=null&&!cmpressionTypeInfo.isEmpty() && cmpressionTypeInfo.equalsIgnoreCase("yes"))
		            {
		                qData.isCompressed=true;
		                qData.fileName=customerId+"-"+resourceName+"-"+domainName+"-"+scanModeS+qData.postTime+".gz";
		            }
	
		            int read=0;
		            char[] chBuf = new char[500];
		            StringBuilder strBuilder=new StringBuilder();
		            while((read=reader.read(chBuf))>-1)
		                strBuilder.append(chBuf,0,read);
	
		            /** Add the scan data to the Queue */
		            if( strBuilder != null && strBuilder.length() > 0){
		            	qData.queueData=strBuilder.toString();
		                DCQueueHandler.addToQueue("patch-data",qData);
		            }
	        	}
	        	else if(actionToCall.equalsIgnoreCase("error"))
	        	{
	        		resID = request.getParameter("resourceId");
	        		String errorCodeStr = request.getParameter("errorCode");
	        		scanMode = request.getParameter("scanMode");
		            String scanModeStr = "Complete Scan";
		            if(scanMode != null && scanMode.equals("2"))
		            {
		            	scanModeStr = "AV Scan\t";
		            }
		            String cid = request.getParameter("customerId");
		            if(cid != null && !cid.equals(""))
		            {
		                customerId = Long.parseLong(cid);
		            }
		            else
		            {
		            	// With no customerId, a non-MSP install falls back to the default
		            	// customer, while an MSP install leaves it null for the lookup below.
		            	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		            	if(!isMSP)
		            		customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
		            }
		            // An explicit resourceId takes precedence; otherwise the resource is looked up
		            // by computer name, domain and customer.
		            if(resID != null){
		            	resourceID = Long.decode(resID);
		            }
					else{
						resourceID = SoMUtil.getInstance().getComputerResourceId(resourceName, domainName,customerId);
					}
	        		String remarks = request.getParameter("remarks");
	        		scanlogger.log(Level.INFO,customerId+"\t"+resourceName+"\t"+domainName+"\t"+request.getParameter("scanType")+"\t"+scanModeStr+"\t Error While Scanning");
	        		patchScanLogger.log(Level.INFO,"Error for patch scan - resourceName : "+resourceName+" domain Name : " +domainName+ "customerId : " + customerId);
	        		// The remarks parameter is split into a message key (first element) and
	        		// optional arguments (second element, if present).
	        		String[] args = I18NUtil.parseI18NString(remarks);
					remarks = args[0];
					String argsRemrks = null;
					if(args.length > 1)
						argsRemrks = args[1];
					//to update the scan status
	        		patchutil.updateClientScanStatus(resourceID,0,StatusConstants.PATCH_SCAN_FAIL,remarks,argsRemrks);
                    // The code defaults to 5105 when errorCode is missing or empty; non-numeric
                    // text throws into the generic catch after the failed status has already been
                    // written.
                    int errorCode = 5105;
                    if(errorCodeStr != null && !errorCodeStr.equals(""))
                        errorCode = Integer.parseInt(errorCodeStr);
                    PatchUtil.updatePatchScanFailedErrorCode(resourceID,errorCode);
	        	}
                else
                {
                    // Unknown actions are only logged, and a missing or empty actionToCall skips
                    // every branch; in both cases the response is left untouched.
                    patchScanLogger.log(Level.INFO,"Received request is not valid for patch scan");
                }
	        }
        }
        catch(java.io.IOException exp)
        { 
        	// Covers failures while reading the body or sending the 403, which are only logged and
        	// produce no event.
        	patchScanLogger.log(Level.WARNING,"Socket closed on agent side while sending the response due to timeout "+actionToCall+". Runtime Message : "+exp.getMessage());
        }
        catch (Exception e) {
          	patchScanLogger.log(Level.WARNING,"Exception occured while updating "+actionToCall+". Runtime Message : "+e.getMessage(),e);
        	String i18n="desktopcentral.webclient.patch.exception_while_scanning";
			// Action and message are joined with "@@@", for example "patch-scan@@@For input
			// string: \"abc\"".
			Object remarksArgs=actionToCall+"@@@"+e.getMessage();
		    DCEventLogUtil.getInstance().addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerId);
        }
        finally
        {
            if (reader != null)
                try {
                    // A failure while closing is only logged, so it cannot hide an exception
                    // thrown earlier.
                    reader.close();
                } catch (IOException ex) {
                  	patchScanLogger.log(Level.WARNING,"Exception occured while updating "+actionToCall+". Runtime Message : "+ex.getMessage(),ex);
                }
        }

    }
	
	/**
	 * Returns heap in use (total minus free) divided by 1024 and truncated to int; for example,
	 * 3,000,000 bytes in use gives 2929.
	 */
	public static int getUsedMemory () 
	{
		int mb = 1024;
		Runtime runtime = Runtime.getRuntime ();
		return (int) (( runtime.totalMemory () - runtime.freeMemory ()) / mb);
	}

}
