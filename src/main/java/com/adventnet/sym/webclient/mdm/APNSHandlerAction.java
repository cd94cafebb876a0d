/*
 * Serves the APNs certificate screens and their AJAX calls as a Struts DispatchAction. Each
 * dispatched method sets navigation attributes on the request or reads request JSON, then
 * delegates CSR creation, signing, certificate upload, removal and detail updates to the
 * APNsCertificateHandler singleton. Methods that return null have already written the response
 * body, or deliberately leave it empty. The others return a mapping forward so Struts renders a
 * page. Apart from the logger, the methods share no instance state, so they can be called in any
 * order; uploadAPNS serves both AJAX posts and page-driven posts.
 */
package com.adventnet.sym.webclient.mdm;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.ios.apns.APNSCommunicationErrorHandler;
import com.me.mdm.server.ios.apns.APNsCertificateHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DispatchAction picks which public method runs from the request parameter named in the action
 * mapping, so each method below must keep the standard execute signature to stay reachable.
 */
public class APNSHandlerAction extends DispatchAction{
		
	/**
	 * Assigned once in the constructor to the shared "MDMLogger" and used by every method to
	 * record failures that are swallowed instead of rethrown.
	 */
	private Logger logger ;
	public APNSHandlerAction(){
		logger=Logger.getLogger("MDMLogger");
	}
	
	/**
	 * Sets the same tab attributes as the page actions, then writes the handler's page status as a
	 * JSON body; returning null tells Struts not to forward, since the response is already
	 * written.
	 */
	public ActionForward apnsPageDetail(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException,DataAccessException,Exception {

		// A standalone MDM product highlights its own Manage tab; otherwise the request is placed
		// under the host product's MDM tab.
		if(DMApplicationHandler.isMdmProduct()){
			request.setAttribute("selectedTab","Manage");
			request.setAttribute("selectedTabKey","dc.mdm.manage");
			request.setAttribute("selectedTabURL","/mdmGroup.do?ac=listMDMGroups");
		}
		else{
			request.setAttribute("selectedTab","MDM");
			request.setAttribute("selectedTabKey","dc.mdm.MDM");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=showHomePage");
		}
		request.setAttribute("selectedTreeElem", "addAPNS");
		request.setAttribute("customersegmentation", "false");
		request.setAttribute("disablecustomerfilter", "false");
		JSONObject resultJSON = APNsCertificateHandler.getInstance().getAPNsPageStatus();
		PrintWriter out = response.getWriter();
		SYMClientUtil.writeJsonFormattedResponse(response);
		out.println(resultJSON.toString());
		out.flush();
		return null;
    }
	
	@SuppressWarnings("PMD.UnusedLocalVariable")
	public ActionForward removeAPNsCertificate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException,DataAccessException,Exception {

		if(DMApplicationHandler.isMdmProduct()){
			request.setAttribute("selectedTab","Manage");
			request.setAttribute("selectedTabKey","dc.mdm.manage");
			request.setAttribute("selectedTabURL","/mdmGroup.do?ac=listMDMGroups");
		}
		else{
			request.setAttribute("selectedTab","MDM");
			request.setAttribute("selectedTabKey","dc.mdm.MDM");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=showHomePage");
		}
		request.setAttribute("selectedTreeElem", "addAPNS");
		request.setAttribute("customersegmentation", "false");
		long customerId = MSPWebClientUtil.getCustomerID(request);
        Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
		JSONObject resultJSON = APNsCertificateHandler.getInstance().removeAPNsCertificate(userName,customerId);
		
		// Stores the removal moment as epoch milliseconds in decimal text as a SyM parameter,
		// written before the onAPNSDelete callback runs.
		Long apns_removal_time = new Long(System.currentTimeMillis());
		MDMUtil.updateSyMParameter("apns_removal_time", apns_removal_time.toString());
		MDMApiFactoryProvider.getMDMUtilAPI().onAPNSDelete();
		PrintWriter out = response.getWriter();
		SYMClientUtil.writeJsonFormattedResponse(response);
		out.println(resultJSON.toString());
		out.flush();
		return null;
    }
	
	/**
	 * Prepares the Enroll tab and the customer-specific messages for MDM_APNS_PAGE, then forwards
	 * to addAPNSCertificate, the same page uploadAPNS returns to when an internal upload fails.
	 */
	public ActionForward internalUpload(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException,DataAccessException,Exception {

		if(DMApplicationHandler.isMdmProduct()){
			request.setAttribute("selectedTab","Enroll");
			request.setAttribute("selectedTabKey","Enroll");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=listMdmRequests");
		}else{
			request.setAttribute("selectedTab","MDM");
			request.setAttribute("selectedTabKey","dc.mdm.MDM");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=showHomePage");
		}
		request.setAttribute("selectedTreeElem", "addAPNS");
		request.setAttribute("customersegmentation", "false");
		Long customerID = MSPWebClientUtil.getCustomerID(request);	
		Properties msgProperty=MessageProvider.getInstance().getPropertiesList("MDM_APNS_PAGE",null,customerID,request);
		request.setAttribute("messageProperties", msgProperty);
		return mapping.findForward("addAPNSCertificate");
    }
	
	/**
	 * Any parse or handler failure is logged and swallowed, so the caller always gets an empty
	 * response and cannot tell success from failure.
	 */
	public ActionForward createCSR(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		try{
			JSONObject requestJSONObject=JSONUtil.getInstance().getJSONObject(request);
			APNsCertificateHandler.getInstance().createCSR(requestJSONObject);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"Failed To Create CSR and Update",ex);
		}
		return null;
	}

	/**
	 * Renders the certificate page. When an evaluator API is present, it also counts the visit for
	 * trial users; a null evaluator skips the counting.
	 */
	public ActionForward showAPNSCertificate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		if(DMApplicationHandler.isMdmProduct()){
			request.setAttribute("selectedTab","Enroll");
			request.setAttribute("selectedTabKey","dc.mdm.general.enrollment");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=listMdmRequests");
		}else{
			request.setAttribute("selectedTab","MDM");
			request.setAttribute("selectedTabKey","dc.mdm.MDM");
			request.setAttribute("selectedTabURL","/mdmTab.do?actionToCall=showHomePage");
		}
		request.setAttribute("selectedTreeElem","addAPNS");
		request.setAttribute("customersegmentation", "false");
		request.setAttribute("productCode",ProductUrlLoader.getInstance().getValue("productcode"));
		Long customerID = MSPWebClientUtil.getCustomerID(request);	
		Properties msgProperty=MessageProvider.getInstance().getPropertiesList("MDM_APNS_PAGE",null,customerID,request);
		request.setAttribute("messageProperties", msgProperty);
		EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
		if (evaluatorApi != null) {
			evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_APNS_Page");
		}
		return mapping.findForward("showAPNSCertificate");
	}
	
