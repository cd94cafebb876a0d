/*
 * Runs the admin page that lets remote computers reach the server's PostgreSQL database. It grants
 * and revokes host entries in pg_hba.conf, records those hosts through RemoteDBAccessUtil, and
 * changes the password stored under r_password. showRemoteDBAccess renders the page, puts a fresh
 * random salt in the cache and shows any pending result message from the cache. The save, revoke
 * and reset actions first require the Settings_Write role and a matching salt. They then do their
 * work, store a message with saveMessageToCache and redirect back to showRemoteDBAccess, which
 * shows that message and clears it. A password change goes to the database first and is then
 * written, encrypted, into the DB params file.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistenceUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.util.PgsqlHbaConfUtil;
import com.me.devicemanagement.onpremise.webclient.admin.ScheduledDBBackupAction;
import com.zoho.mickey.exception.PasswordException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import com.adventnet.sym.server.util.EventConstant;

public class RemoteDBAccessAction extends DispatchAction
{
	private static Logger logger = Logger.getLogger("RemoteDBAccessLog");
	private final String remoteAccess_VIEWNAME = "REMOTE_DB_ACCESS_SETTING_PAGE";
	/**
	 * Used both as the cache key for the page salt and as the request parameter name, so csrfCheck
	 * compares the cached value with the submitted field of the same name.
	 */
	private static final String CSRF_SALT_KEY_NAME = "remoteDBPageCsrfPreventionSalt";
	/**
	 * These two cache entries carry a result from an action to the page after the redirect. Only
	 * the message entry is removed after display; the type entry stays until saveMessageToCache
	 * overwrites it.
	 */
	private final String remoteAccess_Message_Key    = "RAMessage";
	private final String remoteAccess_Message_Type   = "RAMessageType";
	private final int remoteDBAccessViewToolId = 91100;
	private static final String NOT_AUTHORIZED = "notAuthorized";
	
	
	/**
	 * Each lookup that can fail is wrapped separately, so a missing login name or password still
	 * renders the page with defaults.
	 */
	public ActionForward showRemoteDBAccess(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
	{
		logger.log(Level.INFO,"loading RemoteDB Access Page!!!");
		CacheAccessAPI cacheApi = ApiFactoryProvider.getCacheAccessAPI();
		
		try{
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			request.setAttribute("loginUserName", loginUserName);	
		}
		catch(Exception e){
			logger.log(Level.SEVERE,"Unable to get username for RemoteDBAccess page",e);
		}
		// Defaults to "true" and is switched to "false" below when no usable password is found.
		request.setAttribute("IsPwdAvail", "true");
		request.setAttribute("ToolId", remoteDBAccessViewToolId);
		
		String pwd = "";
		// If reading the password throws, pwd stays empty and the page behaves as if no password
		// were set.
		try {
			pwd = getRemoteDBPasssword();
			}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Unable to retrive remote db password",e);
		}
		
		// Null, empty and the literal "medc" all count as no password set, which unhides the
		// REMOTE_DB_ACCESS message for this view.
		if(pwd == null || pwd.isEmpty()||pwd.equals("medc")) {
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			MessageProvider msgPro = MessageProvider.getInstance();
			// The flag is a field on the shared MessageProvider instance, so it is switched off
			// only around this lookup and set back to true right after.
			msgPro.isAutoCloseCountFromBackEnd = false;
			msgPro.unhideMessage("REMOTE_DB_ACCESS");
			Properties msgProperty = msgPro.getPropertiesList(remoteAccess_VIEWNAME, null, customerID, request);
			msgPro.isAutoCloseCountFromBackEnd = true;
			request.setAttribute("messageProperties", msgProperty);
			request.setAttribute("IsPwdAvail", "false");
		}
		
		// Builds 20 random letters and digits from SecureRandom. Each page load stores a new salt
		// under the same cache key, and csrfCheck later compares that salt with the posted form
		// field.
		final String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
		cacheApi.putCache(CSRF_SALT_KEY_NAME, salt,4);
		request.setAttribute("remoteDBPageCsrfPreventionSalt", salt);
		request.setAttribute("selectedTreeElem", "remoteDB");
		request.setAttribute("selectedTab","Admin");
		request.setAttribute("customersegmentation", "false");
		final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
		request.setAttribute( "isDemoMode" , isDemoMode );

		Object msgObj = cacheApi.getCache(remoteAccess_Message_Key,4);
		if(msgObj != null)
		{
			// Unboxes the type entry on the assumption that saveMessageToCache stored it together
			// with the message.
			boolean isSuccess = (Boolean)cacheApi.getCache(remoteAccess_Message_Type,4);
			if(isSuccess)
			{
				request.setAttribute("successMsg", msgObj);
			}
			else
			{
				request.setAttribute("errorMsg", msgObj);
			}
		}
		// Removing the message after reading it means a result is shown only on the first load
		// after the redirect.
		cacheApi.removeCache(remoteAccess_Message_Key,4);
		return mapping.findForward("remoteDBAccess");
	}
	
        
	/**
	 * Reads server.home/conf/system_properties.conf, sets ignore.db.auto.port.detect.handling to
	 * the given flag and writes the file back. It is called with true after a host is granted, and
	 * with false from checkDisableAutoPortChangeHandling.
	 */
	private void disableAutoPortChangeHandling(boolean isDisable) throws Exception{
		  String systemPropertyFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "system_properties.conf";
	      Properties systemProperties = FileAccessUtil.readProperties(systemPropertyFileName);
	      if (systemProperties != null) {
	    	  systemProperties.setProperty("ignore.db.auto.port.detect.handling", String.valueOf(isDisable));
	      }
	      FileAccessUtil.storeProperties(systemProperties, systemPropertyFileName, false);

	}

	private void checkDisableAutoPortChangeHandling() throws Exception{
		String dbHome = System.getProperty("db.home");
		String[] excludeLocalhostFromList = {"127.0.0.1/32","localhost","::1/128"};
		PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+File.separator+"data"+File.separator+"pg_hba.conf");
		
		List<String> excludeList = new ArrayList<String>(excludeLocalhostFromList.length);
		for (String s : excludeLocalhostFromList) {
			excludeList.add(s);
		}
		List computerList = util.getGrantedHostList();
		
		if (!computerList.isEmpty())
		{
			// removeAll drops every occurrence of each loopback entry, not just the first.
			computerList.removeAll(excludeList);
		}
		
	    if(computerList.size() <= 0) {
	    	disableAutoPortChangeHandling(Boolean.FALSE);
	    }
	}	
	
	/**
	 * Writes JSON straight to the response and returns null, so Struts forwards nowhere. If an
	 * exception occurs it is only logged and no body is written.
	 */
	public ActionForward isComputerAlreadyExist(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
		logger.log(Level.INFO, "IsComputer already exist check started");
		String computer = request.getParameter("computer");
		JSONObject result = new JSONObject();
		try{
			// isExist starts as true and becomes false only when the util reports the name absent;
			// the localized message is added only in the exists case.
			result.put("isExist", true);
			if(!RemoteDBAccessUtil.isComputerExist(computer)){
				result.put("isExist", false);
			}else{
				String already_exist = I18N.getMsg("dc.remotedbaccess.computer_exist");
				result.put("message", already_exist);
			}
			
			response.setContentType("application/json");
			final PrintWriter out = response.getWriter();
			out.print(result);
			out.flush();
		}catch(Exception e){
			logger.log(Level.SEVERE,"Error while checking computer name " +computer,e);
		}
		
		return null;
	}
	
	/**
	 * Steps in order: role check, salt check, name validation, duplicate check, database insert,
	 * pg_hba.conf grant, port flag, event log, then an optional password change.
	 */
	public ActionForward saveRemoteComputerName(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
		logger.log(Level.INFO,"saveRemoteComputer name");
		String message = "";
		String dbHome = System.getProperty("db.home");
		if (adminRoleCheck(request, response)) {
		    return mapping.findForward(NOT_AUTHORIZED);
		}        
		if (csrfCheck(request))
		{
			logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
			try
			{
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
			} 
			catch (final IOException e)
			{
				logger.log(Level.SEVERE, "Error rejecting request",e);
			}
			return null;
		}
		
		String computerName = request.getParameter("remoteDBComputerName");
		computerName = computerName.trim();
		String password = request.getParameter("DBPWD");
		Long userId = 0l;
		String invalid_name = "";
		String already_exist = "";
		String passwordSaveFailed = "";
		String failure = "";
		// All lookups share one try, so a failure leaves the later message strings empty and
		// userId at 0.
		try{
			userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			failure = I18N.getMsg("dc.remotedbaccess.grant_failure");
			invalid_name = I18N.getMsg("dc.remotedbaccess.invalid_name");
			already_exist = I18N.getMsg("dc.remotedbaccess.computer_exist");
			passwordSaveFailed = I18N.getMsg("dc.remotedbaccess.db_pwd_change_fail");
		}catch(Exception e){
			logger.log(Level.SEVERE,"Error while getting logged in user id",e);
		}
		if(isValidComputerName(computerName)){
			try{
				String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				if(!RemoteDBAccessUtil.isComputerExist(computerName)){
					int result = RemoteDBAccessUtil.addRemoteComputerToDB(computerName, userId);
					// The pg_hba.conf grant and the port flag are applied only when the insert
					// returns 1000; any other result stores no message.
					if (1000 == result) {
						PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+File.separator+"data"+File.separator+"pg_hba.conf");
						util.grantAccessForHost(computerName, "medc");
				    	disableAutoPortChangeHandling(Boolean.TRUE);
					    String messageKey = "desktopcentral.webclient.admin.RemoteDBAccessAction.DB_Access_Privilege_Succ_Msg";
			        	DCEventLogUtil.getInstance().addEvent(901, userName, null,messageKey , computerName, false);
						message = I18N.getMsg(messageKey, new Object[] {computerName});
						logger.log(Level.INFO,"DB Access privilege is granted successfully to " + computerName);
					     // The password is optional. If saving it fails after the host was already
					     // granted, the page reports the password failure rather than the grant.
					     if(password != null && !password.isEmpty() ) {
					    	 try{						    		
					    		 updateRemoteUserCredential(password,userName);
					    		 saveMessageToCache(message,true);
					    	 }catch(Exception e) {
					    		 logger.log(Level.SEVERE,"Error while saving the password",e);
					    		 saveMessageToCache(passwordSaveFailed,false);
					    	 }
					     }else {
					    	 saveMessageToCache(message,true);
					    	
					     }	                                						
					}					
				}else{
				    saveMessageToCache(already_exist,false);	    
				}				
			}catch(Exception e){
				logger.log(Level.SEVERE,"Error while saving the remote computer and/or password",e);
				saveMessageToCache(failure,false);	
			}
		}else{
    		saveMessageToCache(invalid_name,false);			
		}	
		// Every path past the two checks redirects to showRemoteDBAccess, which displays whatever
		// message was cached above.
		QuickLoadUtil.redirectURL("/remoteDBAccess.do?actionToCall=showRemoteDBAccess",request,response);
    	return null;
	}
	
	/**
	 * Uses the same role and salt gates as the other write actions. A missing or empty DBPWD
	 * changes nothing and redirects without a message.
	 */
	public ActionForward resetRemoteDBAccessPassword(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		logger.log(Level.INFO,"Reset the RemoteDbPassword starts");
		if (adminRoleCheck(request, response)) {
		    return mapping.findForward(NOT_AUTHORIZED);
		}        
		if (csrfCheck(request))
		{
			logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
			try
			{
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
			} 
			catch (final IOException e)
			{
				logger.log(Level.SEVERE, "Error rejecting request",e);
			}
			return null;
		}
		String newPassword = request.getParameter("DBPWD");
		if(newPassword != null && !newPassword.isEmpty() ) {
			try{					
				updateRemoteUserCredential(newPassword,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
				saveMessageToCache(I18N.getMsg("dc.remotedbaccess.db_pwd_change"),true);
			 }catch(Exception e) {
				 logger.log(Level.SEVERE,"Error while resetting the password",e);
			     // This lookup is wrapped separately because the I18N call that builds the failure
			     // message can itself throw.
			     try{
			    	 saveMessageToCache(I18N.getMsg("dc.remotedbaccess.db_pwd_change_fail"),false);
			     }catch(Exception e1){
			    	 logger.log(Level.SEVERE,"Error while gettin I18N Key in remote db access");
			     }
			}
		}
		QuickLoadUtil.redirectURL("/remoteDBAccess.do?actionToCall=showRemoteDBAccess",request,response);
		return null;
	}

	/**
	 * The computer name used for the revoke is looked up from ComputerId. The ComputerName
	 * parameter only fills the failure message.
	 */
	public ActionForward revokeRemoteDBAccess(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException{
		logger.log(Level.INFO,"revokeRemoteDBAccess started");
		String dbHome = System.getProperty("db.home");
		if (adminRoleCheck(request, response)) {
		    return mapping.findForward(NOT_AUTHORIZED);
		}        
		if (csrfCheck(request)) {
			logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
			try{
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
			}
			catch (final IOException e) {
				logger.log(Level.SEVERE, "Error rejecting request",e);
			}
			return null;
		}
		String compId = request.getParameter("ComputerId");
		String compName = request.getParameter("ComputerName");
		String errorMsg = "";
		try{
			errorMsg += I18N.getMsg("dc.remotedbaccess.revoke_failure",new Object[] {compName} );
		}catch(Exception e){
			logger.log(Level.SEVERE,"Error while getting logged in user id",e);
		}
		// Long.decode also accepts hex and octal forms, for example "0x1F" gives 31. A missing or
		// malformed id throws NumberFormatException out of this method.
		Long computerId =  Long.decode(compId);
		String computerName = RemoteDBAccessUtil.getRemoteDBComputerNameById(computerId);
		if(computerName != null){
		    try{
				int result = RemoteDBAccessUtil.deleteRemoteComputer(computerId);
				// The host is removed from pg_hba.conf only after the database row is deleted with
				// result 1000.
				if(1000 == result) {
					PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+File.separator+"data"+File.separator+"pg_hba.conf");
					util.revokeAccessForHost(computerName);
					String messageKey = "desktopcentral.webclient.admin.RemoteDBAccessAction.DB_Access_Revoke_Succ_Msg";
			        DCEventLogUtil.getInstance().addEvent(902, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null,messageKey, computerName, false);
					saveMessageToCache(I18N.getMsg(messageKey, new Object[] {computerName}),true);
					logger.log(Level.INFO,"removing access for computer Name"+computerName);
				}else {
					    logger.log(Level.SEVERE,"Error while removing access for computer "+computerName);
    					saveMessageToCache(errorMsg,false);
				}		
				// Runs after both a success and a non-1000 result, but is skipped when an
				// exception is thrown above.
				checkDisableAutoPortChangeHandling();
			}
		    catch(Exception e) {
		    	logger.log(Level.SEVERE,"Error while removing access for computer "+computerName,e);
		    	saveMessageToCache(errorMsg,false);
		    }		
		}
		else{
			saveMessageToCache(errorMsg,false);
		}
    	QuickLoadUtil.redirectURL("/remoteDBAccess.do?actionToCall=showRemoteDBAccess",request,response);
		return null;
	}
	
	/**
	 * The database password is changed first and the config second. changePassword throws on
	 * failure, so the config is rewritten only after the database change succeeded.
	 */
	private void updateRemoteUserCredential(String newPassword,String username ) throws PasswordException, IOException, PersistenceException{
		changePassword(newPassword);
		// A false return from the config rewrite becomes an IOException so callers report failure.
		// A failure to log the event is only logged and does not fail the update.
		if (updateRemoteDBPasswordInDBConf(newPassword)) {
			try {
				DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_DB_ACCESS_PASSWORD_CHANGE,username , null,"dc.remotedbaccess.db_pwd_change" , null, false);
			} catch(Exception e){
				logger.log(Level.SEVERE,"Error while getting I18N value",e);
			}
			logger.info("RemoteDB password updated in config");
		}
		else {
		logger.log(Level.SEVERE,"Unable to update RemoteDB password in config");
		throw new IOException("Unable to update RemoteDB password in config");
		}
}
	
	/**
	 * Any failure is logged as a warning and rethrown as an unchecked exception, so callers can
	 * tell whether the password actually changed.
	 */
	private void changePassword(String newPassword) {
		
		   Connection connection = null;
		   try {
	            Properties dbProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
	            // Reads the stored r_password, falling back to "medc", and connects with the main
	            // url, username and password from the same params file.
	            String readOnlyPass = dbProps.getProperty("r_password", "medc");
	            connection = DriverManager.getConnection(dbProps.getProperty("url"),dbProps.getProperty("username"), dbProps.getProperty("password"));
	            // Passes the literal "medc", the stored r_password value and the new password, as
	            // they stand, to the adapter on that connection.
	            RelationalAPI.getInstance().getDBAdapter().changePassword("medc",readOnlyPass,newPassword,connection);
	        }  catch (final Exception ex) {
	        	logger.log(Level.WARNING,"Ëxception occurred while resetting the password. Exception : ",ex);
	        	throw new RuntimeException(ex);
	        }
		  finally {
		    	// The connection is closed on both success and failure; a close error is logged
		    	// and not rethrown.
		    	try {
					if(connection!=null && !connection.isClosed()) {
						connection.close(); 
					}
				}catch(Exception c) {
					logger.log(Level.SEVERE,"Error while closing the connection",c);  
				}
		 }
	        
		}
	
	  /**
	   * Encrypts the password, then rebuilds the params file line by line. Each line is trimmed
	   * and ended with "\n". The first line that matches r_password, with optional leading '#' and
	   * then '=' or a space, is replaced by r_password=<encrypted>; later matches are dropped and
	   * the line is appended if none matched. Example: "url=x", "#r_password=a", "r_password b"
	   * become "url=x", "r_password=<encrypted>".
	   */
	  public static boolean updateRemoteDBPasswordInDBConf(String password) throws IOException, PersistenceException, PasswordException {
	        String fileNameWithAbsolutePath = PersistenceInitializer.getDBParamsFilePath();
	        File dbparamsPath = new File(fileNameWithAbsolutePath);
	        // Encryption runs before the try, so a failure here throws to the caller instead of
	        // returning false.
	        password = PersistenceUtil.getDBPasswordProvider("postgres").getEncryptedPassword(password);
	        StringBuffer buffer = new StringBuffer();
	        BufferedReader br = null;
	        BufferedWriter bw = null;
	        FileReader fr = null;
	        FileWriter fw =null;
	      try{
	    	  fr = new FileReader(dbparamsPath);
		      br = new BufferedReader(fr);
		      String str = br.readLine();
		      boolean addedNewPassword = false;
		      Pattern.compile("(#*)(r_password)(=| ).*"); // No I18N
		      while (str != null) {
		          str = str.trim();

		          if (str.matches("(#*)(r_password)(=| ).*")) { // No I18N
		              if(!addedNewPassword) {
		                  buffer.append("r_password=" + password + "\n"); // No I18N
		                  addedNewPassword = true;
		              }
		          }
		          else {
		              buffer.append(str+"\n");
		          }

		          str = br.readLine();
		      }

		      // Covers files with no r_password line at all, so the key always ends up in the
		      // output.
		      if (!addedNewPassword) {
		          buffer.append( "r_password=" + password + "\n" ); // No I18N
		          addedNewPassword = true;
		      }
		      // The file is opened for writing only after it has been read completely, because
		      // opening a FileWriter truncates it.
		      fw = new FileWriter(dbparamsPath);
		      bw = new BufferedWriter(fw);
			  bw.write(buffer.toString());
		} catch(Exception ex) {
			logger.log(Level.SEVERE,"Error while updating remote access db password",ex);
			return false;
			}
    finally {
            // Closing br also closes fr, and closing bw flushes the buffered content into fw
            // before fw is closed.
            try
            {
                if (br != null)
                {
                    br.close();
                }
                if (bw != null)
                {
                    bw.close();
                }
                if (fr != null)
                {
                    fr.close();
                }
                if (fw != null)
                {
                    fw.close();
                }
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, "Error while closing stream", e);
            }
        }
	        
	    return true;   
	  }
	  
	  /**
	   * Passes the stored r_password value, or the literal "medc" when it is absent, to the
	   * postgres password provider and returns the result.
	   */
	  private String getRemoteDBPasssword() throws Exception {
		  Properties dbProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
          String readOnlyPass = dbProps.getProperty("r_password", "medc");
          return PersistenceUtil.getDBPasswordProvider("postgres").getPassword(readOnlyPass);
	  }
	  
	  /**
	   * The password check is left to ScheduledDBBackupAction.isValidAdminCheck. isValidAdmin
	   * stays false unless that check returns true, including when it throws, and the JSON is
	   * written in every case.
	   */
	  public ActionForward validateUserAdminUser(final ActionMapping mapping, final ActionForm form,
	            final HttpServletRequest request, final HttpServletResponse response) throws IOException{
	        logger.log(Level.INFO, "Validating adming User");
	        String password = request.getParameter("password");
	        JSONObject result = new JSONObject();
	        try{
	            result.put("isValidAdmin", false);	   
	            if(ScheduledDBBackupAction.getInstance().isValidAdminCheck(password, request)) {
	            	result.put("isValidAdmin", true);	            	
	            }
	        }
	        catch(Exception e){
	        	logger.log(Level.SEVERE,"Error while checking current user is a admin user to show the remoteDB password",e);
	        }
	        response.setContentType("application/json");
	        final PrintWriter out = response.getWriter();
	        out.print(result);
	        out.flush();        
	        return null;
	    }     
	  
	    /**
		 * This method is used for CSRF Check verification for the given salt.
		 */
		private boolean csrfCheck(HttpServletRequest request){
			final String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME,4);
			final String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
			// Returns false, meaning the request passes, only when both salts are present and
			// equal.
			if(csrfPreventionSaltFromSession!=null && csrfPreventionSaltFromRequest!=null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)){
				return false;
			}
			// On a failed check the pending page message is cleared so no stale result shows on
			// the next load.
			ApiFactoryProvider.getCacheAccessAPI().removeCache(remoteAccess_Message_Key,4);
			return true;
		}
	    
		/**
		 * This method is used for Admin role verification for current logged in user.
		 */
		private boolean adminRoleCheck(final HttpServletRequest request, final HttpServletResponse response) {
		    // The return value is inverted: true means the user lacks Settings_Write and the
		    // caller must reject the request.
		    boolean isAdminUser = request.isUserInRole("Settings_Write");
		    if (!isAdminUser) {
			logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
			try {
				ApiFactoryProvider.getCacheAccessAPI().removeCache(remoteAccess_Message_Key,4);
				request.setAttribute("setFooter", "false");				
			} catch (Exception e) {
			    logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
			}
			return true;
		    } else {
			return false;
		    }
		}
		
		/**
		 * An empty name passes, because the loop never runs and true is returned.
		 */
		private static boolean isValidComputerName(String name) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (Character.isWhitespace(c) || Character.isISOControl(c) || Character.isSpaceChar(c) || c == ';' || c == ':') {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Writes both entries in cache scope 4, the same scope that showRemoteDBAccess reads and
		 * clears.
		 */
		private void saveMessageToCache(String message,boolean isSuccess) {
			CacheAccessAPI cacheApi = ApiFactoryProvider.getCacheAccessAPI();
			cacheApi.putCache(remoteAccess_Message_Key,message,4);
			cacheApi.putCache(remoteAccess_Message_Type,Boolean.valueOf(isSuccess),4);
		}
}
