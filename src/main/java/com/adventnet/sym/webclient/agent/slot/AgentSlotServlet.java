/*
 * Servlet that agents call to get a refresh slot. It reads and logs the request body, runs an
 * admin action chosen by actionToCall, and then, given a computer and domain, resolves the
 * resource id and asks AgentSlotProvider for a refresh offset. The reply is an XML document
 * holding two AgentParams rows, RESOURCE_ID and OFSET. service sends every request method through
 * doPost, and failures are only logged, leaving the response body empty.
 */
package com.adventnet.sym.webclient.agent.slot;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.slot.AgentSlotProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentSlotServlet extends HttpServlet {
	Logger logger = Logger.getLogger("AgentSlotRequestLogger");
	public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
		String actionToCall = null;
		String resourceName = null;
		String domainName = null;
		Long resourceId = null;
		Long customerId = null;
		try{
			logger.log(Level.INFO,"Reading data sent by the agent");
			Reader reader = null;
			// The whole body is read in 500-character chunks until read returns -1, then logged.
			reader = new SYMClientUtil().getProperEncodedReader(request, reader);
			int read =0;
			char chBuf[] = new char[500];
			StringBuilder strBuilder = new StringBuilder();
			while((read=reader.read(chBuf)) > -1 )
			{
				strBuilder.append(chBuf,0,read);
			}
			String strXml = strBuilder.toString();
			logger.log(Level.INFO,"Data read from Agent Request: "+strXml);
			actionToCall = request.getParameter("actionToCall");
			// With no action the request ends with no reply body.
			if(actionToCall==null || actionToCall.trim().length()<=0)
			{
				logger.log(Level.WARNING,"actionToCall received from Agent Request is empty.");
				return;
			}
			if(actionToCall.equalsIgnoreCase("updatePolicy"))
			{
				String refInterval = request.getParameter("REFRESH_INTERVAL");
				String expInterval = request.getParameter("SLOT_EXPIRY_INTERVAL");
				String lastModTime = request.getParameter("AGENT_SLOT_LAST_MOD_TIME");
				logger.log(Level.INFO,"Going to update the policy values with REFRESH_INTERVAL="+refInterval +
									  " SLOT_EXPIRY_INTERVAL="+expInterval+" AGENT_SLOT_LAST_MOD_TIME="+lastModTime);
				Hashtable aspsHash = new Hashtable();
				// Only intervals that were sent are updated. A non-numeric value throws a
				// NumberFormatException, which the outer catch logs, so no reply is written.
				if(refInterval != null)
				{
					aspsHash.put("REFRESH_INTERVAL",new Integer(refInterval));
				}
				if(expInterval != null)
				{
					aspsHash.put("SLOT_EXPIRY_INTERVAL",new Integer(expInterval));
				}
				if(lastModTime != null)
				{
					aspsHash.put("AGENT_SLOT_LAST_MOD_TIME",new Long(lastModTime));
				}
				AgentSlotProvider.getInstance().updateAgentSlotPolicySettings(aspsHash);
				logger.log(Level.INFO,"Updated the agent refresh policy settings with values: " + aspsHash);
			}
			else if(actionToCall.equalsIgnoreCase("generateSlotAllocationLog"))
			{
				AgentSlotProvider.getInstance().logCurrentSlotAllotment();
			}
			// Any non-empty action, including the two above, continues to slot allocation, so a
			// policy request that also carries computer and domain gets a slot reply.
			resourceName = request.getParameter("computerName");
			if(resourceName==null || resourceName.trim().length()<=0)
			{
				logger.log(Level.WARNING,"computerName received from Agent Request is empty.");
				return;
			}
			domainName = request.getParameter("domainName");
			if(domainName==null || domainName.trim().length()<=0)
			{
				logger.log(Level.WARNING,"domainName received from Agent Request is empty.");
				return;
			}
			String customerIdStr = request.getParameter("customerId");
			// customerId is optional and passes through as null when absent.
			if(customerIdStr != null)
			{
				customerId =new Long(customerIdStr);
			}
			String resourceIdStr = request.getParameter("resourceId");
			if(resourceIdStr != null && resourceIdStr.trim().length()>0)
			{
				resourceId = new Long(resourceIdStr);
			}
			logger.log(Level.INFO,"Agent is requested for slot with computerName: "+ resourceName+" domainName: "+domainName+" customerId: "+customerId+" resourceId: "+resourceId);
			// When the agent does not send its resource id, it is resolved from computer, domain
			// and customer.
			if(resourceId==null)
			{
				resourceId = SoMUtil.getInstance().getComputerResourceId(resourceName, domainName, customerId);
				logger.log(Level.INFO,"ResourceId retrieved from DB for the values computerName: "+ resourceName+
									  " domainName: "+domainName+ " customerId: "+customerId+ " resourceId: "+resourceId);
			}
			// The offset is computed against the current time for this resource.
			long policyOfset = AgentSlotProvider.getInstance().getRefreshOfset(resourceId, System.currentTimeMillis());
			logger.log(Level.INFO,"Refresh Ofset allocated for the agent computerName: "+ resourceName+" domainName: "+domainName+
								  " customerId: "+customerId+ " resourceId: "+resourceId+ " is: "+policyOfset);
			DataObject replyDO = SyMUtil.getPersistence().constructDataObject();
			// Rows are numbered 1 and 2 so the two parameters stay distinct in the reply.
			Row agentParamRow1 = new Row("AgentParams");
			agentParamRow1.set("AGENT_PARAM_ID",new Integer(1));
			agentParamRow1.set("PARAM_NAME","RESOURCE_ID");
			agentParamRow1.set("PARAM_VALUE",String.valueOf(resourceId));
			replyDO.addRow(agentParamRow1);
			Row agentParamRow2 = new Row("AgentParams");
			agentParamRow2.set("AGENT_PARAM_ID",new Integer(2));
			agentParamRow2.set("PARAM_NAME","OFSET");
			agentParamRow2.set("PARAM_VALUE",String.valueOf(policyOfset));
			replyDO.addRow(agentParamRow2);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			// Buffered first so the content length can be set before the bytes are written.
			Do2XmlConverter.transform(replyDO,bytestream,"Agent",true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
		}catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured while handling agent policy request for computer: "+ resourceName+" domainName: "+domainName+
					" customerId: "+customerId+ " resourceId: "+resourceId,e);
		}
    }

	/**
	 * Overrides dispatch by method, so GET and any other method are handled exactly like POST.
	 */
	public void service(ServletRequest req, ServletResponse res)
    {
        doPost((HttpServletRequest)req, (HttpServletResponse)res);
    }
}
