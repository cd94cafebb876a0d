/*
 * Receives a status report posted by an agent, reads the whole request body as text and resolves
 * the customer and remote office from request parameters. Requests whose computer or domain name
 * fails the file-name check get a 403 and nothing is queued. Otherwise the body is wrapped in a
 * DCQueueData and put on the "inv-swm-data" queue. The statusFor parameter picks the queue data
 * type: 7 for block-executable status and 6 for uninstall status, which is the default. The body
 * is read before any check, and the reader is closed in the finally block on every path.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryStatusUpdateServlet extends HttpServlet {
    
    String className = InventoryStatusUpdateServlet.class.getName();
    
    Logger logger = Logger.getLogger("InventoryLog");
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        Reader reader = null;
        try {
            // The reader starts as null and is replaced by one for the request body that handles
            // its character encoding.
            reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            // Reads in 500-char chunks until read returns -1 and appends only the count actually
            // read, since the last chunk can be partial; a 1200-char body arrives as 500, 500,
            // 200.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
            logger.log(Level.FINE, "Received strBuilder : " + strBuilder);
            String computer = request.getParameter("computer");
            String domain = request.getParameter("domain");
            String customerIdStr = request.getParameter("customerId");
            Long customerId = null;
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // An explicit customerId parameter wins, and an empty string counts as absent. Without
            // it, a non-MSP setup falls back to the default customer, while an MSP setup leaves
            // customerId null.
            if(customerIdStr != null && !customerIdStr.equals("")){
                customerId = Long.parseLong(customerIdStr);
            } else if(!isMSP) {
                customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            }
            String remoteOfficeIDStr = request.getParameter("remoffId");
            Long remoteOfficeId = null;
            // The remote office is optional and stays null when the parameter is absent or empty.
            if(remoteOfficeIDStr != null && !remoteOfficeIDStr.equals(""))
            {
                remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
            }
            String statusFor = request.getParameter("statusFor");
            // Null names skip the check. Because this runs before either branch, a rejected
            // request never reaches the queue.
            if((computer!=null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain!=null && FileUploadUtil.hasVulnerabilityInFileName(domain))){
            logger.log(Level.WARNING, "InventoryStatusUpdateServlet : Going to reject the request: computer: {0} domain: {1}", new Object[]{computer, domain});
            response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
                // Returning here still runs the finally block, so the reader is closed.
                return;
            }
            //check whether its Block Executable status or Uninstall status based on the statusFor parameter
            if (statusFor != null && !statusFor.isEmpty() && statusFor.equalsIgnoreCase("BlockExecutable")) {
                logger.log(Level.INFO,"Received Inventory Block Executable Status From Agent for the computer : "+computer);
                String stringXML = (strBuilder.toString());
                DCQueueData qData = new DCQueueData();
                qData.postTime = System.currentTimeMillis();
                qData.queueData = stringXML;
                qData.queueDataType = 7;
                // The name is built from its parts; computer "PC1", domain "CORP", customer 5 and
                // time 1234 give "PC1-CORP-5-1234.txt". A null customer appears as "null". The
                // time is read separately from postTime, so the two values can differ.
                qData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
                qData.customerID = customerId;
                qData.remoteOfficeID = remoteOfficeId;
                try {
                    DCQueueHandler.addToQueue("inv-swm-data", qData);
                    logger.log(Level.INFO, "Added Block Exe status data to swm queue : " + qData.fileName);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while trying to add Block Exec status data to the queue", e);
                }
            } else {
                logger.log(Level.INFO,"Received Inventory Software Uninstall Status From Agent");
                String softwareId = request.getParameter("swID");
                String userScanId = request.getParameter("USID");
                String isUninstalled = request.getParameter("isUninstalled");
                try {
                    // The lookup, logging and enqueue share one try, so an exception at any step
                    // skips every later step, including the enqueue.
                    String customerName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerId);
                    logger.log(Level.INFO,"============= Uninstall Status Update  Request ==============");
                    logger.log(Level.INFO,"                   Domain      : " + domain);
                    logger.log(Level.INFO,"                   Client      : " + computer);
                    logger.log(Level.INFO,"                   MSP         : " + isMSP);
                    logger.log(Level.INFO,"                   Customer ID : " + customerId);
                    logger.log(Level.INFO,"                   Software ID : " + softwareId);
                    logger.log(Level.INFO,"======================================================================");
                    String stringXML = (strBuilder.toString());
                    DCQueueData qData = new DCQueueData();
                    qData.postTime = System.currentTimeMillis();
                    qData.queueData = stringXML;
                    qData.queueDataType = 6;
                    qData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
                    qData.customerID = customerId;
                    qData.remoteOfficeID = remoteOfficeId;
                    // Uses the same queue as the block-executable branch; only the type value
                    // differs.
                    DCQueueHandler.addToQueue("inv-swm-data", qData);
                    logger.log(Level.INFO, "Added uninstall data to swm queue : " + qData.fileName);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception occured while fetching details from agent request.." + ex);
                }
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Exception occured while fetching details from agent request.." + ex);
        } finally {
            if (reader != null) {
                try {
                    // Failures while closing are ignored so they cannot replace the outcome of the
                    // request.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
