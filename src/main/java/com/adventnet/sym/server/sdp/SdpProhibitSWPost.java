/*
 * Sends requests to exempt a prohibited software on a computer to the SDP help desk, records each
 * outcome locally, and later reconciles the replies. sendRequestToSDP fills one shared map per
 * exclusion-request row and passes it to sendRequestToSdp. That method builds the request through
 * getSDPRequestProperties and appendMsg, posts it, then parses the JSON reply. It records the
 * result with addOrUpdateSDPRequestDetails in SDPDCRequestMapping and SDPProhSWMapping, and with
 * addUserRequest in PSW_APPROVAL_STATUS: 3 after a successful post, 4 after a failed or
 * unreachable one. Failures also raise the pending count for task 1, which showWarningbox reads
 * and deleteWaitingforApprovalRequest lowers. updateApprovalStatus,
 * getPendingSDPRequestedIDsForApproval, updateStatustoDC and saveExcludedValues handle the later
 * approval side.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvAlertsHandler;
import com.adventnet.sym.server.inventory.InvAlertsMailGenerator;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailContentGeneratorUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own; every method works through the persistence layer, the
 * caller's map and the logger, and callers reach it through getInstance.
 */
public class SdpProhibitSWPost {

	/**
	 * The same logger is handed to the MailContentGeneratorUtil instances created here, so
	 * mail-rendering messages land in this log too.
	 */
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	public static final int TICKET_OPENED = 0;
	/**
	 * Written as TICKET_STATUS only when an existing request mapping row is updated; the insert
	 * path in addOrUpdateSDPRequestDetails leaves TICKET_STATUS unset.
	 */
	public static final int TICKET_REQUESTED = 0;
	public static final int TICKET_PENDING_APPROVAL = 1;
	/**
	 * updateApprovalStatus compares the mapped approval value with this constant to pick the
	 * "deleted" remark; the queries below use the literal 6 for the same status.
	 */
	public static final int TICKET_DELETED = 6;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static SdpProhibitSWPost sdpproutil = null;
	