	/**
	 * Passes the request JSON to SignCSR and echoes its boolean result as {"retrived": true} or
	 * {"retrived": false}, with the key spelled exactly as the client reads it.
	 */
	public ActionForward submitCustomerData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException,Exception {
		JSONObject requestJSONObject=JSONUtil.getInstance().getJSONObject(request);
		JSONObject responseObject = new JSONObject();
		boolean retrived = APNsCertificateHandler.getInstance().SignCSR(requestJSONObject);
		responseObject.put("retrived", retrived);
		SYMClientUtil.writeJsonFormattedResponse(response);
		response.getWriter().write(responseObject.toString());
		return null;
    }

	/**
	 * Applies handleCSRInfoChanges before updateCSRInfoAndNotificationInfo on the same JSON and
	 * writes no body, so the caller sees only the HTTP status or a propagated exception.
	 */
	public ActionForward updateCertificateInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException,Exception {
		JSONObject requestJSONObject=JSONUtil.getInstance().getJSONObject(request);
		APNsCertificateHandler.getInstance().handleCSRInfoChanges(requestJSONObject);
		APNsCertificateHandler.getInstance().updateCSRInfoAndNotificationInfo(requestJSONObject);
		return null;
	}
	
	/**
	 * Streams the file chosen by the handler for the given status as a plist attachment. Errors
	 * are logged, not rethrown, and the trial counters below are still updated after a failed
	 * download.
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		// Starts as empty, so a failure before the parameter is read still reaches the counter
		// branch and is counted as vendor signed.
		String status = "";
		try{
			  status = request.getParameter("status");
			  JSONObject requestJSONObject = new JSONObject();
			  requestJSONObject.put("status", status);
			  JSONObject resultJSONObject =  APNsCertificateHandler.getInstance().getDownloadFile(requestJSONObject);
			  // A missing key makes getString throw, which the outer catch logs; the client then
			  // receives no file body.
			  String fileName = resultJSONObject.getString("FILE_NAME");
			  String filePath = resultJSONObject.getString("FILE_PATH");
			  if (fileName == null || filePath==null)
			  {
				  logger.info("Requested File Not Found in the Directory");
				  throw new IOException("Requested File "+fileName +"Not Found");
			  }
			  response.setContentType ("application/x-plist");
			  response.setHeader ("Content-Disposition", "attachment;filename=" + fileName);
			  // try-with-resources closes the input stream even when writing to the client fails
			  // midway.
			  try (InputStream is = ApiFactoryProvider.getFileAccessAPI().readFile(filePath)) {
				  int read=0;
				  byte[] bytes = new byte[4096];
				  OutputStream os = response.getOutputStream();
				  // read returns the number of bytes filled, or -1 at end of stream, and only that
				  // many bytes are written. For example, a 10000-byte file goes out as 4096, 4096
				  // and 1808 bytes.
				  while ((read = is.read(bytes)) != -1) {
					  os.write(bytes, 0, read);
				  }
				  os.flush();
				  os.close();
			  }
		   } catch (Exception ex) {
		    	logger.log(Level.SEVERE, "Exception while downloading File {0}",ex);
		   }
		EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
		if (evaluatorApi != null) {
			// A status of "false" in any letter case counts as manually signed; any other non-null
			// value counts as vendor signed.
			if(status.equalsIgnoreCase("false")){
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_CSR_MANUALLY_SIGNED");
			}else{
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_CSR_VENDOR_SIGNED");
			}
			evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_Download_Page");
		}
		return null;
	}

	/**
	 * Uploads a certificate from a multipart form. An AJAX post gets a JSON result written in the
	 * finally block. A post carrying a password is internal and is answered by forwarding to a
	 * page instead.
	 */
	public ActionForward uploadAPNS(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws DataAccessException,JSONException,IOException,Exception{
		JSONObject resultJSON = new JSONObject();
        // Initialised to empty, so a failure during the user lookup still produces an event-log
        // entry with a defined user name.
        String userName = "";
        boolean isInternal = false;
        boolean errorFound = false;
		try{
			Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);		    
	        DynaActionForm dynaForm = (DynaActionForm) form;
	        FormFile file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CERTIFICATE_FILE_UPLOAD");
	        String email = (String)dynaForm.get("EMAIL_ADDRESS");
	        String certificatePassword  = (String)dynaForm.get("CERTIFICATE_PASSWORD");
	        String appleid  = (String)dynaForm.get("APPLE_ID");
	        Long certificateId  = (Long)dynaForm.get("CERTIFICATE_ID");
	        JSONObject jsonObject = new JSONObject();
	        // A supplied certificate password marks an internal (page-forwarding) upload
	        if (!"".equals(certificatePassword)){
	        	isInternal = true;
		        jsonObject.put("CERTIFICATE_PASSWORD", certificatePassword);	        	
	        }
	        jsonObject.put("CSRTIFICATE_FILE_UPLOAD", file);
	        jsonObject.put("EMAIL_ADDRESS", email);
	        jsonObject.put("APPLE_ID", appleid);
	        jsonObject.put("CERTIFICATE_ID", certificateId);	        
	        jsonObject.put("USER_NAME", userName);
	        // On success the event is logged with the success key, the automation state is set to
	        // 6 and existing APNs messages are hidden, all before the result is tagged success and
	        // the message action runs.
	        resultJSON = APNsCertificateHandler.getInstance().uploadAPNsCertificate(jsonObject);
            String sEventLogRemarks = "dc.mdm.actionlog.settings.apns_upload_success";
	        MDMEventLogHandler.getInstance().MDMEventLogEntry(2061, null, userName,sEventLogRemarks,null,null);
			APNsCertificateHandler.getInstance().updateAPNSAutomationState(6);
			APNSCommunicationErrorHandler.hideAllAPNSMessages();
			resultJSON.put("bodyType", "success");
			resultJSON.put("message", sEventLogRemarks);
			APNSCommunicationErrorHandler.apnsMessageAction();
		}catch(IOException ex){
			logger.log(Level.WARNING, "Exception while uploading APNs Certificate",ex);
            String sEventLogRemarks = ex.getMessage();
			resultJSON.put("bodyType", "error");
			resultJSON.put("message", sEventLogRemarks);
			MDMEventLogHandler.getInstance().MDMEventLogEntry(2061, null, userName,sEventLogRemarks,null,null);
			errorFound = true;
			EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
			if (evaluatorApi != null) {
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_Upload_Failure_Count");
			}
		}catch(CertificateException ex){
			logger.log(Level.WARNING, "Exception while uploading APNs Certificate",ex);
            String sEventLogRemarks = "dc.mdm.apns.corrupted_file_uploaded";
			resultJSON.put("bodyType", "error");
			resultJSON.put("message", sEventLogRemarks);
			errorFound = true;
			MDMEventLogHandler.getInstance().MDMEventLogEntry(2061, null, userName,sEventLogRemarks,null,null);
			EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
			if (evaluatorApi != null) {
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_UPLOAD_FAILURE_CORRUPTED_FILE");
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_Upload_Failure_Count");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception while uploading APNs Certificate",ex);
            String sEventLogRemarks = "dc.mdm.actionlog.settings.apns_upload_failure";
			resultJSON.put("bodyType", "error");
			resultJSON.put("message", sEventLogRemarks);
			errorFound = true;
			MDMEventLogHandler.getInstance().MDMEventLogEntry(2061, null, userName,sEventLogRemarks,null,null);
			EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
			if (evaluatorApi != null) {
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_UPLOAD_FAILURE_OTHERS");
				evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module","MDM_CSR_Upload_Failure_Count");
			}
		}finally{
			// A failure before the password is read leaves isInternal false, so it is still
			// reported as JSON here rather than by a page forward.
			if (!isInternal){
				String userAgent = request.getHeader("user-agent");
				// If checkIECompatibleForAjax rejects the user agent, the JSON is sent as
				// text/html; otherwise the JSON response headers are applied.
				if(!(MDMUtil.checkIECompatibleForAjax(userAgent))){
					response.setContentType("text/html"); 
				}else{
					SYMClientUtil.writeJsonFormattedResponse(response);
					
				}
				response.getWriter().write(resultJSON.toString());
				response.getWriter().flush();
				response.getWriter().close();
			}
		}
		// Internal uploads forward to the certificate page on success. On failure they go back to
		// the upload page, with the message localised through I18N; after an IOException that
		// message is the raw exception text, not a key.
		if (isInternal && !errorFound){
			return mapping.findForward("showAPNSCertificate");
		}else if (isInternal){
			request.setAttribute("addedStatus", "failure");
			request.setAttribute("remarks", I18N.getMsg((String)resultJSON.get("message"), new Object[0]));
			return mapping.findForward("addAPNSCertificate");
		}
		return null;
	}

