/*
 * Accepts file type scan data posted by an agent and queues it for later processing. doPost reads
 * the whole body through an encoding-aware reader, then refuses with 403 when the computer or
 * domain parameter fails the file name check. It then works out the customer and remote office IDs
 * and wraps the body in a DCQueueData for the "inv-file-type-scan-data" queue. getContent drains a
 * Reader into a StringBuilder. Errors after the check are only logged, so the agent gets no error
 * status for them.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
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

public class InvFileScanServlet extends HttpServlet{
	Logger logger = Logger.getLogger("InvFileScanLog");
	String className = InventoryServlet.class.getName();
	public InvFileScanServlet(){
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			Reader reader = null;
			try {
					reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
					StringBuilder strBuilder = getContent(reader);
					logger.log(Level.INFO, "Received strBuilder : "+strBuilder); 
					 logger.log(Level.INFO, "Received File Type Scanning Data from agent.");				
					String computer = request.getParameter("computer");
					String domain = request.getParameter("domain");
					String customerIdStr = request.getParameter("customerId");
					String remoteOfficeIDStr	= request.getParameter("remoffId");
					// Both parameters are optional. Because && binds tighter than ||, each null
					// test guards only its own check. The early return skips queueing, and the
					// reader is still closed in finally.
					if(computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer) ||
							domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain)){
						logger.log(Level.WARNING,"InvFileScanServlet : Going to reject the data from agent: computer: {0} domain: {1}",new Object[] {computer, domain});
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					// An explicit customerId wins. Without one, a non-MSP setup uses the default
					// customer and MSP leaves it null. A non-numeric customerId throws
					// NumberFormatException into the outer catch, so nothing is queued.
					Long customerId = null;
					boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					if (customerIdStr != null && !customerIdStr.equals("")) {
						customerId = Long.parseLong(customerIdStr);
					} else if (!isMSP) {
						customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
					}
					try{
						Long remoteOfficeId = null;
						// A non-numeric remoffId is caught by the inner catch, and the data is not
						// queued.
						if(remoteOfficeIDStr != null && !remoteOfficeIDStr.equals("")) {
							remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
						}
						logger.log(Level.INFO,"============= File Type Scanning Data population request ==============");
						logger.log(Level.INFO,"                   Domain      : "+domain);
						logger.log(Level.INFO,"                   Client      : "+computer);
						logger.log(Level.INFO,"                   MSP         : "+isMSP);
						logger.log(Level.INFO,"                   Customer ID : "+customerId);
						logger.log(Level.INFO,"======================================================================");
						String stringXML = strBuilder.toString();
						DCQueueData qData = new DCQueueData();
						qData.postTime = System.currentTimeMillis();
						qData.queueData = stringXML;
						// The queue file name joins computer, domain, customer and the current
						// time, e.g. "pc1-corp-1-<millis>.txt". A missing part appears as "null".
						// The two currentTimeMillis calls can differ.
						qData.fileName = computer+ "-"+domain+"-"+customerId+"-"+ System.currentTimeMillis() + ".txt";
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.queueDataType = 89;
						// The reader is handed to addToQueue here and closed again in finally once
						// this returns.
						DCQueueHandler.addToQueue("inv-file-type-scan-data", qData, reader);
						logger.log(Level.INFO, "Added file type scan data to the queue : "+qData.fileName);
					}
					catch(Exception ex){
							logger.log(Level.SEVERE, "Exception occured while fetching details from agent request.."+ex);
					}
			}
			catch (Exception ex){
					logger.log(Level.SEVERE, "Exception occured while fetching details from agent request.."+ex);
			}finally{
				try{
					// The body has already been read, so close failures are ignored.
					if(reader!=null){
						reader.close();
					}
				}catch(Exception ex){
					// Exception while closing reader
				}
				
			}
	}
	
	/**
	 * Gets the content in the given Reader and returns as StringBuilder
	 *
	 * @param reader							the Reader from which the content is to be read
	 * @throws IOException							If an I/O error occurs
	 */	
	public static StringBuilder getContent(Reader reader) throws IOException {
		// Reads in 500-char chunks until read returns -1, so 1200 chars arrive as 500, 500 and
		// 200. An empty body gives an empty builder.
		int read=0;
		char[] chBuf = new char[500];
		StringBuilder strBuilder = new StringBuilder();
		while((read = reader.read(chBuf)) > -1){
	        strBuilder.append(chBuf,0,read);
	    }
		return strBuilder;
	}


}
