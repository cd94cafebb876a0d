/*
 * Receives a software metering summary posted by an agent, reads the whole request body as text
 * and places it, together with the sender's computer, domain, customer and remote office, on the
 * "inv-swm-data" queue. Requests whose computer or domain fail the file-name check are refused
 * with 403 before anything is queued. Once the customer is resolved, an access log entry is
 * written whether queuing succeeds or fails. Any other exception is only logged, so the agent gets
 * no error response.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventorySWMeteringServlet extends HttpServlet{
	String className = InventoryServlet.class.getName();
	Logger logger = Logger.getLogger("InventoryLog");

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declared outside the try so the finally block can close it; it stays null if getting the
		// encoded reader throws.
		Reader reader=null;
		try {
			reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
			int read=0;
			char[] chBuf=new char[500];
			StringBuilder strBuilder=new StringBuilder();

			// Reads in 500-char chunks until read returns -1, appending only the count actually
			// read; a 1200-char body takes reads of 500, 500 and 200.
			while((read=reader.read(chBuf))>-1)
			{
				strBuilder.append(chBuf, 0, read);
			}
			logger.log(Level.FINE,"Received strBuilder : "+strBuilder);
			logger.log(Level.INFO,"Received Inventory Software Metering summary details from agent.");
			String computer = request.getParameter("computer");//No I18N
			String domain = request.getParameter("domain");//No I18N
			String customerIdStr = request.getParameter("customerId");//No I18N
			String remoteOfficeIDStr = request.getParameter("remoffId");//No I18N
			String scanStatus = request.getParameter("scanstatus");//No I18N
			// A missing scanstatus parameter is recorded in the access log as "Success".
			if (scanStatus == null) {
				scanStatus = "Success";
			}

			if((computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer))||(domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain))) {
				logger.log(Level.WARNING,"InventorySWMeteringServlet : Going to reject the request: computer: {0} domain: {1}",new Object[]{computer,domain}); //NO I18N				
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
				return;
			}

			Long customerId = null;
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			// A given customerId is parsed; an empty or absent one falls back to the default
			// customer only when not MSP, so an MSP request without it keeps null. A non-numeric
			// value throws here, which the outer catch only logs, so nothing is queued and no
			// access entry is written.
			if(customerIdStr != null && !customerIdStr.equals(""))
			{
				customerId = Long.parseLong(customerIdStr);
			}
			else
			{
				if(!isMSP)
					customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
			}
			// Resolved before the inner try so both its success and failure paths can pass the
			// name to the access log.
			String custName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerId);

			try
			{
				Long remoteOfficeId = null;
				if(remoteOfficeIDStr != null && !remoteOfficeIDStr.equals(""))
				{
					// A non-numeric remoffId throws here; the inner catch still records the access
					// entry but nothing is queued.
					remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
				}
				logger.log(Level.INFO,"============= Software Metering Data population request ==============");
				logger.log(Level.INFO,"                   Domain      : "+domain);
				logger.log(Level.INFO,"                   Client      : "+computer);
				logger.log(Level.INFO,"                   MSP         : "+isMSP);
				logger.log(Level.INFO,"                   Customer ID : "+customerId);
				logger.log(Level.INFO,"======================================================================");
				String stringXML = strBuilder.toString();
				DCQueueData qData = new DCQueueData();
				qData.postTime= System.currentTimeMillis();
				qData.queueData= stringXML;
				// Example: computer PC1, domain CORP, customer 5 gives "PC1-CORP-5-<millis>.txt";
				// null parts appear as "null". The time is read again, so it can differ from
				// postTime.
				qData.fileName=computer+"-"+domain+"-"+customerId+"-"+System.currentTimeMillis()+".txt";
				qData.customerID=customerId;
				qData.remoteOfficeID=remoteOfficeId;
				DCQueueHandler.addToQueue("inv-swm-data", qData);
				logger.log(Level.INFO,"Added swm data to queue : "+qData.fileName);
				InvUtil.getInstance().doSWMAccessLogEntries(computer,domain,custName,scanStatus,"InvSWMAccessLog");
			}
			catch(Exception ex) {
				// Keeps the agent's contact in the access log even when queuing fails.
				InvUtil.getInstance().doSWMAccessLogEntries(computer,domain,custName,scanStatus,"InvSWMAccessLog");
				logger.log(Level.SEVERE,"Exception occured while fetching details from agent request.."+ex);
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception occured while fetching details from agent request.."+ex);
		}finally{
			// Errors while closing are ignored so they cannot mask the outcome already logged.
			if(reader!=null){
				try{
					reader.close();
				}catch(Exception e){

				}
			}			
		}
	}
}
