/*
 * Receives inventory uploads posted by agents, checks the identifying parameters, and either
 * handles the request at once or hands the body to a processing queue. doPost reads the request
 * parameters, builds a DCQueueData whose file name and ids come from those parameters, and then
 * checks a fixed series of conditions in order; the first one that matches handles the request and
 * returns. Lock or error reports, uninstall remarks and prohibited-software approval requests are
 * parsed here, while scan data goes to the "inv-data" queue with a numeric queueDataType. Most
 * branches also write a fixed-width line to the "InvAccessLog" logger through doAccessLogEntries,
 * which uses fillgaps for padding, and getContent reads whole bodies where a branch needs the
 * text.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryServlet extends HttpServlet {

	/**
	 * Compared with the scanType parameter to tell a full scan from a diff scan; DIFF_SCAN is also
	 * reused as the "0" value of MetroAppScanResult.
	 */
	public static final String FULL_SCAN = "1";
	public static final String DIFF_SCAN = "0";
	
	String className = InventoryServlet.class.getName();
    /**
     * Used only to warn about rejected requests; every other message goes to invLog.
     */
    Logger logger = Logger.getLogger("InvSummaryLog");
    Logger invLog = Logger.getLogger("InventoryLog");

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	Reader reader = null;
		try {
			// Reader over the request body in the request's encoding; the finally block closes it
			// however the method ends.
			reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
			// getRemoteHost gives a host name, or the IP address when the name is not resolved,
			// and is logged and written to the access log.
			String ipAddr = request.getRemoteHost();
			invLog.log(Level.INFO, "Received Inventory details from agent "+ipAddr);
			try {
			    String computer = request.getParameter("computer"); // No I18N
			    String domain = request.getParameter("domain");//No I18N
			    String error = request.getParameter("error");//No I18N
			    String scanStatus = request.getParameter("scanstatus");//No I18N
			    String customerIdStr = request.getParameter("customerId"); //No I18N
			    String remoteOfficeIDStr = request.getParameter("remoffId");
			    String auditID = request.getParameter("auditid"); //No I18N
				
                //Filtering out for vulnerable characters
                if(((computer != null) && FileUploadUtil.hasVulnerabilityInFileName(computer)) || ((domain != null) && FileUploadUtil.hasVulnerabilityInFileName(domain)) || ((auditID != null) && FileUploadUtil.hasVulnerabilityInFileName(auditID))){
                    // Any flagged computer, domain or auditid value gets a 403 and nothing is
                    // queued; computer and domain are later joined into qData.fileName.
                    logger.log(Level.WARNING, "InventoryServlet : Going to reject the request: computer: {0} domain: {1} auditID: {2}", new Object[] { computer, domain, auditID });
                    response.sendError(403, "Request Refused");
                    return;
                }

			    // An explicit customerId wins; without one, a non-MSP setup uses the default
			    // customer, and an MSP setup leaves the id null. A non-numeric value throws
			    // NumberFormatException, which the inner catch logs without sending any error
			    // response.
			    Long customerId =null;
			    if(customerIdStr != null && !customerIdStr.equals("")){
			    	 customerId = Long.parseLong(customerIdStr);
			    }
			    else{
    			    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
				    if(!isMSP){
				    	customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				    }
			    }

			    Long remoteOfficeId = null;
			    if (remoteOfficeIDStr != null && !remoteOfficeIDStr.equals("")) {
			        remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
			    }

			    String resourceIDStr = request.getParameter("resourceid"); //No I18N
			    Long resourceID = null;
			    // Only null is checked here, so an empty resourceid throws NumberFormatException
			    // and ends the request in the inner catch.
			    if(resourceIDStr != null){
			    	resourceID = Long.parseLong(resourceIDStr);
			    }

			    String isOnDemandStr = request.getParameter("isOnDemand");
				// Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes"
				// leave priority false.
				boolean priority = false;
				if(isOnDemandStr != null &&  !isOnDemandStr.equals("")){
					priority = Boolean.parseBoolean(isOnDemandStr);
				}

			    String isCompressed = request.getHeader("Compression");
			    request.getHeader("CheckSum");
			    DCQueueData qData = new DCQueueData();
			    long postTime = StatusUpdateUtil.getInstance().getCurrentTime();
			    // Example: customer 1, computer "PC1", domain "CORP" and a current time of 500
			    // give "1-PC1-CORP-500.txt"; a missing customer id puts "null" at the front.
			    qData.fileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".txt";
			    // Only a Compression header of "yes", in any case, switches the file name to ".gz"
			    // and marks the queue data as compressed.
			    if(isCompressed != null && !isCompressed.isEmpty() && isCompressed.equalsIgnoreCase("yes"))
			    {
				qData.isCompressed = true;
				qData.fileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".gz";
			    }
				// Any scanstatus value marks a lock or error report, which is handled here and
				// never queued.
				if ( scanStatus != null) { 
				    invLog.log(Level.INFO, "Kings : Error --> " + error); //No I18N
				    reader = new SYMClientUtil().getProperEncodedReader(request, reader); 
				    // Reads the whole body in 500-character chunks until read returns -1.
				    int read = 0; 
					char[] chBuf = new char[500];
					StringBuilder strBuilder = new StringBuilder();
					while ((read = reader.read(chBuf)) > -1) {
						strBuilder.append(chBuf, 0, read); //To avoid writing the whole array. read bytes after each read operation.
					}
					String strXml = strBuilder.toString();
					// A compressed body arrives as Base64 text of gzip data, so it is decoded back
					// to XML before parsing.
					if(isCompressed != null && !isCompressed.isEmpty() && isCompressed.equalsIgnoreCase("yes"))
					{
					strXml = SyMUtil.convertBase64EncodedGziptoString(strXml,qData.fileName);
					}
					DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes());
					Iterator iter = dataObject.getRows("AgentParams");
					// Each AgentParams row becomes a name to value entry; if a PARAM_NAME repeats,
					// the later row overwrites the earlier one.
					TreeMap errMap = new TreeMap();
					while(iter.hasNext()){
						Row dataRow = (Row) iter.next();
						String paramName = (String)dataRow.get("PARAM_NAME");
					    String paramValue = (String)dataRow.get("PARAM_VALUE");
					    errMap.put(paramName, paramValue);
					}	
					// From here on, computer, domain and error come from the XML body, not from
					// the request parameters.
					computer = (String)errMap.get("COMPUTER_NAME"); //No I18N
				    domain = (String)errMap.get("DOMAIN_NETBIOS_NAME"); //No I18N
				    error = (String)errMap.get("REMARKS"); //No I18N
				    String errorCode = (String)errMap.get("ERROR_CODE"); //No I18N
				    String remarksEn = (String)errMap.get("REMARKS_EN"); //No I18N
				    customerIdStr = (String)errMap.get("CUSTOMER_ID"); //No I18N
				    String resIDStr = (String)errMap.get("RESOURCE_ID"); //No I18N
				    // The customer id from the request is cleared, so only the body's CUSTOMER_ID
				    // is used; when it is missing, null is passed on.
				    Long resID = null; customerId= null;
				    if(customerIdStr != null && !customerIdStr.equalsIgnoreCase("")){ //No I18N
				    	customerId = Long.parseLong(customerIdStr);
				    }
				    if(resIDStr != null && !resIDStr.equalsIgnoreCase("")){ //No I18N
				    	resID = Long.parseLong(resIDStr);
				    }
				    InvUtil utilObj = new InvUtil();
				    // Records the reported error code and remarks for the machine, and the access
				    // log line is then marked "YES".
				    utilObj.populateInvErrorCode(computer,domain,error,remarksEn,errorCode,customerId,resID);
					invLog.log(Level.INFO, "=============ASSET LOCK REQUEST=============="); //No I18N
					invLog.log(Level.INFO, "Domain  : " + domain); //No I18N
					invLog.log(Level.INFO, "Client  : " + computer); //No I18N
					invLog.log(Level.INFO, "ASSET SCANNING IS LOCKED!!"); //No I18N
					invLog.log(Level.INFO, "============================================="); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, "NA", true);
					return;
				}
				String swName = request.getParameter("sw"); //No I18N
				String swVer = request.getParameter("swver"); //No I18N
		
				String remarks = request.getParameter("remarks"); // No I18N
				String swnotify = request.getParameter("notify"); // No I18N
				String prohReq = request.getParameter("prohReq");
				String isUserSW = request.getParameter("isUserSW");

				String scanType = request.getParameter("scanType"); //No I18N
				String jsonFormat = request.getParameter("jsonFormat"); //No I18N
				
				//Metro App scan
				String metroAppScanStatus = request.getParameter("MetroAppScanResult");
				// Only a status of "0" removes the stored Metro app scan status and only "-1"
				// stores it; any other value changes nothing, and in every case the request goes
				// on to the checks below.
				if(scanType !=null && metroAppScanStatus !=null){
					if(DIFF_SCAN.equalsIgnoreCase(metroAppScanStatus)){
						InvDBUtil.getInstance().removeMetroAppScanStatus(resourceID);
					}
					else if("-1".equalsIgnoreCase(metroAppScanStatus)){
						InvDBUtil.getInstance().populateMetroAppScanStatus(resourceID,Integer.parseInt(metroAppScanStatus));
					}
				}
				
				// A full-scan user software upload is taken only when jsonFormat is exactly "0";
				// with any other jsonFormat it falls through to the later full-scan checks.
				if(isUserSW != null && (isUserSW.equalsIgnoreCase("1") || isUserSW.equalsIgnoreCase("true")) && scanType != null && scanType.equals(FULL_SCAN) && jsonFormat != null && jsonFormat.equals("0")){ //No I18N
					invLog.log(Level.INFO, "============= USER SPECIFIC SOFTWARE DATA =============="); //No I18N
					invLog.log(Level.INFO, "Domain  : " + domain); //No I18N
					invLog.log(Level.INFO, "Client  : " + computer); //No I18N
					invLog.log(Level.INFO, "========================================================"); //No I18N
					// Type 2 marks full user-specific software data; the body is passed as the
					// still-open reader without being read here.
					qData.queueDataType = 2;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if (resourceID != null) {
						// The priority reference row is added only when a resource id was sent;
						// without one, the entry carries no priority mapping.
						Map<String, Object> priorityTableMapping = new Hashtable<String, Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader); //No I18N
					invLog.log(Level.INFO, "Added User Specific Software data to queue.."); //No I18N
					// The " - USS" suffix marks user-specific uploads in the access log, and the
					// id column shows "NA".
					doAccessLogEntries(ipAddr, computer+" - USS", domain, "NA", false);
					return;
				}
				// Unlike the full-scan branch above, the diff user software branch does not check
				// jsonFormat at all.
				if(isUserSW != null && (isUserSW.equalsIgnoreCase("1") || isUserSW.equalsIgnoreCase("true")) && scanType != null && scanType.equals(DIFF_SCAN)){
					invLog.log(Level.INFO, "============= DIFF USER SPECIFIC SOFTWARE DATA =============="); //No I18N
					invLog.log(Level.INFO, "Domain  : " + domain); //No I18N
					invLog.log(Level.INFO, "Client  : " + computer); //No I18N
					invLog.log(Level.INFO, "========================================================"); //No I18N
					// Type 5 marks diff user-specific software data.
					qData.queueDataType = 5;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if (resourceID != null) {
						Map<String, Object> priorityTableMapping = new Hashtable<String, Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader); //No I18N
					invLog.log(Level.INFO, "Added Diff User Specific Software data to queue.."); //No I18N
					doAccessLogEntries(ipAddr, computer+" - USS", domain, "NA", false);
					return;
				}
				
				// An uninstall update is recognised by the presence of remarks and is checked
				// before any notify or scan-type branch.
				if (remarks != null) {
					String isUninstalled = request.getParameter("isuninstalled");
					boolean bUninstalled = false;
					// Only "true" in any case sets the logged flag; the raw isuninstalled string,
					// which may be null, is the one stored in the agent parameters.
					if ("true".equalsIgnoreCase(isUninstalled)) {
						bUninstalled = true;
					}
					invLog.log(Level.INFO, "=============SOFTWARE UNINSTALL UPDATE REQUEST=============="); //No I18N
					invLog.log(Level.INFO, "Domain  : " + domain); //No I18N
					invLog.log(Level.INFO, "Client  : " + computer); //No I18N
					invLog.log(Level.INFO, "SW Name : " + swName); //No I18N
					invLog.log(Level.INFO, "SW Ver  : " + swVer); //No I18N
					invLog.log(Level.INFO, "Remarks : " + remarks); //No I18N
					invLog.log(Level.INFO, "Uninstalled : " + bUninstalled); //No I18N
					invLog.log(Level.INFO, "============================================================"); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, "0", false);
					InvUtil utilObj = new InvUtil();
					// This branch reads the whole body itself, adds the software name, version and
					// uninstall flag as agent parameter rows, and queues the result as JSON text.
					DataObject updateDO = utilObj.convertInventoryXMLtoDataObject(getContent(reader).toString());
					utilObj.addAgentParamRow(updateDO, "SOFTWARE_NAME", swName);
					utilObj.addAgentParamRow(updateDO, "SOFTWARE_VERSION", swVer);
					utilObj.addAgentParamRow(updateDO, "IS_UNINSTALLED", isUninstalled);
					qData.postTime = System.currentTimeMillis();
					// Type 8 goes to the separate "inv-swm-data" queue and carries no resource or
					// priority mapping tables.
					qData.queueDataType = 8;
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					DCQueueHandler.addToQueue("inv-swm-data", qData, Do2JsonConverter.getJsonString(updateDO).toString());
					invLog.log(Level.FINE, "Added Prohibited Software Uninstallation status to the InvSWM Queue");
					return;
				}

				// A diff add/remove notification needs jsonFormat "1"; a diff notify without it
				// skips this branch and is queued below as plain diff data with type 3.
				if(swnotify != null && scanType != null && scanType.equals(DIFF_SCAN) && jsonFormat != null && jsonFormat.equals("1")){ //No I18N
					invLog.log(Level.INFO, "=============DIFF ADD / REMOVE PROGRAMS NOTIFICATION=============="); //No I18N
					invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
					invLog.log(Level.INFO, "Client   : " + computer); //No I18N
					invLog.log(Level.INFO, "Audit ID : " + auditID); //No I18N
					invLog.log(Level.INFO, "============================================================"); //No I18N
					// Type 4 marks diff add/remove programs notifications.
					qData.queueDataType = 4;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if(resourceID != null){
						// RESOURCE_ID and AUDIT_ID are sent together for the queue extension
						// table; AUDIT_ID may be null when auditid was not sent.
						Map<String,Object> mappingTable = new Hashtable<String,Object>();
						mappingTable.put("RESOURCE_ID", resourceID); //No I18N
						mappingTable.put("AUDIT_ID", auditID);  //No I18N
						qData.queueExtnTableData = mappingTable;
						Map<String,Object> priorityTableMapping = new Hashtable<String,Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader);  //No I18N
					invLog.log(Level.INFO, "Added Add/Remove program notification data to queue.."); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, auditID, false);
					return;
				}
				
				if(swnotify != null && scanType != null && scanType.equals(FULL_SCAN)){ //No I18N
					invLog.log(Level.INFO, "=============ADD / REMOVE PROGRAMS NOTIFICATION=============="); //No I18N
					invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
					invLog.log(Level.INFO, "Client   : " + computer); //No I18N
					invLog.log(Level.INFO, "Audit ID : " + auditID); //No I18N
					invLog.log(Level.INFO, "============================================================"); //No I18N
					// Type 1 marks full add/remove programs notifications, whatever the jsonFormat
					// value.
					qData.queueDataType = 1;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if(resourceID != null){
						Map<String,Object> mappingTable = new Hashtable<String,Object>();
						mappingTable.put("RESOURCE_ID", resourceID); //No I18N
						mappingTable.put("AUDIT_ID", auditID);  //No I18N
						qData.queueExtnTableData = mappingTable;
						Map<String,Object> priorityTableMapping = new Hashtable<String,Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader);  //No I18N
					invLog.log(Level.INFO, "Added Add/Remove program notification data to queue.."); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, auditID, false);
					return;
				}

				if(scanType != null && scanType.equals(DIFF_SCAN)){ //No I18N
					invLog.log(Level.INFO, "=============DIFF DATA POPULATION=============="); //No I18N
					invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
					invLog.log(Level.INFO, "Client   : " + computer); //No I18N
					invLog.log(Level.INFO, "Audit ID : " + auditID); //No I18N
					invLog.log(Level.INFO, "============================================================"); //No I18N
					// Type 3 takes every other diff scan, because diff requests matching an
					// earlier branch have already returned.
					qData.queueDataType = 3;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if(resourceID != null){
						Map<String,Object> mappingTable = new Hashtable<String,Object>();
						mappingTable.put("RESOURCE_ID", resourceID); //No I18N
						mappingTable.put("AUDIT_ID", auditID);  //No I18N
						qData.queueExtnTableData = mappingTable;
						Map<String,Object> priorityTableMapping = new Hashtable<String,Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader);  //No I18N
					invLog.log(Level.INFO, "Added Diff data population data to queue.."); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, auditID, false);
					return;
				}
				
				// Type 6 is a full scan sent as JSON; a full scan with any other jsonFormat
				// reaches the generic population path at the end.
				if(scanType != null && scanType.equals(FULL_SCAN) && jsonFormat != null && jsonFormat.equals("1")){ //No I18N
					invLog.log(Level.INFO, "=============Full JSON DATA POPULATION=============="); //No I18N
					invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
					invLog.log(Level.INFO, "Client   : " + computer); //No I18N
					invLog.log(Level.INFO, "Audit ID : " + auditID); //No I18N
					invLog.log(Level.INFO, "============================================================"); //No I18N
					qData.queueDataType = 6;
					qData.postTime = System.currentTimeMillis();
					qData.customerID = customerId;
					qData.remoteOfficeID = remoteOfficeId;
					qData.priority = priority;
					if(resourceID != null){
						Map<String,Object> mappingTable = new Hashtable<String,Object>();
						mappingTable.put("RESOURCE_ID", resourceID); //No I18N
						mappingTable.put("AUDIT_ID", auditID);  //No I18N
						qData.queueExtnTableData = mappingTable;
						Map<String,Object> priorityTableMapping = new Hashtable<String,Object>();
						priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
						qData.priorityQRefTableData = priorityTableMapping;
					}
					DCQueueHandler.addToQueue("inv-data", qData, reader);  //No I18N
					invLog.log(Level.INFO, "Added Diff data population data to queue.."); //No I18N
					doAccessLogEntries(ipAddr, computer, domain, auditID, false);
					return;
				}

				// A prohibited-software approval request is processed at once from the full body
				// text, not queued, and is logged with id "0".
				if(prohReq != null){
					invLog.log(Level.INFO, "=============INVENTORY PROHIBITED SOFTWARE APPROVAL REQUEST=============="); //No I18N
					invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
					invLog.log(Level.INFO, "Client   : " + computer); //No I18N
					invLog.log(Level.INFO, "========================================================================="); //No I18N
					invLog.log(Level.INFO, "prohibited software approval request is going to be processed"); //No I18N	
					doAccessLogEntries(ipAddr, computer, domain, "0", false);
					String strXML = getContent(reader).toString();
					invLog.log(Level.INFO, "Prohibited apporval request xml to be processed is : "+strXML);
					InvUtil util = new InvUtil();
					util.prohibitedSoftwareRequest(computer,domain,strXML);
					return;
				}
				invLog.log(Level.INFO, "=============INVENTORY DATA-POPULATION REQUEST=============="); //No I18N
				invLog.log(Level.INFO, "Domain   : " + domain); //No I18N
				invLog.log(Level.INFO, "Client   : " + computer); //No I18N
				invLog.log(Level.INFO, "Audit ID : " + auditID); //No I18N
				invLog.log(Level.INFO, "============================================================"); //No I18N
				// The generic population path sets no queueDataType, so the queue data keeps
				// whatever value DCQueueData starts with.
				qData.postTime = System.currentTimeMillis();
				qData.customerID = customerId;
				qData.remoteOfficeID = remoteOfficeId;
				qData.priority = priority;
				if (resourceID != null) {
					Map<String, Object> mappingTable = new Hashtable<String, Object>();
					mappingTable.put("RESOURCE_ID", resourceID); //No I18N
					mappingTable.put("AUDIT_ID", auditID); //No I18N
					qData.queueExtnTableData = mappingTable;
					Map<String, Object> priorityTableMapping = new Hashtable<String, Object>();
					priorityTableMapping.put("REFERENCE_ID", resourceID); //No I18N
					qData.priorityQRefTableData = priorityTableMapping;
				}
				DCQueueHandler.addToQueue("inv-data", qData, reader); //No I18N
				invLog.log(Level.INFO, "Added inventory population data to queue.."); //No I18N
				doAccessLogEntries(ipAddr, computer, domain, auditID, false);
			} catch (Exception excep) {
				invLog.log(Level.SEVERE, "Exception occurred while converting InputSource to DataObject. ", excep); //No I18N
			}
		} catch (Exception ex) {
			invLog.log(Level.WARNING, "Exception occurred while updating ", ex); //No I18N
		} finally {
			// The reader is closed on every path, including early returns and after addToQueue has
			// been given it.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex); //No I18N
				}
			}
		}
    }

	/**
	 * Builds one access log line in columns: each value is padded to a set width (name 20, domain
	 * 18, host 18, id 14), and the line ends with "YES" for locks or "--" otherwise. Example: comp
	 * "PC1" gets 8 - 3 + 12 = 17 spaces, so the domain starts at column 20. A null comp, domain,
	 * ip or id throws NullPointerException in a length call, which is caught, so no line is
	 * written.
	 */
	private void doAccessLogEntries(String ip, String comp, String domain, String id, boolean  isLocked) {
		try {
			int len1 = 6;
			int len2 = 8;
			int len3 = 6;
			int len4 = 8;
			int gaplen1 = 12;
			int gaplen2 = 6;
			String printstr = comp;
			// A value longer than its column makes the count zero or negative, so no spaces are
			// added and the next field follows it directly.
			printstr = fillgaps(printstr, len2 - comp.length() + gaplen1);
			printstr = printstr + domain;
			printstr = fillgaps(printstr, len3 - domain.length() + gaplen1);
			printstr = printstr + ip;
			printstr = fillgaps(printstr, len1 - ip.length() + gaplen1);
			printstr = printstr + id;
			printstr = fillgaps(printstr, len4 - id.length() + gaplen2);
			if (isLocked) {
				printstr = printstr + "YES";
			}else{
			    printstr = printstr + "--";
			}
			// Access entries go to their own "InvAccessLog" logger so they stay apart from the
			// inventory log.
			Logger accesslog = Logger.getLogger("InvAccessLog");
			accesslog.log(Level.INFO, printstr);
		} catch(Exception ex) {
			invLog.log(Level.WARNING, "Exception occurred while entering access log entries ", ex); //No I18N
		}
	}

	/**
	 * Appends gaplen spaces and returns the new string; zero or a negative count returns the input
	 * unchanged. Example: "ab" with 3 gives "ab   ".
	 */
	private String fillgaps(String strVal, int gaplen) {
		try {
			for(int i = 0; i < gaplen; i++) {
				strVal = strVal + " ";
			}
		} catch(Exception ex) {
			invLog.log(Level.WARNING, "Exception occurred while filling gaps for access logs.. ", ex); //No I18N
		}
		return strVal;
	}
	
	/**
	 * Reads the reader to its end and returns all of its text; only the count returned by each
	 * read is appended, so a 1200-character body is read as 500, 500 and 200 characters before -1.
	 * Errors are logged and then rethrown so the caller's catch ends the request.
	 */
	private StringBuilder getContent(Reader reader) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		try {
			int read = 0;
			char[] chBuf = new char[500];
			while ((read = reader.read(chBuf)) > -1) {
				strBuilder.append(chBuf, 0, read); //To avoid writing the whole array. read bytes after each read operation.
			}
		} catch (Exception e) {
			invLog.log(Level.WARNING, "Exception occurred while fetching content for queue.. ", e); //No I18N
			throw e;
		}
		return strBuilder;
	}
}
