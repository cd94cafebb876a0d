/*
 * Struts dispatch handlers that keep one set of remote server credentials in the JiraCredentials
 * table, then display, validate, probe and delete it. Validation and both status probes build a
 * Basic Authorization header from "user:password", send a GET to a REST path on the configured
 * server, and write the numeric result to the response body instead of forwarding. Saving encrypts
 * the password through the crypto API, and the probes decrypt it with the same mode argument. Each
 * handler reads only the first JiraCredentials row. Errors are logged and never rethrown.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.wms.common.Base64;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class JiraIntegrationAction extends DispatchAction {
	private static Logger logger = Logger.getLogger(JiraIntegrationAction.class.getName());
	 /**
	  * Fills the request attributes the settings page needs. When a credentials row exists, it
	  * also exposes the URL, user and the PASSWORD column value as read, without decrypting it.
	  * Any failure is logged and the page is still forwarded.
	  */
	 public ActionForward showJiraSettingsPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		 request.setAttribute("selectedTreeElem", "jiraSettings");
		 request.setAttribute("selectedTab", "Admin");
		 request.setAttribute("customersegmentation", "false");
		 String isDemoMode =  String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
		 request.setAttribute("isDemoMode", isDemoMode);
		 String isJiraPluginEnabled=  SolutionUtil.getInstance().getIntegrationParamsValue("Jira_Plugin_Enabled");
		 request.setAttribute("isJiraPluginEnabled", isJiraPluginEnabled);
		 String isRequestFromJiraServer = request.getParameter("fromJiraServer");
		 request.setAttribute("fromJiraServer", isRequestFromJiraServer);
		 try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("JiraCredentials"));
			selectQuery.addSelectColumn(Column.getColumn("JiraCredentials","*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// isJiraEnabled is set only when a row exists; otherwise the attribute stays unset
			// rather than false.
			if(dataObject!=null && !dataObject.isEmpty()){
				Row row = dataObject.getRow("JiraCredentials");
				request.setAttribute("jiraUrl",row.get("JIRA_URL") );
				request.setAttribute("jiraAdmin",row.get("USER_NAME") );
				request.setAttribute("jiraAdminCred",row.get("PASSWORD") );
				request.setAttribute("isJiraEnabled",true );
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while opening Jira Settings Page :", e);
		}
		return mapping.findForward("showJiraSettingsPage");
	}
	 /**
	  * Checks the submitted URL and credentials against the server. Only a 200 result saves them
	  * and records an audit event. Any result, including 0 for a failed connection, is echoed to
	  * the client.
	  */
	 public ActionForward validateJiraServerDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		 String serverUrl= request.getParameter("serverUrl");
		 String userName = request.getParameter("jiraAdmin");
		 // The client sends the password Base64-encoded, so it is decoded here before the sentinel
		 // comparison below.
		 String password = Base64.decode(request.getParameter("jiraAdminCred"));
		 try {
			 // A password equal to "JIRA_PASS" (ignoring case) stands for "keep the stored
			 // password". The stored one is substituted only when the submitted URL equals the
			 // stored URL exactly. With a different URL, the sentinel text itself is sent as the
			 // password.
			 if(password !=null && password.equalsIgnoreCase("JIRA_PASS")){
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("JiraCredentials"));
				selectQuery.addSelectColumn(Column.getColumn("JiraCredentials","*"));
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				if(dataObject!=null && !dataObject.isEmpty()){
					Row row = dataObject.getRow("JiraCredentials");				
					Object storedUrl = row.get("JIRA_URL");
					if(serverUrl != null && storedUrl != null && serverUrl.equals(storedUrl.toString())){
						password =  ApiFactoryProvider.getCryptoAPI().decrypt((String)row.get("PASSWORD"), 8);
					}
				}
			}
			// For example, user "admin" and password "secret" give "Basic " followed by the Base64
			// form of "admin:secret".
			String authKey = userName+":"+password;
			String encodedAuthKey = "Basic "+Base64.encode(authKey);
			String loginId = String.valueOf(SYMClientUtil.getLoginId(request));
			int code = checkJiraServerStatus(serverUrl,encodedAuthKey);
			if(code == HttpURLConnection.HTTP_OK){
				// saveJiraCredentials logs its own failures and does not throw, so the event below
				// is added even when the save did not persist.
				saveJiraCredentials(serverUrl, userName, password, loginId);
				Long customerId = MSPWebClientUtil.getCustomerID(request);
				String owner = DMUserHandler.getDCUser(SYMClientUtil.getLoginId(request));
				DCEventLogUtil.getInstance().addEvent(EventConstant.JIRA_SETTINGS_ENABLED, owner, null, "dc.admin.jira.settings_saved", null, false, customerId);
			}
			// The body is only the status code plus a line break; the page decides what to show
			// from that number.
			response.getWriter().println(code);
		 } catch (Exception e) {
			 logger.log(Level.WARNING, "Exception occured while validating Jira Server details :", e);
		 }
		 // A null forward tells Struts the response has already been written.
		 return null;
	}
	 /**
	  * Upserts the single credentials row: it updates the first existing row, or adds a new one
	  * when the table is empty. One persistence update call then writes whichever change was made.
	  * Exceptions are logged, not propagated.
	  */
	 public void saveJiraCredentials(String jiraServerUrl,String userName, String password, String loginId) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("JiraCredentials"));
			selectQuery.addSelectColumn(Column.getColumn("JiraCredentials","*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject!=null && !dataObject.isEmpty()){
				Row row = dataObject.getRow("JiraCredentials");
				row.set("LOGIN_ID",loginId);
				row.set("JIRA_URL",jiraServerUrl);
				row.set("USER_NAME",userName);
				row.set("PASSWORD",ApiFactoryProvider.getCryptoAPI().encrypt(password,8));
				dataObject.updateRow(row);
			}else{
				Row row = new Row("JiraCredentials");
				row.set("LOGIN_ID",loginId);
				row.set("JIRA_URL",jiraServerUrl);
				row.set("USER_NAME",userName);
				row.set("PASSWORD",ApiFactoryProvider.getCryptoAPI().encrypt(password,8) );
				dataObject.addRow(row);
			}
			SyMUtil.getPersistence().update(dataObject);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while saving Jira Credentials :", e);
		}
	 }
	 /**
	  * Re-tests the saved credentials. With no stored row, the URL stays null and the request URL
	  * becomes "null/rest/api/2/permissions". That string has no protocol, so the probe catches
	  * the resulting exception and 0 is written.
	  */
	 public ActionForward CheckServerStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		 DataObject dataObject =null;
		 String jiraServerUrl=null;
		 String username=null;
		 String password=null;
		 int code=0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("JiraCredentials"));
			selectQuery.addSelectColumn(Column.getColumn("JiraCredentials","*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject!=null && !dataObject.isEmpty()){
				Row row = dataObject.getRow("JiraCredentials");
				jiraServerUrl =(String)row.get("JIRA_URL");
				username = (String)row.get("USER_NAME");
				password = ApiFactoryProvider.getCryptoAPI().decrypt((String)row.get("PASSWORD"), 8);

			}
			String authKey = username+":"+password;
			String encodedAuthKey = "Basic "+Base64.encode(authKey);
			code = checkJiraServerStatus(jiraServerUrl,encodedAuthKey);
			httpServletResponse.getWriter().println(code);	
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while checking Jira Connection status :", e);
		}
		 return null;
	}
	 /**
	  * Same flow as CheckServerStatus, but it probes the fixed plugin resource and echoes its
	  * status code.
	  */
	 public ActionForward checkAddOnStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		 DataObject dataObject =null;
		 String jiraServerUrl=null;
		 String username=null;
		 String password=null;
		 int code=0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("JiraCredentials"));
			selectQuery.addSelectColumn(Column.getColumn("JiraCredentials","*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject!=null && !dataObject.isEmpty()){
				Row row = dataObject.getRow("JiraCredentials");
				jiraServerUrl =(String)row.get("JIRA_URL");
				username = (String)row.get("USER_NAME");
				password = ApiFactoryProvider.getCryptoAPI().decrypt((String)row.get("PASSWORD"), 8);

			}
			String authKey = username+":"+password;
			String encodedAuthKey = "Basic "+Base64.encode(authKey);
			code = checkJiraAddOnInstalled(jiraServerUrl,encodedAuthKey);
			httpServletResponse.getWriter().println(code);	
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while checking Jira Add-on Status :", e);
		}
		 return null;
	}
	 /**
	  * The DeleteQueryImpl has no criteria, so every JiraCredentials row is removed. If the delete
	  * fails, nothing is written and the client receives an empty body.
	  */
	 public ActionForward disableJiraSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		 try {
			SyMUtil.getPersistence().delete(new DeleteQueryImpl("JiraCredentials"));
			Long customerId = MSPWebClientUtil.getCustomerID(httpServletRequest);
			String owner = DMUserHandler.getDCUser(SYMClientUtil.getLoginId(httpServletRequest));
			DCEventLogUtil.getInstance().addEvent(EventConstant.JIRA_SETTINGS_DISABLED, owner, null, "dc.admin.jira.disable.success", null, false, customerId);
			httpServletResponse.getWriter().print("success");
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "Exception occurred while removing Jira credentials ",e);
		}catch(IOException e) {
			logger.log(Level.WARNING, "Exception occured while sending response data ",e);
		}
		 return null;
	}  
	 /**
	  * Sends an authenticated GET to the permissions endpoint and returns the raw HTTP status.
	  * Redirects are not followed, so a 3xx code is returned as is. Any exception, such as a
	  * malformed URL or a refused connection, leaves the result at 0.
	  */
	 public int checkJiraServerStatus(String serverUrl, String encodedAuthKey){
		 int code = 0;
		 
		try{
			// serverUrl is appended to without normalising, so a trailing slash yields a double
			// slash before "rest".
			String requestUri =  serverUrl + "/rest/api/2/permissions";
			URL url = new URL(requestUri);
			HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setInstanceFollowRedirects(false);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("charset", "utf-8");
			httpURLConnection.setRequestProperty ("Authorization", encodedAuthKey);
			httpURLConnection.setUseCaches (false);
			code = httpURLConnection.getResponseCode();
			// A 403 whose X-Seraph-LoginReason header contains either marker becomes 1040,
			// separating credential rejection from other forbidden replies. Appending "" turns a
			// missing header into the text "null", so contains never sees null.
			if(code == HttpURLConnection.HTTP_FORBIDDEN) {
				String responseHeader = httpURLConnection.getHeaderField("X-Seraph-LoginReason")+"";
				if(responseHeader.contains("AUTHENTICATION_DENIED") || responseHeader.contains("AUTHENTICATED_FAILED")) {
					code = 1040;
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while calling Jira API :", e);
		}
		return code;
	}	
	 /**
	  * Same request and 403 handling as checkJiraServerStatus, but aimed at the plugin path built
	  * from the fixed add-on key.
	  */
	 public int checkJiraAddOnInstalled(String serverUrl, String encodedAuthKey){
		 int code = 0;
		 String addOnKey =  "com.medc.jira.desktopcentral-key";
		try{
			String requestUri =  serverUrl + "/rest/plugins/1.0/" + addOnKey;
			URL url = new URL(requestUri);
			HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setInstanceFollowRedirects(false);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("charset", "utf-8");
			httpURLConnection.setRequestProperty ("Authorization", encodedAuthKey);
			httpURLConnection.setUseCaches (false);
			code = httpURLConnection.getResponseCode();
			if(code == HttpURLConnection.HTTP_FORBIDDEN) {
				String responseHeader = httpURLConnection.getHeaderField("X-Seraph-LoginReason")+"";
				if(responseHeader.contains("AUTHENTICATION_DENIED") || responseHeader.contains("AUTHENTICATED_FAILED")) {
					code = 1040;
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while checking in Addon is installed in Jira Server",e);
		}
		return code;
	}
	}
