/*
 * Receives a POST for a computer and hands its request body, unread here, to a processing queue.
 * The computerName and domainName parameters are checked first, because both become part of the
 * queued file name. Only the action "patch-download-request" builds a DCQueueData record and
 * passes it to DCQueueHandler.addToQueue together with the request reader. Other actions are only
 * logged, and an empty action does nothing. An IOException is logged as a socket close, and any
 * other exception is logged and also recorded as an event.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.sym.server.queue.DCQueueConstants;

public class PatchDownloadRequestServlet extends HttpServlet
{
	/**
	 * patchScanLogger records flow and errors, while scanlogger gets one tab-separated line for
	 * each received request.
	 */
	Logger patchScanLogger = Logger.getLogger("PatchManagementLogger");
	private Logger scanlogger = Logger.getLogger("PatchScanLogger");
	private static String sourceClass = "PatchDownloadRequestServlet";
	
	public void doPost(HttpServletRequest request,HttpServletResponse response)
	{
		DCEventLogUtil dcEventLogUtil = null;
		String actionToCall = null, resourceName = null, osName = null, spName = null, nameSpace = null, domainName = null;
		Long resourceID = null, taskId = null;
		String resID = null;
		Long customerId = null;
		Properties patchDetails = new Properties();
		String userName = null;
		String scanMode = null;
		Properties patchProps = new Properties();
		try {

			// The body reader is taken here and later passed to the queue as-is. The action and
			// the names come from request parameters.
			Reader reader = request.getReader();
			actionToCall = request.getParameter("actionToCall");
			resourceName = request.getParameter("computerName");
			domainName = request.getParameter("domainName");
			
			// If the FileUploadUtil check flags either name, the request gets a 403 and nothing is
			// queued. A null name skips its check.
			if (
                (resourceName != null && FileUploadUtil.hasVulnerabilityInFileName(resourceName))
                || (domainName != null && FileUploadUtil.hasVulnerabilityInFileName(domainName))
                )
			{
				patchScanLogger.log(Level.WARNING, "PatchScanServlet : Going to reject the request: resourceName: {0} domainName: {1}", 
				        new Object[] {resourceName,domainName});
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
				return;
			}
			
			dcEventLogUtil  = DCEventLogUtil.getInstance();
			
			// With a null or empty action the method returns without writing any response.
			if (actionToCall != null && actionToCall.length() > 0) 
			{
				if (actionToCall.equalsIgnoreCase("patch-download-request")) {
					Criteria criteria = null;
					Row paramRow = null;
					String customerIdStr = request.getParameter("customerId");
					// customerId stays null when the parameter is missing or empty, so the file
					// name then starts with "null-". A non-numeric value makes parseLong throw,
					// and the generic handler below logs it and records an event.
					if (customerIdStr != null && !customerIdStr.equals("")) {
						customerId = Long.parseLong(customerIdStr);
					}
					patchScanLogger.log(Level.INFO, "In Patch Scan  action with  Resource Name is ::" + resourceName + " domain Name is :: "+domainName+"  customerId is ::" + customerId);
					String mode = "Download Request";
					String shortMode = "DR";
					String scanType = request.getParameter("scanType");
					scanlogger.log(Level.INFO, customerId+"\t"+resourceName+"\t"+domainName+"\t"+scanType+"\t"+mode+"\t Data is received");
					DCQueueData qData = new DCQueueData();
					qData.postTime = System.currentTimeMillis();
					qData.queueDataType = DCQueueConstants.PATCH_DOWNLOAD_REQUEST;
					// For example, customer 5, computer PC1 and domain CORP give
					// "5-PC1-CORP-DR.txt".
					qData.fileName = customerId + "-" + resourceName + "-" + domainName + "-" + shortMode + ".txt";
					DCQueueHandler.addToQueue("patch-download-request", qData, reader);
				} else {
					patchScanLogger.log(Level.INFO, "Received request is not valid for patch scan");
				}
			}
		} catch (IOException exp) {
			// This catches failures from getReader and sendError as well as from queueing.
			patchScanLogger.log(Level.WARNING,"Socket closed on agent side while sending the response due to timeout "+actionToCall+". Runtime Message : "+exp.getMessage());
		} catch (Exception e) {
			patchScanLogger.log(Level.WARNING,"Exception occured while updating "+actionToCall+". Runtime Message : "+e.getMessage(),e);
			String i18n = "desktopcentral.webclient.patch.exception_while_scanning";
			// For example, action "patch-download-request" with message "x" gives the remark
			// "patch-download-request@@@x". userName is still null at this point.
			Object remarksArgs = actionToCall +"@@@"+e.getMessage();
			DCEventLogUtil.getInstance().addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n,
					remarksArgs, false, customerId);
		}
	}
	
}
