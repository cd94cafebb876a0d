/*
 * Serves pages and calls that start device tools from a help-desk ticket, as Struts dispatch
 * methods. Two methods prepare pages for one named computer along the same path: shorten the name
 * to its first label, check the user's role, in multi-customer mode resolve and authorize the
 * customer, fix the domain with validateComputer, look up the resource ID, validate the computer
 * and its agent, then fill request attributes for the view. A third method pushes status, worklog,
 * resolution and notes to the ticket and writes a one-line JSON status, and a fourth bumps usage
 * counters from a numeric code. Errors reach the pages only through the ERROR_MESAGE request
 * attribute, and getUserID supplies the logged-in user's ID.
 */
package com.me.dconpremise.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.webclient.sdp.SDPDCRequestHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * DispatchAction picks which of these public methods runs from a request parameter named in the
 * action mapping; a method that returns null makes no forward, so the response holds only what it
 * wrote itself.
 */
@SuppressWarnings("serial")
public class SDPRemoteControlAction extends DispatchAction implements SdpRequestConstants {

	/**
	 * One static logger serves every request and the static getUserID, so all messages go to the
	 * handlers of the "RDSLogger" logger.
	 */
	private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("RDSLogger");

	/**
	 * Description:
	 * sdpRemoteControl() prepares the remote control page for a computer requested from the help desk.
	 * Resource ID will be fetched based on the ComputerName and DomainName and the request attributes
	 * used by the JSP page will be populated
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 *            
	 * @return the forward to the remote control page
	 * 
	 */
	
	public ActionForward sdpRemoteControl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		request.getParameter("actionToCall");
		// Every return in this method, on error or on success, forwards to this same page, which
		// reads ERROR_MESAGE to tell the two apart.
		String fwdPage = "sdpemoteControl";
		String computerName = request.getParameter("computerName");
		