	/**
	 * Creates the instance lazily on the first call; later calls return that same object.
	 */
	public static SdpProhibitSWPost getInstance() {
		if (sdpproutil == null) {
			sdpproutil =  new SdpProhibitSWPost();
		}
		return sdpproutil;
	}
	/**
	 * Sends one SDP request for each InvSWProhibitedExcReq row in dobj. The same map is reused for
	 * every row, so keys that sendRequestToSdp writes for one row, such as SDP_REQUEST_ID and
	 * REMARKS, are still present when the next row is sent.
	 */
	public void sendRequestToSDP(HashMap map,DataObject dobj) {
		try {
			Iterator invProhIter = dobj.getRows("InvSWProhibitedExcReq");
			// RESOURCE_ID is read through toString and parsed, so it may arrive as text or as a
			// number; it is stored back as a Long because getSDPRequestProperties casts it to
			// Long.
			Long resID=Long.parseLong(map.get("RESOURCE_ID").toString()); 
			while (invProhIter.hasNext()) {
				Row row = (Row) invProhIter.next();
				// Each row has its own try, so a failure on one row is logged and the loop goes on
				// with the next row.
				try {
					 Long swID = (Long)row.get("SOFTWARE_ID"); 
					
						 map.put("RESOURCE_ID", resID);
						 map.put("SOFTWARE_ID", swID);
						 map.put("SOFTWARE_NAME", row.get("SOFTWARE_NAME"));
						 map.put("SOFTWARE_VERSION", row.get("SOFTWARE_VERSION"));
						 map.put("REQUESTED_USER_NAME", row.get("REQUESTED_USER_NAME"));
						 map.put("REQUEST_MESSAGE", row.get("REQUEST_MESSAGE"));
						 // APPROVAL_STATUS 0 becomes the approval status of the mapping row;
						 // PSW_APPROVAL_STATUS 0 is replaced by 3 or 4 in sendRequestToSdp before
						 // it is written.
						 map.put("APPROVAL_STATUS", 0);
						 map.put("PSW_APPROVAL_STATUS", 0);
						 map.put("ADMIN_MESSAGE", "-");
						 map.put("REQUESTED_AT", System.currentTimeMillis());
						 // getSDPRequestProperties reads CC_LIST, not EMAIL_ADDRESS_CC, when it
						 // fills the interestedParty property.
						 map.put("CC_LIST",map.get("EMAIL_ADDRESS_CC"));
						 map.put("STATUS",1);
						 sendRequestToSdp(map,true);
					 
					} 
					catch (Exception e) {
						logger.log(Level.WARNING, "Exception while sending request to SDP", e);
					}
			
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING,
					"Exception while getting agent params details", ex);
		}

	}
	/**
	 * Returns the raw reply text when SDP answers, the localized "not reachable" message when the
	 * reply is empty, and "" when integration mode is off. An exception is logged and returns
	 * whatever sdpStatus held at that point, so the declared throws clause is never reached from
	 * inside the try.
	 */
	public String sendRequestToSdp(HashMap map,boolean isNotTrial) throws Exception {
		
		String sdpStatus="";
		try{
			
				// The request properties, and with them the XML and HTML files, are built before
				// the integration-mode check below.
				Properties propRequest = getSDPRequestProperties(map);
				logger.log(Level.INFO, "Prohibit SW Request", propRequest);
				String customerId = (String) map.get("CUSTOMER_ID");
				String htmlFileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator 
					    + "inventory" + File.separator + "prohibitedSWMail" + File.separator  + "prohibitedSWReqHTML.html";
				MailContentGeneratorUtil mailManager = new MailContentGeneratorUtil(logger);
				mailManager.getMailContentFromHTML(htmlFileName);
				boolean serviceDeskEnabled=SolutionUtil.getInstance().isIntegrationMode();
				// With integration mode off, the method returns "" and records nothing in the
				// mapping tables or the request row.
				if(!serviceDeskEnabled){
					return sdpStatus;
				}
				sdpStatus = HelpDeskFactory.getRequestObject().addRequest(propRequest,
						"ADD_REQUEST", isNotTrial,false);
				logger.log(Level.INFO, "Response from SDP for Prohibit SW request", sdpStatus);
			
			// The reply must have the shape {"operation":{"result":{"status":…,"message":…}}}. A
			// missing key throws a JSONException, which is caught below; sdpStatus already holds
			// the reply text, so that text is returned and nothing is recorded.
			if (!sdpStatus.isEmpty()) {
				JSONObject responseJSON = new JSONObject(sdpStatus);
				JSONObject operationResponse = responseJSON
						.getJSONObject("operation");
				JSONObject resultofResponse = operationResponse
						.getJSONObject("result");
				 String statusValue = (String) resultofResponse
						.get("status");
				 String messageValue = (String) resultofResponse
						.get("message");
				String workOrderID = "";
				Integer status = 1;
				// The status is compared without regard to case, so "Success" and "SUCCESS" both
				// take this branch.
				if (statusValue.equalsIgnoreCase("success")) {
					workOrderID = SDPODIntegrationUtil.getInstance()
							.getWorkOrderId(operationResponse);
					status = 0;
					// The work order id must be numeric; otherwise Long.valueOf throws, and the
					// catch below returns the reply without recording anything.
					Long requestId = Long.valueOf(workOrderID);
					map.put("SDP_REQUEST_ID", requestId);
					map.put("REMARKS", messageValue);
					map.put("STATUS", status);
					// PSW_APPROVAL_STATUS 3 marks a request that reached SDP and awaits a
					// decision; prohMsgAlert looks for this value together with 4.
					map.put("PSW_APPROVAL_STATUS", 3);
					// CUSTOMER_ID must be a numeric string in the map; Long.valueOf throws
					// NumberFormatException for null or other text.
					addOrUpdateSDPRequestDetails(map,Long.valueOf(customerId));
					addUserRequest(map);
					 // Approval polling is scheduled only in this branch, after the mapping row
					 // and the request status have been written.
					 SWPublishPkgHandler.getInstance().scheduleApprovalPollingProcess(map,Long.valueOf(customerId));
					return sdpStatus;
				} else {
					
					// STATUS stays at 1, the value given above, which marks a failed post.
					map.put("STATUS", status);
					map.put("PSW_APPROVAL_STATUS", 4);
					// Joins the two reply fields with a dot; status "failed" and message "Invalid
					// requester" give the remark "failed.Invalid requester".
					messageValue = statusValue+"."+messageValue;
					// "--" marks a request that has no SDP id. deleteWaitingforApprovalRequest
					// selects these rows by this text, and getPendingSDPRequestedIDsForApproval
					// leaves them out.
					map.put("SDP_REQUEST_ID", "--");
					PendingDataUpdatorTask.getInstance().schedulePendingDataProcess();
					// Turns on the PendingDataPostingScheduler after scheduling the pending-data
					// process.
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true, "PendingDataPostingScheduler");
					map.put("REMARKS", messageValue);
					addOrUpdateSDPRequestDetails(map,Long.valueOf(customerId));
					addUserRequest(map);
					// Adds one to the pending count that showWarningbox reads;
					// deleteWaitingforApprovalRequest subtracts one when it deletes a "--" row.
					PendingDataUpdatorTask.getInstance().addorupdatePendingDataPostingSDP(1);
					return sdpStatus;
				}

			} else {
				// An empty reply is treated as SDP being unreachable. STATUS is not set here, so
				// it keeps the value the caller put in the map.
				logger.log(Level.INFO,"SDP is not reachable");
				String messageValue=I18N.getMsg("dc.admin.helpdeskserver.sdpnotreachable",new Object[] {});
				PendingDataUpdatorTask.getInstance().schedulePendingDataProcess();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true, "PendingDataPostingScheduler");
				map.put("REMARKS", messageValue);
				map.put("PSW_APPROVAL_STATUS", 4);
				map.put("SDP_REQUEST_ID", "--");
				addOrUpdateSDPRequestDetails(map,Long.valueOf(customerId));
				addUserRequest(map);
				PendingDataUpdatorTask.getInstance().schedulePendingDataProcess();
				PendingDataUpdatorTask.getInstance().addorupdatePendingDataPostingSDP(1);
				// This branch returns the localized message rather than the empty reply, so
				// callers get text they can show.
				return messageValue;	
				
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception while sending User request to SDP", ex);
		}
		return sdpStatus;
	}
	
	/**
	 * Inserts or updates the request mapping for the map's RESOURCE_ID and SOFTWARE_ID. Any
	 * exception is logged and returns false, so callers see failure through the return value, not
	 * through SyMException.
	 */
	public  boolean addOrUpdateSDPRequestDetails(HashMap map,Long customerId) throws SyMException {
		Boolean isUpdated = true;
		try {

				String tableName = "SDPProhSWMapping";
				SelectQuery query = new SelectQueryImpl(new Table(tableName));
				// Both joins are inner joins, so an existing mapping counts only when its
				// exclusion-request row and its request mapping row are both present; otherwise
				// the insert path runs.
				query.addJoin(new Join(tableName, "InvSWProhibitedExcReq",
						new String[] { "RESOURCE_ID", "SOFTWARE_ID" }, new String[] { "RESOURCE_ID", "SOFTWARE_ID" },
						Join.INNER_JOIN));
				query.addJoin(new Join(tableName, "SDPDCRequestMapping",
						new String[] { "REQUEST_MAPPING_ID" }, new String[] { "REQUEST_MAPPING_ID" },
						Join.INNER_JOIN));
				ArrayList columnList = new ArrayList();
				columnList.add(new Column("SDPProhSWMapping", "RESOURCE_ID"));
				columnList.add(new Column("SDPProhSWMapping", "SOFTWARE_ID"));
				columnList.add(new Column("SDPProhSWMapping", "REQUEST_MAPPING_ID"));
				columnList.add(new Column("SDPDCRequestMapping", "REQUEST_MAPPING_ID"));
				columnList.add(new Column("SDPDCRequestMapping", "APPROVAL_STATUS"));
				columnList.add(new Column("SDPDCRequestMapping", "REMARKS"));
				columnList.add(new Column("SDPDCRequestMapping", "TICKET_STATUS"));
				columnList.add(new Column("SDPDCRequestMapping", "REQUEST_MAPPING_ID"));
				columnList.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID"));
				columnList.add(new Column("InvSWProhibitedExcReq", "RESOURCE_ID"));
				query.addSelectColumns(columnList);
				 Criteria critforResID= new Criteria(
						Column.getColumn("SDPProhSWMapping", "RESOURCE_ID"),
						map.get("RESOURCE_ID"), QueryConstants.EQUAL);
				Criteria critforSWID= new Criteria(
						Column.getColumn("SDPProhSWMapping", "SOFTWARE_ID"),
						map.get("SOFTWARE_ID"),QueryConstants.EQUAL);
				 critforResID = critforResID.and(critforSWID);
				query.setCriteria(critforResID);
				DataObject dobj = SyMUtil.getPersistence().get(query);
				Row reqRow;
				int approvalStatus=0;
				// APPROVAL_STATUS defaults to 0 when absent. The cast requires an Integer, so a
				// Long value throws and the method returns false.
				if(map.get("APPROVAL_STATUS")!=null){
					approvalStatus=(Integer)map.get("APPROVAL_STATUS");
				}
						
				// On insert the SDPDCRequestMapping row is added first, and the REQUEST_MAPPING_ID
				// is read back from the data object after the add. The link row in
				// SDPProhSWMapping needs that id, so this order must be kept.
				if (dobj.isEmpty()) {
					reqRow = new Row("SDPDCRequestMapping");
					reqRow.set("SDP_REQUEST_ID", map.get("SDP_REQUEST_ID"));
					reqRow.set("APPROVAL_STATUS",Integer.valueOf(approvalStatus));
					reqRow.set("REMARKS",(String) map.get("REMARKS"));
					dobj.addRow(reqRow);
					SyMUtil.getPersistence().add(dobj);
					Row row = dobj.getRow("SDPDCRequestMapping");
					Long reqMappingId = (Long) row.get("REQUEST_MAPPING_ID");

					Criteria crit = new Criteria(Column.getColumn("SDPProhSWMapping",
							"REQUEST_MAPPING_ID"), reqMappingId,
							QueryConstants.EQUAL);
					// Fetches SDPProhSWMapping by the new id only to get a data object to hold the
					// new link row.
					DataObject dObj = SyMUtil.getPersistence().get("SDPProhSWMapping",
							crit);
					Row prohRow = new Row("SDPProhSWMapping");
					prohRow.set("RESOURCE_ID", map.get("RESOURCE_ID"));
					prohRow.set("SOFTWARE_ID", map.get("SOFTWARE_ID"));
					prohRow.set("REQUEST_MAPPING_ID", reqMappingId);
					dObj.addRow(prohRow);
					SyMUtil.getPersistence().add(dObj);
				} else {
					// Updates only the first joined request mapping row and resets TICKET_STATUS
					// to TICKET_REQUESTED, along with the new id, approval status and remarks.
					reqRow = dobj.getFirstRow("SDPDCRequestMapping");
					reqRow.set("SDP_REQUEST_ID", map.get("SDP_REQUEST_ID"));
					reqRow.set("APPROVAL_STATUS", Integer.valueOf(approvalStatus));
					reqRow.set("TICKET_STATUS", Integer.valueOf(TICKET_REQUESTED));
					reqRow.set("REMARKS",(String) map.get("REMARKS"));
					dobj.updateRow(reqRow);
					SyMUtil.getPersistence().update(dobj);

				}

			
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception while update user request status", ex);
			isUpdated = false;
		}
		return isUpdated;
	}

	/**
	 * Copies PSW_APPROVAL_STATUS from the map onto the first InvSWProhibitedExcReq row that
	 * matches the map's resource and software. When no row matches, nothing changes; errors are
	 * logged and not passed on.
	 */
	public  void addUserRequest(Map map) {
		try{
			Criteria critforResID= new Criteria(
					Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"),
					map.get("RESOURCE_ID"), QueryConstants.EQUAL);
			Criteria critforSWID= new Criteria(
					Column.getColumn("InvSWProhibitedExcReq", "SOFTWARE_ID"),
					map.get("SOFTWARE_ID"),QueryConstants.EQUAL);
			critforResID = critforResID.and(critforSWID);
			DataObject dobj = SyMUtil.getPersistence().get("InvSWProhibitedExcReq", critforResID);
		if(!dobj.isEmpty()){
			Row prohReq= dobj.getRow("InvSWProhibitedExcReq");
			prohReq.set("PSW_APPROVAL_STATUS", map.get("PSW_APPROVAL_STATUS"));
			dobj.updateRow(prohReq);
			SyMUtil.getPersistence().update(dobj);
		}
		}
		catch(Exception e){
			logger.log(Level.WARNING,
					"Exception while update user request status", e);
		}
		
	}
	
	/**
	 * Builds the request properties. Any failure is logged, and the properties set so far are
	 * returned, which may be none, so the request is still sent with what was gathered.
	 */
	private Properties getSDPRequestProperties(HashMap map) {
		Properties propRequest = new Properties();

		try {
				// The unboxing cast needs a Long; a missing RESOURCE_ID throws
				// NullPointerException here, and the method returns empty properties.
				long resourceId = (Long) map.get("RESOURCE_ID");
				String computerName = SYMClientUtil.getNameOfResource(resourceId);
				String userName = (String) map.get("REQUESTED_USER_NAME");
				String domainName = (String) map.get("DOMAIN_NETBIOS_NAME");
				Long swID = (Long) map.get("SOFTWARE_ID");
				String softwarename = (String) map.get("SOFTWARE_NAME");
				// For software Foo on computer PC1, the subject ends with "Foo "-"PC1 ", with a
				// space before each closing quote.
				String subject = " Desktop Central Prohibited Software Approval Request for " + "\"" + softwarename +" \""
				+ "-" + "\"" + computerName + " \" ";

				// The XSL renders every row added to mailDO: the alert-mail row, the server info,
				// the Resource row, the IntegrationParams row, the installed-user row and the
				// InvSWExtn row.
				DataObject mailDO = DataAccess.constructDataObject();
				Row mailRow = null;
				String resName = ResourceDataProvider.getResourceName(resourceId);
				String mailType = "request";
				mailRow = new Row("InvProhibitedSWAlertMail");

				Criteria swCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID,
														QueryConstants.EQUAL, false);
				DataObject swDO = SyMUtil.getPersistence().get("InvSW", swCrit);
				// An InvSW row for the software must exist; otherwise reading DETECTED_TIME fails
				// and the method returns empty properties.
				Row swRow = swDO.getRow("InvSW");
				Long detTime = (Long) swRow.get("DETECTED_TIME");
				String detectedTime = SyMUtil.getDate(detTime);
				mailRow.set("COMPUTER_NAME", resName);
				mailRow.set("DOMAIN_NAME", domainName);
				mailRow.set("REMARKS", map.get("REQUEST_MESSAGE"));
				mailRow.set("SOFTWARE_NAME", map.get("SOFTWARE_NAME"));
				mailRow.set("SOFTWARE_VERSION", map.get("SOFTWARE_VERSION"));
				mailRow.set("DETECTED_TIME", detectedTime);
				
				mailDO.addRow(mailRow);

				DataObject serverInfoDobj = InvAlertsMailGenerator.getInstance().getServerInfoDobj();
				mailDO.merge(serverInfoDobj);

			// The Resource row is added only for positive resource ids.
			if (resourceId > 0) {
				Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
														Long.valueOf(resourceId), QueryConstants.EQUAL, false);
				DataObject resDO = SyMUtil.getPersistence().get("Resource", resCrit);
				Row resRow = resDO.getRow("Resource");
				
				mailDO.addRow(resRow);
			}		
			Criteria sdpCrit = new Criteria(Column.getColumn("IntegrationParams", "PARAM_NAME"),"SDP_PROHIBIT_INTEGRATION",QueryConstants.EQUAL, false);
			DataObject sdpDO = SyMUtil.getPersistence().get("IntegrationParams", sdpCrit);
			Row sdpRow = sdpDO.getRow("IntegrationParams");
			mailDO.addRow(sdpRow);
			// When no installed user is found, getInstalledUser supplies a row named SYSTEM, so
			// the mail always has a user row.
			Row installuserRow = getInstalledUser(swID,resourceId);
			mailDO.addRow(installuserRow);
			
			Criteria archCrit = new Criteria(Column.getColumn("InvSWExtn", "SOFTWARE_ID"), swID,	QueryConstants.EQUAL);
			DataObject archDO = SyMUtil.getPersistence().get("InvSWExtn", archCrit);
			Row archRow = archDO.getRow("InvSWExtn");
			mailDO.addRow(archRow);
			
			// mail data is written as XML and turned into the HTML request description through the XSL
			String xmlFileName = SyMUtil.getInstallationDir()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"inventory"+File.separator+"prohibitedSWMail"+File.separator+"prohibitedSWReq.xml";
			String xslFileName = SyMUtil.getInstallationDir()+File.separator+"conf"+File.separator+"InventoryManagement"+File.separator+"xsl"+File.separator+"prohibitedSWReq.xsl";

			// Writes a localized copy of the XSL as a temporary file, and the HTML is generated
			// from that copy.
			String i118nXSLFile = SyMUtil.createI18NxslFile(xslFileName, "prohibitedSWReq-temp.xsl");
			String htmlFileName = SyMUtil.getInstallationDir()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"inventory"+File.separator+"prohibitedSWMail"+File.separator+"prohibitedSWReqHTML.html";

			OutputStream xmlStream = null;
			// The root tag name comes from metadata kept for the XML file name, and the converter
			// writes it as the root element.
			String xmlRootTag = DCMetaDataUtil.getInstance().getRootTagName(xmlFileName);
			xmlStream = ApiFactory.getFileAccessAPI().writeFile(xmlFileName);
			// The finally block closes the stream even when the transform throws; the exception
			// then ends the method through the outer catch.
			try {
				Do2XmlConverter.transform(mailDO, xmlStream, xmlRootTag, true);
			} finally {
				xmlStream.close();
			}
			
			// The HTML generated from the XML and XSL is read back as text and becomes the request
			// description.
			InvAlertsMailGenerator.getInstance().generateHTMLFile(i118nXSLFile, xmlFileName, htmlFileName);
			MailContentGeneratorUtil mailManager = new MailContentGeneratorUtil(logger);
			String description = mailManager.getMailContentFromHTML(htmlFileName);

			String color = "FFFFFF";
			String newColor = "FFFFF4";
			// replaceAll treats the first argument as a regex; plain hex digits match literally,
			// so every "FFFFFF" in the markup becomes "FFFFF4".
			description = description.replaceAll(color, newColor);
			
			String reqTemplatetoRaise=SolutionUtil.getInstance().getIntegrationParamsValue("SDP_REQUEST_TEMPLATE");
			boolean serviceDeskEnabled=SolutionUtil.getInstance().isIntegrationMode();
			// With integration mode on, the login name is mapped to the help-desk user name; a
			// null result leaves requester unset.
			if(serviceDeskEnabled){
				userName=SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName(userName, domainName);
			}
			if (userName != null) {
				propRequest.setProperty("requester", userName);
			}
			if (domainName != null) {
				propRequest.setProperty("DOMAIN_NAME", domainName);
			} 
			
			if (subject != null) {
				propRequest.setProperty("subject", subject);
			} 
			if (description != null) {
				// appendMsg adds the footer with the sender and a link to the computer, and the
				// result becomes the DESCRIPTION property.
				description = appendMsg(map, description, computerName,resourceId);
				propRequest.setProperty("DESCRIPTION", description);
			}
			// This is to set the e-mail address in the cc field
			String ccAddress = (String) map.get("CC_LIST");
			// A CC address is sent only when it is non-empty and integration mode is on.
			if (ccAddress != null && !ccAddress.equals("")) {
				if(serviceDeskEnabled){
					propRequest.setProperty("interestedParty", ccAddress);
				}
				
				
			}
			propRequest.setProperty("reqTemplate", "Request a software installation");
			logger.log(Level.INFO,"SDP Templates given to which the Request to be sent : " + reqTemplatetoRaise);
			// Overwrites the default template set just above. Properties rejects null values, so a
			// missing configured template throws here; the catch then returns the properties with
			// the default template still set.
			propRequest.setProperty("reqTemplate", reqTemplatetoRaise);

		} catch (Exception ex) {

			logger.log(Level.WARNING,
					"Exception in getting sdp properties to send request : ",
					ex);
		}

		return propRequest;

	}

	private StringBuffer getDCURL() {
		String serverName = "";
		String serverIP = "";
		String serverProtocol = "";
		int serverPort = -1;
		StringBuffer baseURLStr = null;
		try {
		Properties serverProp = SyMUtil.getDCServerInfo();
		serverName = (String) serverProp.get("SERVER_FQDN");
		// to support NAT
		DataObject data = SyMUtil.getPersistence().get(
				"DCServerNATInfo", (Criteria) null);
		logger.log(Level.FINE, "is NAT configured {0}",
				new Object[] { Boolean.valueOf(!data.isEmpty()) });
		// Only the first DCServerNATInfo row is used when NAT is configured.
		if (!data.isEmpty()) {
			Row natRow = data.getRow("DCServerNATInfo");
			serverName = (String) natRow.get("NAT_ADDRESS");
		}

		int port = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
			String http_type = "http";
			String enableHttps = SyMUtil.getSyMParameter("ENABLE_HTTPS");
			if (enableHttps != null && enableHttps.equals("true")) {
				http_type = "https";
				port = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
			}
			serverIP = (String) serverProp.get("SERVER_MAC_IPADDR");

			baseURLStr = new StringBuffer(http_type + "://" + serverName + ":"
							+ port + "/");
		} catch (Exception e) {
			logger.log(
					Level.WARNING,
					"problem while getting constructing DC base URL to send link to SDP:"
							+ e);
		}
		return baseURLStr;
	}

	/**
	 * Builds the footer line and appends it to the description after four newlines. For user
	 * user1, computer PC1, domain CORP and resource 42 it adds "Request sent by user1 from <a
	 * href='…/inventory/computers/42/summary' …>PC1</a>/CORP" and a final newline.
	 */
	public String appendMsg(HashMap map, String description,String computerName,Long resourceID) {
		StringBuffer stf = new StringBuffer("Request sent by ");
		String userName = (String) map.get("REQUESTED_USER_NAME");
		// The user, computer and domain names are entity-encoded before they go into the HTML
		// description; a null name is written as "null".
		stf.append(escapeHtml(userName));
		StringBuffer baseURL = getDCURL();
		baseURL.append("inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/");
		baseURL.append(String.valueOf(resourceID));
		baseURL.append("/summary");
		// The link opens in a new window and points to the computer's summary page for this
		// resource id.
		String compInfo = "<a href='"+baseURL+"' target='_blank' style='text-decoration:none;color:blue;'>"+ escapeHtml(computerName) + "</a>";

		stf.append(" from ");
		stf.append(compInfo);
		stf.append("/");
		String domainName = (String) map.get("DOMAIN_NETBIOS_NAME");
		stf.append(escapeHtml(domainName));

		String desc = stf.toString();
		return (description + "\n\n\n\n" + desc +"\n");
	} 

	/**
	 * Escapes the five HTML-special characters; for example "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;". A null input returns null, and append then writes "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

	/**
	 * Finds the request mapping by its numeric SDP id and stores the approval and ticket status
	 * values that SWPublishPkgHandler maps from the text. A non-numeric id or any other exception
	 * returns false without logging; when no row matches, the method returns true and changes
	 * nothing.
	 */
	public  boolean updateApprovalStatus(String requestId, String appStatus,
			String tktStatus) throws SyMException {
		Boolean isUpdated = true;
		try {
			Long reqId = Long.valueOf(requestId);
			Criteria critforRequestID = new Criteria(
					Column.getColumn("SDPDCRequestMapping", "SDP_REQUEST_ID"),
					reqId, QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("SDPDCRequestMapping",
					critforRequestID);

			int approvalStatus = SWPublishPkgHandler.getInstance().getApprovalStatusValue(appStatus);
			int tickettStatus = SWPublishPkgHandler.getInstance().getTicketStatusValue(tktStatus);
				
				if (!dobj.isEmpty()) {
					// Only the first row with this SDP id is updated.
					Row reqRow = dobj.getRow("SDPDCRequestMapping");
					reqRow.set("APPROVAL_STATUS", Integer.valueOf(approvalStatus));
					// The remark depends only on the mapped approval value: 6 gives the deleted
					// remark, and any other value gives the "added successfully" remark.
					if(approvalStatus==TICKET_DELETED){
						reqRow.set("REMARKS", "Request details has been deleted in SDP");
					}
					else{
					reqRow.set("REMARKS", "Request details added successfully");
					}
					reqRow.set("TICKET_STATUS",Integer.valueOf(tickettStatus));
					dobj.updateRow(reqRow);
					SyMUtil.getPersistence().update(dobj);
				}
			
		} catch (Exception ex) {
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Returns true when any exclusion request has PSW_APPROVAL_STATUS 4 (failed to post) or 3
	 * (waiting for approval), and false when there is none.
	 */
	public boolean prohMsgAlert() {
		try {
			String tablename = "InvSWProhibitedExcReq";
			SelectQuery query = new SelectQueryImpl(new Table(tablename));
			ArrayList columnList = new ArrayList();
			columnList.add(new Column("InvSWProhibitedExcReq", "*"));
			query.addSelectColumns(columnList);
			Criteria failedCrit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), Integer.valueOf(4), QueryConstants.EQUAL);
			Criteria approvalWaitingCrit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), Integer.valueOf(3), QueryConstants.EQUAL);
			failedCrit = failedCrit.or(approvalWaitingCrit);
			query.setCriteria(failedCrit);
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if(!resultDO.isEmpty()){
				return true;
			}	
			return false;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting approval waiting task details",e);
			// A query failure also returns true, so callers then act as if such requests exist.
			return true;
		}
		
	}
	
	/**
	 * Deletes mappings whose approval status is 0, 1 or 6, or whose SDP id is "--", and sets each
	 * request's PSW_APPROVAL_STATUS back to 0. Errors are logged, and the loop stops at the first
	 * one.
	 */
	public  void deleteWaitingforApprovalRequest() {
		try {
			
			String tableName = "SDPProhSWMapping";
			SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addJoin(new Join(tableName, "InvSWProhibitedExcReq",
					new String[] { "RESOURCE_ID", "SOFTWARE_ID" }, new String[] { "RESOURCE_ID", "SOFTWARE_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join(tableName, "SDPDCRequestMapping",
					new String[] { "REQUEST_MAPPING_ID" }, new String[] { "REQUEST_MAPPING_ID" },
					Join.INNER_JOIN));
			ArrayList columnList = new ArrayList();
			columnList.add(new Column("SDPProhSWMapping", "RESOURCE_ID"));
			columnList.add(new Column("SDPProhSWMapping", "SOFTWARE_ID"));
			columnList.add(new Column("SDPProhSWMapping", "REQUEST_MAPPING_ID"));
			columnList.add(new Column("SDPDCRequestMapping", "REQUEST_MAPPING_ID"));
			columnList.add(new Column("SDPDCRequestMapping", "APPROVAL_STATUS"));
			columnList.add(new Column("SDPDCRequestMapping", "REMARKS"));
			columnList.add(new Column("SDPDCRequestMapping", "TICKET_STATUS"));
			columnList.add(new Column("SDPDCRequestMapping", "SDP_REQUEST_ID"));
			columnList.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID"));
			columnList.add(new Column("InvSWProhibitedExcReq", "RESOURCE_ID"));
			columnList.add(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"));
			query.addSelectColumns(columnList);
			Criteria requestIdCrit = new Criteria(Column.getColumn("SDPDCRequestMapping", "SDP_REQUEST_ID"),"--",QueryConstants.EQUAL);
			Criteria criteria = new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
			criteria = criteria.or(new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(1),QueryConstants.EQUAL));
			criteria = criteria.or(new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(6),QueryConstants.EQUAL));
			criteria = criteria.or(requestIdCrit);
			query.setCriteria(criteria);
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if(!resultDO.isEmpty()) {
				// The two iterators are advanced together, so the n-th link row is paired with the
				// n-th request mapping row of the joined result.
				Iterator itr = resultDO.getRows("SDPProhSWMapping");
				Iterator reqIter = resultDO.getRows("SDPDCRequestMapping");
				while(itr.hasNext()){
					Row row = (Row) itr.next();
					Row rows = (Row) reqIter.next();
					Long reqMappingID = (Long) row.get("REQUEST_MAPPING_ID");
					String sdpRequestId = (String) rows.get("SDP_REQUEST_ID");
					// A "--" row was added to the pending count when its post failed, so deleting
					// it lowers that count by one.
					if(sdpRequestId.equalsIgnoreCase("--")){
						PendingDataUpdatorTask.getInstance().decrementofPendingDataPostingSDP(1);
					}
					Criteria reqCrit = new Criteria(Column.getColumn("SDPProhSWMapping", "REQUEST_MAPPING_ID"),reqMappingID,QueryConstants.EQUAL);
					// The link row is deleted before the request mapping row it refers to.
					DataAccess.delete("SDPProhSWMapping", reqCrit);
					Criteria reqCritSDP = new Criteria(Column.getColumn("SDPDCRequestMapping", "REQUEST_MAPPING_ID"),reqMappingID,QueryConstants.EQUAL);
					DataAccess.delete("SDPDCRequestMapping", reqCritSDP);
					HashMap map = new HashMap();
					map.put("RESOURCE_ID", row.get("RESOURCE_ID"));
					map.put("SOFTWARE_ID", row.get("SOFTWARE_ID"));
					// Status 0 puts the exclusion request back to its initial state through
					// addUserRequest.
					map.put("PSW_APPROVAL_STATUS", 0);
					addUserRequest(map);
				}
			}	
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while deleting approval waiting  task details",e);
		}
	}
	/**
	 * Lists requests that have a real SDP id and approval status 0, 1 or 6. The three status
	 * checks are ORed first and then ANDed with the id check, so "--" rows are left out. Each
	 * entry carries SDP_REQUEST_ID, RESOURCE_ID, SOFTWARE_ID, DOMAIN_NAME and CUSTOMER_ID; errors
	 * return the entries gathered so far.
	 */
	public JSONArray getPendingSDPRequestedIDsForApproval() {
		JSONArray resDetails = new JSONArray();
		try {
			String tableName = "SDPProhSWMapping";
			SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addJoin(new Join(tableName, "InvSWProhibitedExcReq",
					new String[] { "RESOURCE_ID", "SOFTWARE_ID" }, new String[] { "RESOURCE_ID", "SOFTWARE_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join(tableName, "SDPDCRequestMapping",
					new String[] { "REQUEST_MAPPING_ID" }, new String[] { "REQUEST_MAPPING_ID" },
					Join.INNER_JOIN));
			ArrayList columnList = new ArrayList();
			columnList.add(new Column("SDPProhSWMapping", "RESOURCE_ID"));
			columnList.add(new Column("SDPProhSWMapping", "SOFTWARE_ID"));
			columnList.add(new Column("SDPProhSWMapping", "REQUEST_MAPPING_ID"));
			columnList.add(new Column("SDPDCRequestMapping", "REQUEST_MAPPING_ID"));
			columnList.add(new Column("SDPDCRequestMapping", "APPROVAL_STATUS"));
			columnList.add(new Column("SDPDCRequestMapping", "REMARKS"));
			columnList.add(new Column("SDPDCRequestMapping", "TICKET_STATUS"));
			columnList.add(new Column("SDPDCRequestMapping", "SDP_REQUEST_ID"));
			columnList.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID"));
			columnList.add(new Column("InvSWProhibitedExcReq", "RESOURCE_ID"));
			query.addSelectColumns(columnList);
			Criteria requestIdCrit = new Criteria(Column.getColumn("SDPDCRequestMapping", "SDP_REQUEST_ID"),"--",QueryConstants.NOT_EQUAL);
			Criteria criteria = new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
			criteria = criteria.or(new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(1),QueryConstants.EQUAL));
			criteria = criteria.or(new Criteria(Column.getColumn("SDPDCRequestMapping", "APPROVAL_STATUS"),Integer.valueOf(6),QueryConstants.EQUAL));
			criteria=criteria.and(requestIdCrit);
			query.setCriteria(criteria);
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if(!resultDO.isEmpty()) {
				Iterator itr = resultDO.getRows("SDPProhSWMapping");
				Iterator reqIter = resultDO.getRows("SDPDCRequestMapping");
				while(itr.hasNext()){
					
					JSONObject jobj = new JSONObject();
					Row row = (Row) itr.next();
					Row reqRow=(Row) reqIter.next();
					Long resId = (Long) row.get("RESOURCE_ID");
					jobj.put("SDP_REQUEST_ID",reqRow.get("SDP_REQUEST_ID"));
					jobj.put("RESOURCE_ID",row.get("RESOURCE_ID"));
					jobj.put("SOFTWARE_ID", row.get("SOFTWARE_ID"));
			
					Criteria resCrit = new Criteria(Column.getColumn("Resource",
							"RESOURCE_ID"), resId, QueryConstants.EQUAL);
					DataObject resDO = SyMUtil.getPersistence().get("Resource", resCrit);
					if (resDO.isEmpty()) {
						// A missing Resource row skips this entry and the scan goes on with the
						// remaining requests.
						continue;
					}
					Row swRow = resDO.getRow("Resource");
					jobj.put("DOMAIN_NAME",swRow.get("DOMAIN_NETBIOS_NAME"));
					jobj.put("CUSTOMER_ID",swRow.get("CUSTOMER_ID"));
					resDetails.put(jobj);
				}
			}	
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting pending task details",e);
		}
		return resDetails;
	}
	
	/**
	 * Returns a row named SYSTEM with COMPONENT_ID 1 when no user is linked to this software on
	 * this computer, or when the query fails. When several users match, the loop keeps the last
	 * row it iterates.
	 */
	public Row getInstalledUser(long softwareId,long resourceId) {
		Row row=new Row("InvSystemUsers");
		row.set("NAME", "SYSTEM");
		row.set("COMPONENT_ID",1);
		try {
			String tableName = "InvSWInstalledToUserRel";
			SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addJoin(new Join(tableName, "InvSWInstalled",
					new String[] { "SW_INSTALLED_ID" }, new String[] { "COMPONENT_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join(tableName, "InvSystemUsers",
					new String[] { "USER_COMPONENT_ID" }, new String[] { "COMPONENT_ID" },
					Join.INNER_JOIN));
			ArrayList columnList = new ArrayList();
			columnList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
			columnList.add(new Column("InvSWInstalled", "SOFTWARE_ID"));
			columnList.add(new Column("InvSWInstalled", "COMPONENT_ID"));
			columnList.add(new Column("InvSWInstalledToUserRel", "SW_INSTALLED_ID"));
			columnList.add(new Column("InvSWInstalledToUserRel", "USER_COMPONENT_ID"));
			columnList.add(new Column("InvSystemUsers", "NAME"));
			columnList.add(new Column("InvSystemUsers", "COMPONENT_ID"));
			query.addSelectColumns(columnList);
			Criteria softwareCrit = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"),Long.valueOf(softwareId),QueryConstants.EQUAL);
			Criteria resourceCrit = new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"),Long.valueOf(resourceId),QueryConstants.EQUAL);
			softwareCrit = softwareCrit.and(resourceCrit);
			query.setCriteria(softwareCrit);
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if(!resultDO.isEmpty()) {
				Iterator itr = resultDO.getRows("InvSystemUsers");
				while(itr.hasNext()){
					 row = (Row) itr.next();
				}	
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting the installed user account",e);
		}
		return row;
	}
	
	/**
	 * Writes the approval text to the exclusion request, with PSW_APPROVAL_STATUS 2 for "denied"
	 * in any case and 1 for anything else, then refreshes the prohibited-software summary of the
	 * resource. The customer id comes from CustomerInfoUtil, not from the caller. Errors are
	 * logged without the exception.
	 */
	public void updateStatustoDC(Long resourceId, Long softwareId,String approvalstatus) {
		try {
			Hashtable criteriaMap = new Hashtable();
			Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
			criteriaMap.put("RESOURCE_ID", resourceId);
			criteriaMap.put("SOFTWARE_ID", softwareId);
			Hashtable valueMap = new Hashtable();
			valueMap.put("APPROVAL_STATUS", approvalstatus);
			if("denied".equalsIgnoreCase(approvalstatus)) {
			valueMap.put("PSW_APPROVAL_STATUS", 2);
			}
			else {
				valueMap.put("PSW_APPROVAL_STATUS", 1);
			}
			valueMap.put("ADMIN_MESSAGE", "--");
			// The modified time is stored in epoch milliseconds.
			valueMap.put("LAST_MODIFIED_TIME", System.currentTimeMillis());
			InvDBUtil.getInstance().updateDBEntry("InvSWProhibitedExcReq",
					valueMap, criteriaMap);
			if("denied".equalsIgnoreCase(approvalstatus)) {
				// On denial, filter parameters whose value equals this resource id are removed
				// from the software's auto-uninstall filters, and the rejection XML is rebuilt.
				Criteria criteria = new Criteria(Column.getColumn("FilterComponentParams","FC_PARAM_VALUE"), resourceId, QueryConstants.EQUAL);
				InvAutoUninstallSWUtils.getInstance().deleterFilterToInvSWRel(customerID, softwareId, criteria, true);	
				InvProhibitedSWReqUtil.populateRejectedReqAsXML(resourceId, softwareId, customerID, true);
				InvProhibitedSWReqUtil.getInstance().checkAndCreateFilterXMLForRejectedReq(customerID, softwareId);
			}
			DataObject dobj = InvProhibitedSWReqUtil.getInstance()
					.updateProhibitedSWSummary(resourceId);

			// The summary update is written only when updateProhibitedSWSummary returns rows.
			if (!dobj.isEmpty()) {
				DataAccess.update(dobj);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception while creating xml for user request");
		}
	}
		
	/**
	 * Turns an approved request into an exclusion filter. With filterType "approval", the
	 * selection "domain_requestId" is parsed back into a domain name and an id, and that id is
	 * used as both the resource and the group id. Every return value is null, and exceptions are
	 * dropped without logging.
	 */
	public String saveExcludedValues(String requestId,String swID,String domainName){
		Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
		String filterType="approval";
		Long resID=0l;
		try{
			
			// With filterType "approval", a null, empty or "0" software id returns before any
			// filter is changed.
			if(swID==null || "".equals(swID) || swID.equalsIgnoreCase("0")){
				if("globalExc".equalsIgnoreCase(filterType)){
					swID="0";
				}
				else{
					return null;
				}
			}
			Long softwareID = new Long(swID);
			String selectedItems = domainName + "_"+ requestId;
			// Existing approval filters for this software are deleted before the new ones are
			// added, so the result holds only this selection.
			InvProhibitedSWReqUtil.getInstance().deleteFilters(filterType,
					softwareID, customerID);
			if (selectedItems == null || "".equals(selectedItems)){
				DataAccess.delete("InvSWProhibited", new Criteria(Column.getColumn(
						"InvSWProhibited", "SOFTWARE_ID"), swID,
						QueryConstants.EQUAL));
				InvProhibitedSWReqUtil.getInstance()
						.updateGlobalExclusionFilters(customerID, filterType,
								softwareID,null);
				InvAutoUninstallSWUtils
				.getInstance()
				.generateExclusionFilterXML(
						softwareID, true,customerID);
				InvUtil invUtil = new InvUtil();
				Properties props = new Properties();
				props.put("operationType", 6101);
				props.put("customerID", customerID);
				invUtil.executeAsAsynTask(props);
				return null;
			}

			// Creates the InvSWProhibited row only when none exists for the software. The XML path
			// is client-data/<customer>/inventory/prohibited-sw/psw-filters/<swID>, and the target
			// version is the current epoch seconds plus one, so 1,700,000,000,123 ms gives
			// 1,700,000,001.
			if (softwareID!=0l) {
				String filePath = "client-data" + File.separator + customerID
						+ File.separator + "inventory" + File.separator
						+ "prohibited-sw" + File.separator 
						+ "psw-filters"
						+ File.separator + swID.toString();
				String fileName = "filter.xml";
				DataObject prohVerDO = SyMUtil.getPersistence().get(
						"InvSWProhibited",
						new Criteria(Column.getColumn("InvSWProhibited",
								"SOFTWARE_ID"), swID, QueryConstants.EQUAL));
				if (prohVerDO == null || prohVerDO.isEmpty()) {
					Row prohVerRow = new Row("InvSWProhibited");
					prohVerRow.set("SOFTWARE_ID", swID);
					prohVerRow.set("EXCLUSION_TARGET_VERSION",
							(Long.valueOf(System.currentTimeMillis() / 1000L + 1L)));
					prohVerRow.set("XML_PATH", filePath);
					prohVerRow.set("XML_FILE_NAME", fileName);
					prohVerDO.addRow(prohVerRow);
					SyMUtil.getPersistence().update(prohVerDO);

				}

			}

			Hashtable filterDetailHash = new Hashtable();
			// The selection is split on commas into items, and each item is split on underscores;
			// for "CORP_42" the domain is CORP and the id is 42.
			String[] selectedItemsArr = selectedItems.split(",");

			int noOfSystems = selectedItemsArr.length;
			for (int i = 0; i < noOfSystems; i++) {

				String[] domainAndGroup = selectedItemsArr[i].split("_");

				if (domainAndGroup[0] != null && domainAndGroup[1] != null) {
					Long domainID=0l;
					if("approval".equalsIgnoreCase(filterType)){
						domainName = domainAndGroup[0] ;
						resID = Long.parseLong(domainAndGroup[1]);
						domainID = InvDBUtil.getInstance().getDomainID(
								domainAndGroup[0]);
					}		
					else{
					domainID = new Long(domainAndGroup[0]);
					}
					Long groupID = new Long(domainAndGroup[1]);
					String groupIDs = groupID + "";

					// Ids under the same domain id are joined with commas; items with ids 42 and
					// 43 in one domain give "42,43".
					if (filterDetailHash.containsKey(domainID)) {

						groupIDs = (String) filterDetailHash.get(domainID);
						groupIDs = groupIDs + "," + groupID;

					}

					filterDetailHash.put(domainID, groupIDs);
				}
			}
			InvAutoUninstallSWUtils.getInstance().addFilterForSW(softwareID,
					filterDetailHash, filterType, customerID);

			if ("approval".equalsIgnoreCase(filterType) || "globalExc".equalsIgnoreCase(filterType)) {
				
				// The approval path writes the exclusion XML for the single resource parsed above,
				// using the domain name taken from the last item.
				InvProhibitedSWReqUtil.populateExclusionsAsXML(softwareID,domainName,resID,filterType, customerID,true);
			} 
			else {
				List swList = new ArrayList();
				swList.add(softwareID);
				InvProhibitedSWReqUtil.addInvSWProhibitedEntry(
						swList, customerID);
				InvAutoUninstallSWUtils
						.getInstance()
						.generateExclusionFilterXML(
								softwareID, true,customerID);
				InvUtil invUtil = new InvUtil();
				Properties props = new Properties();
				props.put("operationType", 6101);
				props.put("customerID", customerID);
				invUtil.executeAsAsynTask(props);
			}

			// Reloads the static list of globally excluded computers, so alert handling sees the
			// new exclusion.
			InvAlertsHandler.globallyExcludedList = new ArrayList();
			InvAlertsHandler.globallyExcludedList = InvDBUtil.getInstance()
					.getGloballyExcludedComputers();

			
		} catch (Exception e) {
		
		}
		return null;
	}
	/**
	 * Returns "true" when the PENDINGCOUNT of task 1 is above zero. That count is raised by failed
	 * posts in sendRequestToSdp and lowered by deleteWaitingforApprovalRequest. A missing row
	 * gives "false", and so does any error, which is logged without the exception.
	 */
	public String showWarningbox() {
		String show = "false";
		try{			
			SelectQueryImpl query = new SelectQueryImpl(new Table(
					"PendingDataPostingtoSDP"));
			query.addSelectColumn(new Column("PendingDataPostingtoSDP", "*"));
			Row pendingDataRow = null;
			Criteria c1 = new Criteria(new Column("PendingDataPostingtoSDP",
					"TASK_ID"), Integer.valueOf(1), QueryConstants.EQUAL);
			query.setCriteria(c1);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iterator = dataObject
					.getRows("PendingDataPostingtoSDP");
			if (iterator.hasNext()) {
				pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
				// Only the first row for task 1 is read; the cast requires PENDINGCOUNT to be a
				// Long.
				long pendingCount = (Long) pendingDataRow.get("PENDINGCOUNT");
				if(pendingCount>0) {
					show= "true";
				}	
			}
		}
		catch(Exception e){
			logger.log(Level.WARNING, "Exception while getting pending data count");
		}
		return show;
	}
}
