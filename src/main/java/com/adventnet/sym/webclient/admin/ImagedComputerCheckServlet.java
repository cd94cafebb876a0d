/*
 * Answers an agent's post by deciding whether the machine is activated, told to stop reporting, or
 * asked to retry, based on how long ago the server last recorded contact from that resource.
 * doPost reads the parameters into a per-request ImageRequest, rejects names that FileUploadUtil
 * flags, and gets the action from getImageResponse, which compares the post time with the
 * AgentContact LAST_CONTACT_TIME. The action goes back as JSON {"ACTION": n}; on activation the
 * last contact is also updated and an event log entry added. After the response is closed, the raw
 * post body is queued through StatusUpdateUtil.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.HttpRequestUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ImagedComputerCheckServlet extends HttpServlet
{
	

	public static Logger logger                    = Logger.getLogger("SoMLogger");
	private static String sourceClass = "ImagedComputerCheckServlet";

	/** The parameters of one post; each post reads its own, so posts need not wait for one another. */
	private static final class ImageRequest
	{
		String computerName = null;
		String domainName   = null;
		String isVMware     = null;
		Long customerId     = null;
		Long resourceId     = null;
	}

	/**
	 * Action codes sent back to the agent in the ACTION field.
	 */
	private static final int IMG_ACTIVATE     = 0;
	private static final int IMG_STOP_STATUS      = 1;
	private static final int IMG_RETRY        = 2;

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
	 */
	private static final int IMG_ACTIVATE_INTERVAL     = 24 * 60 * 60 * 1000;

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
	{
		String sourceMethod = "doPost";
		String responseData = null;
		try{            
			long postTime=System.currentTimeMillis();
			ImageRequest imageRequest = InitRequestParams(request);
			String computerName = imageRequest.computerName;
			String domainName = imageRequest.domainName;
			Long customerId = imageRequest.customerId;
			// The names are checked because addDataToQueue builds a queue file name from them; a
			// flagged name gets 403, with no JSON answer and nothing queued.
			if((computerName!=null && FileUploadUtil.hasVulnerabilityInFileName(computerName)) || (domainName!=null && FileUploadUtil.hasVulnerabilityInFileName(domainName))){
				logger.log(Level.SEVERE, "ImagedComputerCheckServlet rejects request : computerName :{0} domainName{1}",new Object[]{computerName,domainName});
				response.sendError(response.SC_FORBIDDEN, "Request Refused");
				return;
			}
			int imageResponse = getImageResponse(imageRequest, postTime);
			JSONObject json   = new JSONObject();
			json.put("ACTION",imageResponse);
			responseData      = json.toString();
			HttpRequestUtil requestUtil = new HttpRequestUtil();
			// The raw post body is read here so it can be queued after the response has been sent.
			String strXml = requestUtil.getPostContentData(request);
			logger.log(Level.INFO, sourceMethod + " - > computerName : " + computerName + " , domainName : " + domainName + " , customerId : " + customerId + ",response :" + imageResponse);
  		 	if(imageResponse == IMG_ACTIVATE){
  				Long bootUpTime = 0L;
  			// Activation passes the post time as both contact times and a boot-up time of 0.
  			AgentStatusUpdator.getInstance().updateLastContactFromQueueData(imageRequest.resourceId, postTime,postTime,null,null,bootUpTime,null);
  			String i18n ="dc.db.agent.image.activated"; // No I18N
  			Object remarksArgs = computerName;
  				
  			DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
  			logger.log(Level.INFO, "ImagedComputerCheckServlet : Action logger entry added ");//No I18N
  			dcEventLogUtil.addEvent(EventConstant.IMG_AGENT_ACTIVATED, "DC-SYSTEM-USER", null, i18n, remarksArgs, false,customerId);
  			}
			
  			// The response is closed before queueing, so the agent gets its action first;
  			// addDataToQueue logs its own failures.
  			response.setContentType("text/json"); //No I18N
			response.getWriter().write(responseData);
			response.getWriter().close();
			addDataToQueue(imageRequest,postTime,strXml);
			logger.log(Level.INFO, " ImagedComputerCheckServlet : End of Image agent response" );	//No I18N
		}catch (Exception exp) {
			
			// Any other failure is only logged; no error status is set, so the agent receives
			// whatever was written before the exception.
			logger.log(Level.WARNING, "ImagedComputerCheckServlet : Exception occured while proccessing request...{0}",exp);
			
		}
		
	}


	public void doGet(HttpServletRequest request, HttpServletResponse response) 
	{
		
	}

	/**
	 * Returns IMG_RETRY when there is no resource id, no AgentContact row, or any exception,
	 * including a null isVMware parameter. Otherwise the gap is compared with a day count:
	 * isVMware false and AGENT_IMAGE_DETECT_DURATION 3 give 259,200,000 ms, so a two-day gap
	 * returns IMG_STOP_STATUS and three days or more return IMG_ACTIVATE. Any other isVMware value
	 * keeps the count at one day.
	 */
	private int getImageResponse(ImageRequest imageRequest, Long imageLastContactTime) throws Exception {
		
	          try{
	        	  Long lastContactTime = null;
	  			lastContactTime = getLastContactTime(imageRequest.resourceId);
	  			
	  			if(lastContactTime == null){
	  				return IMG_RETRY;
	  			}
	  			
	  			Long imageDetectDuration = 1L;
	  			if (imageRequest.isVMware.equals("false")) {
	  				logger.log(Level.INFO, "Physical machine requested at agent side."); //No I18N
	  				String imageDetectDurationStr = SyMUtil.getSyMParameter("AGENT_IMAGE_DETECT_DURATION"); //No I18N
	  				if(imageDetectDurationStr != null) {
	  					imageDetectDuration = Long.parseLong(imageDetectDurationStr);
	  				}
	  			}
	  			// Gap between this contact and the stored last contact at or above which the agent is activated
	  			Long ImageDiffTime = imageDetectDuration * IMG_ACTIVATE_INTERVAL;

	  			// The test is inclusive: a gap of exactly the threshold activates.
	  			if ((imageLastContactTime - lastContactTime) >= ImageDiffTime) {
	  				logger.log(Level.INFO, "ImagedComputerCheckServlet : Activating Agent ");
	  				return IMG_ACTIVATE;
	  			}
	  			logger.log(Level.INFO, "ImagedComputerCheckServlet : Agent is an image - stopping further status");
	  			return IMG_STOP_STATUS;
	  		
	          }
	          catch(Exception ex){
	        	  logger.log(Level.WARNING, "getImageResponse : Exception occured : {0}", ex);
	        	  return IMG_RETRY;
	          }
			}
	
	/**
	 * Reads the first AgentContact row for the resource; a null id, no row or a query error all
	 * give null, which the caller turns into IMG_RETRY.
	 */
	private Long getLastContactTime(Long resourceId) {
		   try{
			Iterator it = null;
			Row acRow = null;
			if (resourceId == null) {
				return null;
			}
			// Select the agent contact row of this resource to get its last contact time.
			Criteria criteria = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get("AgentContact", criteria);
			if (resultDO.isEmpty()) {
				return null;
			}
			it = resultDO.getRows("AgentContact");
			acRow = (Row) it.next();
			return (Long) acRow.get("LAST_CONTACT_TIME");
		   }catch(Exception ex){
				logger.log(Level.WARNING, "getLastContactTime : Exception occured : {0}", ex);
			}
		return null;
	}
	private void addDataToQueue(ImageRequest imageRequest,long postTime,String strXml) throws Exception{
     try{
		String qFileName = null;
		// E.g. customer 1, computer PC1, domain CORP and post time 1000 give 1-PC1-CORP-1000.txt;
		// null fields appear as the text null.
		qFileName = imageRequest.customerId+"-"+imageRequest.computerName+"-"+imageRequest.domainName+"-"+ postTime  + ".txt"; // No I18N
		logger.log(Level.INFO,"ImagedComputerCheckServlet : data added to agent image status update queue ");//No I18N
		StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName,postTime,strXml,23);
     }catch(Exception ex){
			logger.log(Level.WARNING, "addDataToQueue : Exception occured : {0}", ex);
		}
	 
	}
  
	private ImageRequest InitRequestParams(HttpServletRequest request) throws Exception {
		// A value that fails to parse, and any read after it, stays null.
		ImageRequest imageRequest = new ImageRequest();
		try {
			String compName = request.getParameter("computerName");
			String domName = request.getParameter("domainName");

			imageRequest.computerName = compName;
			imageRequest.domainName = domName;
			String customerIdStr = request.getParameter("customerId");
			String resourceIDStr = request.getParameter("resourceId");
			imageRequest.isVMware = request.getParameter("isVMware");
			imageRequest.customerId = Long.parseLong(customerIdStr);

			// resourceId stays null when the parameter is missing, empty or -1, which makes
			// getImageResponse return IMG_RETRY.
			if (resourceIDStr != null && (!resourceIDStr.equals("") && !resourceIDStr.equals("-1"))) {
				imageRequest.resourceId = Long.parseLong(resourceIDStr);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InitRequestParams : Exception occured : {0}", ex);
		}
		return imageRequest;
	}
}