		// Keeps only the lowercased part before the first dot, so "Host1.Sub.Local" becomes
		// "host1"; a name without a dot, or one starting with a dot, keeps its original case, and
		// a null name throws inside this try, so computerName stays null.
		try {
			String compName = computerName;
			int index = compName.toLowerCase().indexOf(".");
			if (index > 0) {
				computerName = compName.toLowerCase().substring(0, index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String domainName = request.getParameter("dName");

		// The role check comes before any customer or resource lookup; a refused user is still
		// counted in the RDS_Usage counter.
		if (!request.isUserInRole("Tool_RDS_Write")) {
			request.setAttribute("ERROR_MESAGE",
					"You do not have sufficient privileges to establish remote connection. Contact administrator.");
			METrackParamManager.incrementMETrackParams("RDS_Usage");
			return mapping.findForward(fwdPage);
		}

		// These attributes are set before validation so the page can show the computer even when a
		// later step forwards with an error; workOrderId falls back to an empty string so the page
		// never reads null.
		request.setAttribute("dName", domainName);
		request.setAttribute("computerName", computerName);
		request.setAttribute("isPromptUser", request.getParameter("isPromptUser"));
		request.setAttribute("wsIdStr", request.getParameter("wsIdStr"));
		request.setAttribute("sdpUserId", request.getParameter("userId"));
		if(request.getParameter("workOrderId") != null){
			request.setAttribute("workOrderId", request.getParameter("workOrderId"));
		} else {
			request.setAttribute("workOrderId", "");
		}
		// Stored in the session rather than the request, so the selected tab lasts beyond this
		// request.
		request.getSession().setAttribute("selectedTab", "Tools");
		request.setAttribute("selectedTreeElem", "remoteDesktop");
		
		Long customerID;

		// In multi-customer mode the customer comes from the customerName parameter, and a lookup
		// result of -1 means no such customer.
		if (CustomerInfoUtil.getInstance().isMSP()) {
			String customerName = request.getParameter("customerName");
			customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
			if (customerID == -1) {

				request.setAttribute("ERROR_MESAGE", customerName + " - is not available in DesktopCentral");
				METrackParamManager.incrementMETrackParams("RDS_Usage");
				return mapping.findForward(fwdPage);
			}

			// Validate whether the user is having account within this customer
			try {
				
				// The logged-in user must be among the customer's users; any failure during this
				// lookup gets the same refusal message as a missing user, and neither refusal is
				// counted in RDS_Usage.
				Long loginID = SYMClientUtil.getLoginId(request);

				ArrayList loginIDForcustomer = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);

				if (!loginIDForcustomer.contains(loginID)) {
					request.setAttribute("ERROR_MESAGE",
							"You do not have privileges to invoke this action on " + customerName + ". Contact your Desktop Central Admin to map this customer under your scope");
					return mapping.findForward(fwdPage);
				}
			} catch (Exception e) {
				out.log(Level.WARNING, " Exception while validating the user name", e);
				request.setAttribute("ERROR_MESAGE",
						"You do not have privileges to invoke this action on " + customerName + ". Contact your Desktop Central Admin to map this customer under your scope");
				return mapping.findForward(fwdPage);
			}

			// Only after authorization is the customer ID set for this thread and written to a
			// cookie on the response, so the lookups that follow run for this customer.
			CustomerInfoThreadLocal.setCustomerId(customerID.toString());
			MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response, String.valueOf(customerID));
		} else {
			customerID = CustomerInfoUtil.getInstance().getCustomerId();
		}
		// Passes the untrimmed computerName parameter so it can match the stored FQDN; the dName
		// parameter comes back unchanged when no FQDN matches.
		domainName = validateComputer(request.getParameter("computerName"), customerID, domainName);
		// The lookup uses the shortened name with the resolved domain; a null result means the
		// computer is unknown and leads to the not-available branch below.
		Long resID = SoMUtil.getInstance().getResourceID(computerName, domainName, customerID,
				1);
		boolean isWANResource = false;
		String ip = "";
		HashMap resMap = new HashMap();
		if (resID != null) {

			// A non-empty domain in the resource map overrides the domain found so far, and that
			// domain is what validation and the status checks use.
			resMap = RDSUtil.getInstance().getResourceMap(resID);
			String[] includeValues = request.getParameterValues("computerName");
			if (resMap.get("domainName") != null && !resMap.get("domainName").equals(""))
				domainName = (String) resMap.get("domainName");
			Properties comProps = null;
			
			// validateComputerList runs first with false and then with true, and any non-null
			// Properties from it is a failure whose "errormessage" is shown. The agent's live
			// status is asked only after both checks pass, and any exception in these steps shows
			// the agent-unreachable message.
			try {
				comProps = SDPDCRequestHandler.validateComputerList(response, includeValues, domainName, false);
			
			if (comProps != null) {
				String errorMessage = comProps.getProperty("errormessage");
				request.setAttribute("ERROR_MESAGE", errorMessage);
				return mapping.findForward(fwdPage);
			}
			comProps = SDPDCRequestHandler.validateComputerList(response, includeValues, domainName, true);
			if (comProps != null) {
				String errorMessage = comProps.getProperty("errormessage");
				request.setAttribute("ERROR_MESAGE", errorMessage);
				return mapping.findForward(fwdPage);
			}

			boolean isAgentAlive = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resID);
			if(!isAgentAlive){
				request.setAttribute("ERROR_MESAGE", "Unable to reach DC agent to Initiate Remote control.");
				return mapping.findForward(fwdPage);	
			}
			
			} catch (Exception e) {
				out.log(Level.WARNING, " Exception while validating the computer for remote control", e);
				request.setAttribute("ERROR_MESAGE", "Unable to reach DC agent to Initiate Remote control.");
				return mapping.findForward(fwdPage);
			}
			
			
			request.setAttribute("resourceID", resID);
			if (comProps == null) {
				// The IP and WAN flag come from the resource map; a missing isWanResource entry
				// leaves the flag false.
				ip = (String) resMap.get("ipAddress");
				if(resMap.get("isWanResource") != null){
				isWANResource = (Boolean) resMap.get("isWanResource");
				}
				request.setAttribute("isWANResource", isWANResource);

				// These defaults (user 0, not shared, status 1) are what reach the page when a
				// SyMException is thrown by the calls below.
				Long userID = 0l;
				boolean isAlreadyShared = false;
				int servicestatus = 1;
				try{
					userID = getUserID();
					isAlreadyShared = ServiceUtil.getInstance().checkRDSStatus(domainName, computerName, ip, userID, customerID); 				
					servicestatus = RDSUtil.getInstance().getRDSServiceStatusFromDB(domainName, computerName, userID);
					// Status 12 sets the reboot message but does not return, so the remaining
					// attributes are still filled for the page.
					if (servicestatus == 12) {

						String errorMsg = "Remote Desktop needs reboot";
						request.setAttribute("ERROR_MESAGE", errorMsg);
						out.log(java.util.logging.Level.INFO, " Resource ID from request is NULL ");
					}
				}
				catch(SyMException ex){
					ex.printStackTrace();
				}
			
				

				
				request.setAttribute("servicestatus", servicestatus);
				request.setAttribute("isAlreadyShared", isAlreadyShared);	
				
				request.setAttribute("isServerRestarted", RDSUtil.getInstance().isServerRestarted());
				// The settings come from RemoteControlAction, and in multi-customer mode reasonBox
				// is then set from this customer's remote control settings.
				Properties settingProps = RemoteControlAction.getSettingsProp(request);

				if (CustomerInfoUtil.getInstance().isMSP()) 
				{
					HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerID);
					// The IS_REASONBOX_ENABLED entry must be present, as it is cast and converted
					// directly; 100 gives "true" and any other number gives "false".
					String reasonBox = ((Integer) settingsHash.get("IS_REASONBOX_ENABLED")).toString();
					if(reasonBox != null && reasonBox.equals("100") ) {
						settingProps.setProperty("reasonBox", "true");
					}
					else{
						settingProps.setProperty("reasonBox", "false");
					}
				}
				request.setAttribute("settingProps", settingProps);
			}

		} else {

			// Reached when no resource ID was found for the name, domain and customer.
			request.setAttribute("ERROR_MESAGE", computerName + " - is not available in DesktopCentral");
			out.log(java.util.logging.Level.INFO, " Resource ID from request is NULL ");

		}
		// Found and not-found computers are both counted here; of the early returns, only the role
		// refusal and the unknown customer are counted too.
		METrackParamManager.incrementMETrackParams("RDS_Usage");
		return mapping.findForward(fwdPage);
			
	}

	// Looks up the computer by its FQDN and returns its NetBIOS domain name, or domainValue if none matches
	public String validateComputer(String computerName, Long customerID, String domainValue) {
		// The caller's domain is the fallback result when no row matches or the query fails.
		String domainName = domainValue;

		try {

			String tableName = "Resource";
			// Resource is inner-joined to ManagedComputer on RESOURCE_ID, so only computers that
			// have a ManagedComputer row can match the FQDN.
			SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
			ArrayList columnList = new ArrayList(); 
			columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
			columnList.add(new Column("ManagedComputer", "FQDN_NAME"));
			columnList.add(new Column("Resource", "RESOURCE_ID"));
			columnList.add(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			columnList.add(new Column("Resource", "CUSTOMER_ID"));
			columnList.add(new Column("Resource", "NAME"));
			query.addSelectColumns(columnList); 

			query.addJoin(new Join(tableName, "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "FQDN_NAME"), computerName, QueryConstants.EQUAL, false);

			// In multi-customer mode the match is limited to the given customer, so the same FQDN
			// under another customer is ignored.
			if (com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP()) {
				Criteria custcrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				crit = crit.and(custcrit);
			}
			query.setCriteria(crit);
			DataObject fqdnDataObject = SyMUtil.getPersistence().get(query);
			if (!fqdnDataObject.isEmpty()) {
				// Each row overwrites the result, so with several matches the last Resource row
				// read gives the domain; a failure on one row is logged and the loop goes on.
				Iterator resource = fqdnDataObject.getRows("Resource");
				while (resource.hasNext()) {
					try {
						Row resourceRow = (Row) resource.next();
						domainName = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
						computerName = (String) resourceRow.get("NAME");
					} catch (Exception e) {
						out.log(Level.WARNING, " Exception while getting domain name and computer name", e);
					}
				}
			}

		} catch (Exception ex) {
			// Any query failure is logged and the fallback domain is returned.
			out.log(Level.WARNING, " Exception while validating computer fqdn name", ex);
		}
		return domainName;

	}
	
public ActionForward addToSDP(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// The worklog, resolution and note parameters turn their sections off when equal to
		// "none"; these and requestStatus must be present, and clientID and resourceID must parse
		// as numbers, or an exception is thrown before any ticket call.
		String workLog = request.getParameter("worklog");
		String resolution = request.getParameter("resolution");
		String notes = request.getParameter("note");
		String ticketID = request.getParameter("ticketID");
		request.getParameter("viewerkey");
		String clientId = request.getParameter("clientID");
		String username = request.getParameter("displayname");
		String domainName = request.getParameter("domainName");
		Integer viewerID = Integer.valueOf(clientId);
		String resourceID1 = request.getParameter("resourceID");
		Long resourceID = Long.valueOf(resourceID1);		
		String sdpStatus = "";
		boolean isWorklogFailed = false;
		JSONObject status = new JSONObject();
		String userName = null;
		String domaiName = null;
	  
		try  {
		// If the login or domain name can't be read, the nulls are still passed to
		// getUserNameForLoginName.
		userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		domaiName = ApiFactoryProvider.getAuthUtilAccessAPI().getDomainName();
		}  catch (Exception e) {
			out.log(Level.WARNING, "Exception while getting logon name and domain name..", e);
		}	
		userName = SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName(userName, domaiName);
		
		// Codes: "1" closes the ticket, "2" on hold, "3" open, "4" Resolved, "0" leaves the status
		// alone; any other value still calls editRequest but with no status property.
		String requestStatus = request.getParameter("requestStatus");
		
		if(requestStatus.equalsIgnoreCase("1"))
		{
			String comment = "Received approval status - Ticket Closed automatically.";
			Properties propRequest = new Properties();
			propRequest.setProperty("closeComment", comment);
			// The resource ID goes with the close request only in multi-customer mode.
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP) {
				propRequest.setProperty("ResourceID", resourceID1);
			}
			sdpStatus = HelpDeskFactory.getRequestObject().closeRequest(propRequest, ticketID);
			
		}
		else
		{
			Properties propRequest = new Properties();
			try 
			{
				
				// The resource map is sent with the edit; its "computerName" entry holds the
				// displayname parameter.
				HashMap resPropMap = SoMUtil.getInstance().getResourceHashMap(resourceID);
			
				resPropMap.put("domainName", domainName);
				resPropMap.put("computerName", username);
				resPropMap.put("resourceID", resourceID);
				if(requestStatus.equalsIgnoreCase("2")){
					propRequest.setProperty("status", "on hold");
				}
				else
				if(requestStatus.equalsIgnoreCase("3"))
				{
					propRequest.setProperty("status", "open");
				}
				else
				if(requestStatus.equalsIgnoreCase("4")){
					propRequest.setProperty("status", "Resolved");
				}
				// Ticket calls run in the order status, worklog, resolution, notes, and each
				// overwrites sdpStatus, so only the response of the last call made is read below.
				if(!requestStatus.equalsIgnoreCase("0"))
				sdpStatus = HelpDeskFactory.getRequestObject().editRequest(propRequest, resPropMap, ticketID);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}	
		}
		// The work time comes from the RCHistoryViewer row of the clientID viewer; if that row is
		// missing, no hours or minutes are sent.
		if(!workLog.equalsIgnoreCase("none"))
		{	
			String desc = request.getParameter("workLogDesc");
			try 
			{	
				HashMap resPropMap = SoMUtil.getInstance().getResourceHashMap(resourceID);
				Properties propRequest = new Properties();
				Integer viewerId = (Integer) resPropMap.get("viewerID");
				resPropMap.put("domainName", domainName);
				resPropMap.put("computerName", username);
				resPropMap.put("resourceID", resourceID);
				
					Criteria custCrit = new Criteria(new Column("RCHistoryViewer", "VIEWER_ID"), viewerID, QueryConstants.EQUAL);
					DataObject resultDO = SyMUtil.getPersistence().get("RCHistoryViewer", custCrit);
					Row row = null;
					if(!resultDO.isEmpty ())
					{	
						row = resultDO.getRow("RCHistoryViewer");
						long startTime = (Long)row.get("START_TIME");
						long endtime = (Long)row.get("END_TIME");
						Long timeDiff = endtime - startTime;
						// Integer division drops seconds: a session of 5,400,000 ms gives 90
						// minutes, sent as workHours 1 and workMinutes 30, and 119,999 ms gives 1
						// minute.
						int minutes = Long.valueOf((timeDiff / (1000 * 60))).intValue();
						int hours = minutes / 60;  
						minutes = minutes % 60;
						propRequest.setProperty("workMinutes", Integer.toString(minutes));
						propRequest.setProperty("workHours", Integer.toString(hours));
					}
					propRequest.setProperty("technician", userName);
					propRequest.setProperty("DESCRIPTION", desc);					
					sdpStatus = HelpDeskFactory.getRequestObject().addWorklog(propRequest, resPropMap, ticketID);				
			}	
			catch (Exception e) 
			{
				out.log(Level.WARNING, "Exception while adding worklog to the request..", e);
				// A failed worklog clears sdpStatus further down, so the caller gets "othererror"
				// whatever the later resolution and notes calls returned.
				isWorklogFailed = true;
			}		
		}
		if(!resolution.equalsIgnoreCase("none"))
		{
			String desc1 =  request.getParameter("resolutionDesc");
			Properties propRequest = new Properties();			
			// The technician name is encoded for resolution and notes but sent as-is with the
			// worklog.
			propRequest.setProperty("technician", SolutionUtil.getInstance().encodeParameter(userName));
			propRequest.setProperty("resolutiontext", desc1);		
			sdpStatus = HelpDeskFactory.getRequestObject().addResolution(propRequest, ticketID);		
		}
		if(!notes.equalsIgnoreCase("none"))
		{
			String desc2 = request.getParameter("notesDesc");
			Properties propRequest = new Properties();			
			propRequest.setProperty("technician", SolutionUtil.getInstance().encodeParameter(userName));
			propRequest.setProperty("isPublic", "true");
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			// The property key for the note text differs by mode: "notesText" in multi-customer
			// mode, "notestext" otherwise.
			if(isMSP)
				propRequest.setProperty("notesText", desc2);
			else
				propRequest.setProperty("notestext", desc2);

			sdpStatus = HelpDeskFactory.getRequestObject().addNotes(propRequest, ticketID);		
		}
		if (isWorklogFailed) {
			sdpStatus = "";
		}
		try
		{
			// A null status becomes "connerror" and an empty one "othererror"; any other status is
			// parsed below.
			if(sdpStatus != null && sdpStatus != "")
			{
				String message = "";
				String statusmsg = "";
				// A reply starting with "<" is read as XML status properties, any other reply as
				// JSON with operation.result.message and status.
				if (sdpStatus.startsWith("<")) {// xml 
				Properties prop = new Properties();
				SolutionUtil.getInstance().getStatusProps(sdpStatus, prop);
				 message = prop.getProperty("message");
				 statusmsg = prop.getProperty("status");
				}
				else
				{//json
					JSONObject responseJSON = new JSONObject(sdpStatus);
					JSONObject operationResponse = responseJSON.getJSONObject("operation");
					JSONObject resultofResponse = operationResponse.getJSONObject("result");
					message = (String) resultofResponse.get("message");
					statusmsg = (String) resultofResponse.get("status");
				}
				// On success the reply becomes "success" and one counter is bumped for each
				// requested section; two known messages map to "invalidID" and "Apikeyinvalid",
				// and any other failure leaves the raw reply as the status.
				if(statusmsg.equalsIgnoreCase("success"))				
				{
					sdpStatus = "success";
					if(!notes.equalsIgnoreCase("none"))
					{
						METrackParamManager.incrementMETrackParams("SdpNotesCount");
					}
					if(!resolution.equalsIgnoreCase("none"))
					{
						METrackParamManager.incrementMETrackParams("SdpResolutionCount");
					}
					if(!workLog.equalsIgnoreCase("none"))
					{
						METrackParamManager.incrementMETrackParams("SdpWorklogCount");
					}
					if(!requestStatus.equalsIgnoreCase("0"))
					{
						METrackParamManager.incrementMETrackParams("SdpStatusCount");
					}
				}
				else if(message.equalsIgnoreCase("Invalid requestID in given URL") || message.equalsIgnoreCase("Invalid requestid"))
					sdpStatus = "invalidID";
				else if(message.equalsIgnoreCase("API key received is not associated to any technician. Authentication failed."))
					sdpStatus = "Apikeyinvalid";
			}
			else if(sdpStatus == null)
				sdpStatus = "connerror";
			else
				sdpStatus = "othererror";
			// Writes one JSON line such as {"status":"success"}; the method then returns null, so
			// nothing is forwarded.
			status.put("status", sdpStatus);
			response.getWriter().println(status);
		}
		catch(Exception e)
		{
			try {
			// A parse or write failure sends the literal string "null" as the status.
			status.put("status", "null");
			response.getWriter().println(status);
			}
			catch(Exception e1) 
			{
				e1.printStackTrace();
			}
		}	
		return null;	
		
	}

public ActionForward meTrackIncrement(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response)
{
	// Codes "1" to "12" each bump one counter, and any other value changes nothing; a missing
	// parameter throws, because equalsIgnoreCase is called on it.
	String meTrackvalue  = request.getParameter("meTrackvalue");
	if(meTrackvalue.equalsIgnoreCase("1"))
	{
		METrackParamManager.incrementMETrackParams("ShutdownCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("2"))
	{
		METrackParamManager.incrementMETrackParams("RestartCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("3"))
	{
		METrackParamManager.incrementMETrackParams("HibernateCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("4"))
	{
		METrackParamManager.incrementMETrackParams("LockCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("5"))
	{
		METrackParamManager.incrementMETrackParams("ToolsChatCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("6"))
	{
		METrackParamManager.incrementMETrackParams("ToolsSystemManagerCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("7"))
	{
		METrackParamManager.incrementMETrackParams("TotalShutdownCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("8"))
	{
		METrackParamManager.incrementMETrackParams("TotalRestartCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("9"))
	{
		METrackParamManager.incrementMETrackParams("TotalHibernateCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("10"))
	{
		METrackParamManager.incrementMETrackParams("TotalLockCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("11"))
	{
		METrackParamManager.incrementMETrackParams("TotalChatCount");
	}
	else if(meTrackvalue.equalsIgnoreCase("12"))
	{
		METrackParamManager.incrementMETrackParams("TotalSystemManagerCount");
	}
	
	// Returns null with no body written, so the caller only gets an empty response.
	return null;
	
}

public ActionForward sdpToolsActionList(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response)
{
	out.log(java.util.logging.Level.INFO, " Entered RemoteShutdownAction : showImmediateShutdownSettings()");
	
	// Without the Tools_Write role the page shows the error before any lookup, and no counter is
	// bumped.
	if (!request.isUserInRole("Tools_Write")) {
		request.setAttribute("ERROR_MESAGE", "You don't have permission.Contact you administrator to provide access tools role in desktopcentral.");
		return mapping.findForward("sdpToolsActionPage");
	}
	String computerName = request.getParameter("computerName");
	

	   String fwdPage = "sdpToolsActionPage";
        try
        {
        	// Takes the parameter's bytes as ISO-8859-1, reads them as UTF-8 and URL-decodes the
        	// result. Only a decoded name with a dot replaces computerName, by its lowercased
        	// first label; a name without a dot, or any decoding failure, keeps the raw parameter.
        	String compName = java.net.URLDecoder.decode(new String(computerName.getBytes("8859_1"), "UTF8"), "UTF-8");
             int index = compName.toLowerCase().indexOf(".");
            if (index > 0)
            {
                computerName = compName.toLowerCase().substring(0, index);
            }
     
        }
      
        catch(Exception e)
        {
           e.printStackTrace();
        }
   	   // Set before authorization so the page shows the computer name even on an error forward.
   	   request.setAttribute("computerName", computerName);

		String domainName = request.getParameter("domainname");
		
		Long customerID;

		if (CustomerInfoUtil.getInstance().isMSP()) {
			String customerName = request.getParameter("customerName");
			customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
			if (customerID == -1) {
				request.setAttribute("ERROR_MESAGE", customerName + " - is not available in DesktopCentral");
				return mapping.findForward(fwdPage);
			}

			// Validate whether the user is having account within this customer
			try {
				Long loginID = SYMClientUtil.getLoginId(request);
				ArrayList loginIDForcustomer = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);
				if (!loginIDForcustomer.contains(loginID)) {
					request.setAttribute("ERROR_MESAGE",
							"You do not have privileges to invoke this action on " + customerName + ". Contact your Desktop Central Admin to map this customer under your scope");
					return mapping.findForward(fwdPage);
				}
			} catch (Exception e) {
				out.log(Level.WARNING, " Exception while validating the user name", e);
				request.setAttribute("ERROR_MESAGE",
						"You do not have privileges to invoke this action on " + customerName + ". Contact your Desktop Central Admin to map this customer under your scope");
				return mapping.findForward(fwdPage);
			}

			CustomerInfoThreadLocal.setCustomerId(customerID.toString());
			MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response, String.valueOf(customerID));
		} else {
			customerID = CustomerInfoUtil.getInstance().getCustomerId();
		}
		// Same domain resolution as in sdpRemoteControl, using the full computerName parameter to
		// match the FQDN.
		domainName = validateComputer(request.getParameter("computerName"), customerID, domainName);
		Long resID = SoMUtil.getInstance().getResourceID(computerName, domainName, customerID,
				1);
		// A given xpos is passed to the page; a missing one is counted as a tools call from the
		// asset view.
		if(request.getParameter("xpos") != null && !request.getParameter("xpos").equals(""))		
			request.setAttribute("xpos", request.getParameter("xpos"));		
		else {
			METrackParamManager.incrementMETrackParams("ToolsCountfromAsset");		
		}
		if(request.getParameter("ypos") != null && !request.getParameter("ypos").equals(""))		
			request.setAttribute("ypos", request.getParameter("ypos"));

		String isMacworkstation = request.getParameter("isMacworkstation");	
		request.setAttribute("isMacworkstation", isMacworkstation);
		// IS_ALIVE starts as "true"; unlike sdpRemoteControl, a dead agent or a failed validation
		// only sets attributes, and the page still gets the resource, domain and isSDP values.
		request.setAttribute("IS_ALIVE", "true");
		HashMap resMap = new HashMap();
		if (resID != null) {
			resMap = RDSUtil.getInstance().getResourceMap(resID);
			String[] includeValues = request.getParameterValues("computerName");
			if (resMap.get("domainName") != null && !resMap.get("domainName").equals("")) {
				domainName = (String) resMap.get("domainName");
			}
			Properties comProps = null;

			try {
				boolean isAgentAlive = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resID);
				if(!isAgentAlive){
					request.setAttribute("IS_ALIVE", "false");
				}
				comProps = SDPDCRequestHandler.validateComputerList(response, includeValues, domainName, false);
				if (comProps != null) {
					String errorMessage = comProps.getProperty("errormessage");
					request.setAttribute("ERROR_MESAGE", errorMessage);
				} else {
					comProps = SDPDCRequestHandler.validateComputerList(response, includeValues, domainName, true);
					if (comProps != null) {
						String errorMessage = comProps.getProperty("errormessage");
						request.setAttribute("ERROR_MESAGE", errorMessage);
					}
				}

				// An exception earlier in this try skips loginID and is only printed, so the page
				// must cope without it.
				request.setAttribute("loginID", getUserID());
			} catch (Exception e) {
				e.printStackTrace();
			}

			request.setAttribute("resourceId", resID);
			request.setAttribute("domainName", domainName);
			request.setAttribute("isSDP", "yes");
			// Counted only when the computer was found, whether or not validation passed.
			METrackParamManager.incrementMETrackParams("ToolsActionCount");
		} else {
			request.setAttribute("ERROR_MESAGE", computerName + " - is not available in DesktopCentral");
			out.log(java.util.logging.Level.INFO, " Resource ID from request is NULL ");
		}

	        
	     return mapping.findForward(fwdPage);
}

/**
 * Returns the auth API's current user ID and wraps any failure in a SyMException with code 1002
 * and the original cause, so the 0 default is never returned.
 */
public static Long getUserID() throws SyMException 
{
	final String sourceMethod = "RemoteDesktopAction::getUserID";
	Long userID  = 0l;
    try 
    {
        userID  =  ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        return userID;
    } 
    catch(Exception ex)
    {
        out.log(Level.WARNING, sourceMethod + " -> Exception while getting logon user id from request ..", ex);
        throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    }
}
}
