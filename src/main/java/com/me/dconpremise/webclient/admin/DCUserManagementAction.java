/*
 * Handles the user-management admin screen, choosing one branch by the actionToCall request
 * parameter, compared case-insensitively. The branches render the page, count or end login
 * sessions, save, crop, fetch and delete the caller's profile image, and check a user's email
 * against the mail server or other users. Most branches write a short text reply and return null
 * so no forward follows; others forward to a mapping or delegate to another action. Private
 * helpers count feature use, prepare page attributes and run the email lookup. Any exception
 * inside execute is rethrown wrapped in a RuntimeException.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.authentication.PAM;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.som.AddDomainAction;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.authentication.UserMgmtAction;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class DCUserManagementAction extends UserMgmtAction {

	private static Logger  logger  =  Logger.getLogger("UserManagementLogger");

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		try{
			
		    String actionToCall = request.getParameter("actionToCall");
		    // These two attributes are set on every call, before any branch is chosen;
		    // customersegmentation is always "false".
		    request.setAttribute("customersegmentation", "false");
		    String authType = TwoFactorAction.getTwoFactorAuthType();
		    request.setAttribute("authType", authType);
		    if (actionToCall != null && actionToCall.equalsIgnoreCase("ShowUser")) {
		      logger.log(Level.INFO, "Entered into User Management Action");
		      // Builds 20 random letters and digits from a SecureRandom and stores them in the
		      // session, so each ShowUser render replaces the previous salt.
		      String salt = RandomStringUtils.random(
		        20,
		        0, 
		        0, 
		        true, 
		        true, 
		        null, new SecureRandom());
		      request.getSession().setAttribute("userMgmtPageCsrfPreventionSalt", salt);
		      setAdminTab(request);
		      displayMessage(request);
		      request.setAttribute("isEmailValNeeded", "true");
		      // These URLs point back into this action's own branches, so page scripts can
		      // validate an email without leaving the page.
		      request.setAttribute("emailValidationURL", "userMgmt.do?actionToCall=isUserEmailMailServerConfigured");
		      request.setAttribute("sameEmailValidationURL", "userMgmt.do?actionToCall=isEmailExistForOtherUser");
		      request.setAttribute("mailServerConfigurationURL", "/smtpConfig.do?actionToCall=showSmtpConfig");
		      return mapping.findForward("UAC");
		    }
		   
			  if(actionToCall != null && actionToCall.equalsIgnoreCase("activeSession")) {
				    return mapping.findForward("activeSession");
			  }
			  
		    //logs out all active sessions except the current one
		    if(actionToCall != null && actionToCall.equalsIgnoreCase("logout")){
		    	
		    	String remoteHost = request.getRemoteHost();
				ArrayList<String> sessionIdList = DMOnPremiseUserUtil.getSessionValue();
				String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				HttpSession session = request.getSession();
				String currentSession = (String)session.getAttribute("JSESSIONIDSSO");
				// The caller's own JSESSIONIDSSO value is dropped from the list so the caller
				// stays signed in; if it is null or absent, the list is left unchanged.
				sessionIdList.remove(currentSession);
				DMOnPremiseUserUtil.logoutAllSessions(sessionIdList);        
		        response.getWriter().println(I18N.getMsg("dc.admin.activesession.signoutsuccess", new Object[0]));    
		    	addOrUpdateSessionInvalidatorUsedCount("Kill All Session");
				DCEventLogUtil.getInstance().addEvent(EventConstant.LOGOUT_SUCCESS, loginName, null, "dc.admin.activesession.signout", remoteHost, true);

		       return null;
		    } else if(actionToCall != null && actionToCall.equalsIgnoreCase("deleteActiveSession")) {
		    	// The session parameter must parse as a long; a missing or non-numeric value
		    	// throws and reaches the client as a RuntimeException.
		    	Long session = Long.parseLong(request.getParameter("session"));
		    	PAM.logout(session); 
		    	addOrUpdateSessionInvalidatorUsedCount("Kill Specified Session");
		    	return null;
		    } else if(actionToCall != null && actionToCall.equalsIgnoreCase("getActiveSession")) {
		    	Long accountId = DMOnPremiseUserUtil.getAccountID();
		    	if(accountId!=null){
		    		// The reply is the count of active sessions, for example "3", or the word "No"
		    		// when there are none; a null account id gives an empty reply.
		    		String activeSession = Integer.toString(DMOnPremiseUserUtil.getActiveSession(accountId).size());   
		    		if(activeSession.equals("0")) {
		    		   activeSession = "No";
		    		}
		    		response.getWriter().println(activeSession);            	    	
		    	
		    	}
		    	return null;	
		    } else if(actionToCall != null && actionToCall.equalsIgnoreCase("showLogonDetails")){
		    	long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		       // Only users with the Common_Write role get the LogonDetail forward; anyone else
		       // falls through to the generic response at the end of execute.
		       boolean isAdmin = DMUserHandler.isUserInRole(loginID, "Common_Write");
		       if(isAdmin){
		    	  return mapping.findForward("LogonDetail");
		       }
		    } else if(actionToCall != null && actionToCall.equalsIgnoreCase("saveUserImage")) {
	        	
	        	InputStream fileContent = null;        	
	        	// Boolean.valueOf(null) is false, so a missing isEditImage means a fresh upload;
	        	// each missing geometry parameter defaults to 0, and a non-numeric one throws.
	        	boolean isEditImage = Boolean.valueOf(request.getParameter("isEditImage"));
	        	int x = request.getParameter("x")!=null ?Integer.valueOf(request.getParameter("x")):0;
	        	int y = request.getParameter("y")!=null ?Integer.valueOf(request.getParameter("y")):0;
	        	int width = request.getParameter("cropWidth")!=null ?Integer.valueOf(request.getParameter("cropWidth")):0;
	        	int height = request.getParameter("cropHeight")!=null ?Integer.valueOf(request.getParameter("cropHeight")):0;
	        	int currentWidth = request.getParameter("currentWidth")!=null ?Integer.valueOf(request.getParameter("currentWidth")):0;
	        	int currentHeight = request.getParameter("currentHeight")!=null ?Integer.valueOf(request.getParameter("currentHeight")):0;
	        	
	        
	        	Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();        	
	        	String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

	        	String path = DMWebClientCommonUtil.getWebappsContextPath(request);        	
	        	// Both files are named after the login id under the webapp's images folder: the
	        	// full image in user_full_profile and the cropped one in user_profile.
	        	File fullImagePath = new File(path+File.separator+"images"+File.separator+"user_full_profile"+File.separator+loginId+".png");
	        	File cropPath = new File(path+File.separator+"images"+File.separator+"user_profile"+File.separator+loginId+".png");
				if(!cropPath.exists()){
					ApiFactoryProvider.getFileAccessAPI().createDirectory(cropPath.toString());
				}

				if(!fullImagePath.exists()){
					ApiFactoryProvider.getFileAccessAPI().createDirectory(fullImagePath.toString());
				}
				
				if (!isEditImage)
				{
					// With no uploaded file, fileContent stays null and ImageIO.read then throws,
					// which ends in a RuntimeException.
					FormFile formFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "imageFile");
					if (formFile != null){
						fileContent = formFile.getInputStream();
					}
				} else
				{
					// In edit mode the full image saved earlier is read again, so a new crop
					// starts from the stored full image instead of a new upload.
					fileContent = new FileInputStream(fullImagePath);
				}
				BufferedImage image = ImageIO.read(fileContent);
				// The source is first scaled to currentWidth by currentHeight, the size shown on
				// the page, so the crop box is measured in that space: an 800x600 image shown at
				// 400x300 with x=50, y=50 and a 200x200 box takes that region of the 400x300 copy.
				BufferedImage outputImage = new BufferedImage(currentWidth, currentHeight, image.getType());
				Graphics2D g2d = outputImage.createGraphics();
				g2d.drawImage(image, 0, 0, currentWidth, currentHeight, null);
				g2d.dispose();

				// Cropping happens only when both crop sizes are positive; otherwise the scaled
				// image is saved whole, and a box reaching outside the scaled image makes
				// getSubimage throw.
				if (width > 0 && height > 0) {
					outputImage = outputImage.getSubimage(x, y, width, height);			
				}			
							
				// The full path gets the decoded image at its own size, while the profile path
				// gets the scaled and possibly cropped copy, both written as PNG.
				ImageIO.write(image, "png", fullImagePath);
				ImageIO.write(outputImage, "png", cropPath);
				addOrUpdateProfilePictureUsedCount();
				DCEventLogUtil.getInstance().addEvent(EventConstant.PICTURE_SAVED, loginName, null, "dc.admin.profile_picture_saved", null, true);
		    	return null;
	        }
		    
		   else if(actionToCall != null && actionToCall.equalsIgnoreCase("getUserImage")) {
	        	// The reply is a web path, not image data; users without a cropped image get the
	        	// default thumbnail path.
	        	String image = "/images/user-thumbnail.png";        
	        	Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        	File imagePath = new File(DMWebClientCommonUtil.getWebappsContextPath(request)+File.separator+"images"+File.separator+"user_profile"+File.separator+loginId+".png");
	        	if(imagePath.exists()){
	        		image = "/images/user_profile/"+loginId+".png";
	        	}		        		
	        	response.getWriter().println(image);
		    	return null;
	        }
	        else if (actionToCall != null && actionToCall.equalsIgnoreCase("deletePicture")) {
	        	Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        	String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	        	String imagePath = DMWebClientCommonUtil.getWebappsContextPath(request)+File.separator+"images"+File.separator+"user_profile"+File.separator+loginId+".png";
	        	// Both the cropped and the full image of the caller are deleted, and the removal
	        	// is logged through the framework event log utility.
	        	ApiFactoryProvider.getFileAccessAPI().deleteFile(imagePath);
	        	imagePath = DMWebClientCommonUtil.getWebappsContextPath(request)+File.separator+"images"+File.separator+"user_full_profile"+File.separator+loginId+".png";
	        	ApiFactoryProvider.getFileAccessAPI().deleteFile(imagePath);
				com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil.getInstance().addEvent(EventConstant.PICTURE_REMOVED, loginName, null, "dc.admin.profile_picture_removed", null, true);
		    	return null;
	        }
		   else if(actionToCall != null && actionToCall.equalsIgnoreCase("uploadOriginalImage")) {        	        	
	        	Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        	// Prefers the full image path; if that file is absent, the reply falls back to the
	        	// cropped image path whether or not that file exists.
	        	String image = "/images/user_profile/"+loginId+".png";
	        	File imagePath = new File(DMWebClientCommonUtil.getWebappsContextPath(request)+File.separator+"images"+File.separator+"user_full_profile"+File.separator+loginId+".png");
	        	if(imagePath.exists()){
	        		image = "/images/user_full_profile/"+loginId+".png";
	        	}		        		
	        	response.getWriter().println(image);
		    	return null;
	        } 

	        	
			else if (actionToCall != null && actionToCall.equalsIgnoreCase("isUserEmailMailServerConfigured")) {
				// The userID parameter is used as a login id, mapped to a user id and then to that
				// user's email. The reply is "false" only when DCRoleManagementAction finds that
				// email differs from the mail server's; a missing or empty parameter replies
				// "true". After the writer is closed, control continues to the generic response
				// below.
				String loginIDStr = request.getParameter("userID");
				PrintWriter out = response.getWriter();
				String resp = "true";
				if(loginIDStr != null && !loginIDStr.isEmpty()){
					Long loginID = Long.parseLong(loginIDStr);
					Long userID = DMUserHandler.getDCUserID(loginID);
					String userEmailID = DMUserHandler.getUserEmailID(userID);
					DCRoleManagementAction dcRMA = new DCRoleManagementAction();
					if (!dcRMA.isUserMailServerEmailSame(userEmailID)) {
						resp = "false";
					}
				}
				out.print(resp);
				out.close();
			}else if (actionToCall != null && actionToCall.equalsIgnoreCase("isEmailExistForOtherUser")) {
				String loginIDStr = request.getParameter("loginID");
				PrintWriter out = response.getWriter();
				String resp = "true";
				if(loginIDStr != null && !loginIDStr.isEmpty()){
					Long loginID = Long.parseLong(loginIDStr);
					Long userID = DMUserHandler.getDCUserID(loginID);
					String userEmailID = DMUserHandler.getUserEmailID(userID);
					// The reply is "true" when some other user already has this email, otherwise
					// "false".
					resp = isEmailExistForOtherUser(userEmailID, userID).toString();				}
				out.print(resp);
				out.close();
			} else if (actionToCall != null && actionToCall.equalsIgnoreCase("getAvailableList")) {
				// Delegates to AddDomainAction, whose forward is returned unchanged.
				return new AddDomainAction().getAvailableList(mapping, form, request, response);
			} else if (actionToCall != null && actionToCall.equalsIgnoreCase("checkUserIsVaild")) {
	        return super.checkUserIsVaild(mapping, form, request, response);
	      }
	      
	      // Reached by a missing or unknown actionToCall, by a non-admin showLogonDetails call,
	      // and by the two email checks, which fall through after writing their reply.
	      return WebViewAPI.sendResponse(request, response, false, "", null);
	    }
	    catch (Exception ex) {
	      throw new RuntimeException(ex);
	    }
	  }
	  

	/**
	 * The counter is stored as a string in user-management parameters: the first use writes "1"
	 * and later uses parse the value and add one, so "4" becomes "5". A non-numeric stored value
	 * throws inside the try and is only logged as a warning.
	 */
	private void addOrUpdateSessionInvalidatorUsedCount(String paramName) throws Exception{
		try {
			int usedCount = 1;
			Object count = UserMgmtUtil.getUserMgmtParameter(paramName);

			if (count != null) {
				usedCount = Integer.parseInt(count.toString());
				UserMgmtUtil.updateUserMgmtParameter(paramName, (usedCount+1)+"");
			}
			else {
				UserMgmtUtil.updateUserMgmtParameter(paramName, usedCount+"");
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception while addOrUpdate SessionInvalidator Used Count:", e);
		}
	}
	
	
	
	private void addOrUpdateProfilePictureUsedCount() throws Exception{
		try {
			logger.log(Level.INFO,"Inside addOrUpdateProfilePictureUsedCount method");
			int usedCount = 1;
			Row row = null;

			Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

			// The usage row is keyed by the current user id together with the parameter name
			// "Profile Picture".
			Criteria criteria = new Criteria(Column.getColumn("ProfilePictureUsageDetails", "USER_ID"), userId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ProfilePictureUsageDetails", "PARAM_NAME"), "Profile Picture", QueryConstants.EQUAL,false));
			DataObject dataObject =SyMUtil.getPersistence().get("ProfilePictureUsageDetails", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				row =  dataObject.getFirstRow("ProfilePictureUsageDetails");
				// An existing row gets its stored value plus one, for example 2 becomes 3;
				// resetting USER_ID and PARAM_NAME writes back the same values.
				usedCount = Integer.valueOf(row.get("PARAM_VALUE").toString()) + 1;
				
				row.set("USER_ID", userId);
				row.set("PARAM_NAME", "Profile Picture");
				row.set("PARAM_VALUE", usedCount);
				dataObject.updateRow(row);
				SyMUtil.getPersistence().update(dataObject);

				logger.log(Level.INFO,loginName+" user changes profile picture for "+usedCount+" times");
			}
			else {
				// With no existing row, a new one is added holding the starting count of 1.
				row = new Row("ProfilePictureUsageDetails");
				row.set("USER_ID", userId);
				row.set("PARAM_NAME", "Profile Picture");
				row.set("PARAM_VALUE", usedCount);
				dataObject =SyMUtil.getPersistence().constructDataObject();
				dataObject.addRow(row);
				SyMUtil.getPersistence().add(dataObject);

				logger.log(Level.INFO,"Profile picture set for user "+loginName);
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception in add or update profile picture used count",ex);
		}
	}
	
    /**
     * Marks Admin as the selected tab and usermgmt as the tree element, and sets the demo-mode
     * flag as the string "true" or "false". When spiceUserInfo is "true", spiceworksEnabled is set
     * to "false" only if the isSpiceworksEnabled parameter is missing or not "enabled".
     */
    private void setAdminTab(HttpServletRequest request){
    	String spiceUserInfo = request.getParameter("spiceUserInfo");
    	request.getSession().setAttribute("selectedTab", "Admin");
    	request.setAttribute("selectedTreeElem", "usermgmt");
    	String isDemoMode =String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
    	request.setAttribute("isDemoMode",isDemoMode);
    	boolean isDesktopCentral = DMApplicationHandler.getInstance().getDesktopModuleState();
    	request.setAttribute("isDesktopCentral",isDesktopCentral);
    	if(isDemoMode.equals("true")){
    		request.setAttribute("demoModeMessage","Running in restricted Mode");
    	}
    	if(spiceUserInfo != null && spiceUserInfo.equalsIgnoreCase("true")){
    		if(SyMUtil.getSyMParameter("isSpiceworksEnabled") == null || !SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled")){
    			logger.log(Level.SEVERE, "SpiceworksNotEnabled", SyMUtil.getSyMParameter("isSpiceworksEnabled"));
    			request.setAttribute("spiceworksEnabled", "false");
    		}
    		request.setAttribute("spiceUserInfo", spiceUserInfo);
    	}
	}
    private void displayMessage(HttpServletRequest request){
    	try
    	{
    		// Counts DCLoginExtn rows whose SCOPE is 1 or 2; any such row hides the
    		// SCOPE_NOT_CONFIGURED message.
    		int scopeUserCount = DBUtil.getRecordCount("DCLoginExtn", "LOGIN_ID", new Criteria(new Column("DCLoginExtn", "SCOPE"), new int[]{1,2}, QueryConstants.IN));
    		if(scopeUserCount != 0){
    			MessageProvider.getInstance().hideMessage("SCOPE_NOT_CONFIGURED");
    		}
    		Long customerID = MSPWebClientUtil.getCustomerID(request);
    		MessageProvider msgPro = MessageProvider.getInstance();
    		// The flag is public state on the shared provider; it is turned off for this one
    		// lookup and set back to true after it.
    		msgPro.isAutoCloseCountFromBackEnd = false;
    		Properties msgProperty = msgPro.getPropertiesList("USER_ADMIN_PAGE", null, customerID,request);
    		msgPro.isAutoCloseCountFromBackEnd = true;
    		request.setAttribute("messageProperties",msgProperty);
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.SEVERE,"Exception in retrieving the DCLoginextn table",ex);
    	}
    }
    /**
     * Joins AaaUser with its login and contact rows, leaving out the given user and the id
     * returned by DBUtil.getUVHValue("AaaUser:user_id:3"). It then compares each non-empty EMAILID
     * with emailID, ignoring case, and stops at the first match. The result is also saved as a
     * user parameter for userID. On any exception it logs and returns the value found so far,
     * which is false if no match was reached.
     */
    private Boolean isEmailExistForOtherUser(String emailID, Long userID)
    {
    	Boolean isEmailExist=false;
    	try{
    		SelectQuery selectUserEmail = new SelectQueryImpl(Table.getTable("AaaUser")); 
    		selectUserEmail.addJoin(new Join("AaaUser", "AaaLogin", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
    		selectUserEmail.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
    		selectUserEmail.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, Join.INNER_JOIN));
    		selectUserEmail.addSelectColumn(new Column("AaaContactInfo","*"));
    	    ArrayList criteriaList = new ArrayList();
    	    criteriaList.add(userID);
    	    criteriaList.add(DBUtil.getUVHValue("AaaUser:user_id:3"));
    	    selectUserEmail.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"), criteriaList.toArray(), QueryConstants.NOT_IN));    	    
    	    DataObject dataObject =com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectUserEmail);    	    
    	    if((dataObject != null) && (!dataObject.isEmpty())){
    	    	for (Iterator itr = dataObject.getRows("AaaContactInfo"); itr.hasNext();) {
	    	    	Row userContactRow = (Row)itr.next();
	    	    	String userEmail  = (String)userContactRow.get("EMAILID");
	    	    	if((userEmail != null) && (!userEmail.equalsIgnoreCase(""))){
	    	    		// A null emailID throws here as soon as another user has an email, and the
	    	    		// catch below then yields false.
	    	    		if(emailID.equalsIgnoreCase(userEmail)){
	    	    			isEmailExist= true;
	    	    			break;
	    	    		}
	    	    	} 
				}
    	    }
    		SyMUtil.updateUserParameter(userID, "isEmailExistForOtherUser", isEmailExist.toString());
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE,"Exception in retrieving the isEmailExistForOtherUser data for deleting user",e);
    	}
    	return isEmailExist;
    }
}