	/**
	 * A missing state parameter changes nothing. A non-numeric value throws NumberFormatException,
	 * which is logged, and the response stays empty either way.
	 */
	public ActionForward updateAutomationState(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws DataAccessException,JSONException,IOException,Exception{
		try {
			String state = request.getParameter("state");
			if (state != null){
				APNsCertificateHandler.getInstance().updateAPNSAutomationState(Integer.parseInt(state));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while enabling renewal mode {0}",e);
		}
		return null;
	}
	
	/**
	 * Reads the organisation name and email from the CSR info and the notification email from the
	 * certificate details, HTML-escapes each one, and forwards straight to the JSP, bypassing the
	 * Struts mapping, which is why it returns null.
	 */
	public ActionForward showUpdateCSRInfoPage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws DataAccessException,JSONException,IOException,Exception{
		try {
			JSONObject json = APNsCertificateHandler.getInstance().getCSRInfo();
			request.setAttribute("ORG_NAME", StringEscapeUtils.escapeHtml((String)json.get("ORGANIZATION_NAME")));
			request.setAttribute("ORG_EMAIL", StringEscapeUtils.escapeHtml((String)json.get("EMAIL_ADDRESS")));
			Map map = APNsCertificateHandler.getAPNSCertificateDetails();
			request.setAttribute("NOTIFY_EMAIL",StringEscapeUtils.escapeHtml((String)map.get("EMAIL_ADDRESS")));
			request.getRequestDispatcher("/jsp/mdm/updateIOSCertificateInfo.jsp").forward(request, response);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while enabling renewal mode {0}",e);
		}
		return null;
	}
	
	/**
	 * Looks up the current APNs record to get its CERTIFICATE_ID, then updates that record's
	 * AppleId from the request JSON. A missing APPLE_ID or CERTIFICATE_ID throws JSONException to
	 * the caller before anything is saved.
	 */
	public ActionForward updateAppleId(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws DataAccessException,JSONException,IOException,Exception{
		JSONObject apnsDetailJSON = APNsCertificateHandler.getInstance().getAPNSDetail();
		HashMap apnsCertificateDetails = new HashMap<>();
		JSONObject requestJSONObject=JSONUtil.getInstance().getJSONObject(request);
		apnsCertificateDetails.put("AppleId", requestJSONObject.getString("APPLE_ID"));
		APNsCertificateHandler.getInstance().addOrUpdateCertificateDetails(apnsCertificateDetails, apnsDetailJSON.getLong("CERTIFICATE_ID"));
		return null;
	}
}
