/*
 * Struts dispatch handlers for the software package repository network share; each reads request
 * parameters and prints a plain-text result straight into the response instead of forwarding.
 * createShareFolder removes the existing DCSWRepository share and creates one at the requested
 * path. When the path has moved, it copies the old folder's contents over and then deletes the old
 * folder. validateShare and validateFilePath check a path through checkShareAccessibility, falling
 * back to the credentials stored for the customer under PACKAGE REPOSITORY. Errors are caught and
 * logged, and only exception messages pass through encodeForHtml before being written.
 */
package com.me.dconpremise.webclient.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.ConfigCredentialsHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The logger used throughout is not declared here, so it comes from the parent action.
 */
public class MSIInventorySettingsAction extends com.adventnet.sym.webclient.swpackage.MSIInventorySettingsAction {
    /**
     * Prints "true" on success; any exception, including the reserved-path check, replaces that
     * with the escaped exception message, and null is returned on both paths so Struts performs no
     * forward.
     */
    public ActionForward createShareFolder(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String responseVar = "true";
        try {
            logger.log(Level.INFO, "Creating nw share...");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            
            // The trimmed path is used both for the reserved-directory check and as the location
            // of the new share.
            String sharePathLocal = request.getParameter("sharePath").trim();
            String userName = request.getParameter("userName");
            String password = request.getParameter("password");
            String isPasswordModified = request.getParameter("isPwdUpdated");
            String localFolderPresent = request.getParameter("localFolderPresent");
            String isShareLockedStr = request.getParameter("credentials");
            
            String oldlocalPath = null;
			 // A path matching the scheduled database backup directory is refused before any share
			 // is touched; the localized message is thrown so the catch below sends it, escaped,
			 // to the client.
			 if(ScheduleDBBackupUtil.isEqualToScheduleBackupDir(sharePathLocal)) {
			    responseVar = I18N.getMsg("dc.admin.scheduleDBBackup.reserved",new Object[]{I18N.getMsg("dc.conf.nwshare.nw_share", new Object[0])});
			    throw new IOException(responseVar);
			 }

            // Credentials are trimmed only when a user name was sent.
            if (userName != null) {
                userName = userName.trim();
                password = password.trim();
            }
            boolean isShareLocked = false;
            if (isShareLockedStr != null && isShareLockedStr.equals("true")) {
                isShareLocked = true;
            }
            logger.log(Level.INFO, "isLockedString : " + isShareLockedStr + " isLocked : " + isShareLocked);
            // Stays 0 when no local folder is reported. It becomes -1 when one is, and is
            // overwritten by the delete result only when a stored repository row exists, so a
            // reported folder with no stored row still logs the could-not-delete message below.
            int noRepository = 0;
            if (localFolderPresent != null && localFolderPresent.equals("true")) {
                noRepository = -1;
                DataObject sharePathObject = SWPackageHandler.getInstance().getSharePathDataObject(customerID);
                if (sharePathObject != null && !sharePathObject.isEmpty()) {
                    // Lock flag and local path come from the first SWPackageRepository row;
                    // oldlocalPath being set here is what later allows the content copy.
                    Boolean oldIsLocked = (Boolean) sharePathObject.getFirstValue("SWPackageRepository", "IS_SWREPOSITORY_LOCKED");
                    oldlocalPath = (String) sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_LOCAL_PATH");
                    boolean oldIsLockedBool = oldIsLocked.booleanValue();
                    String oldUserName = null;
                    String oldPassword = null;
                    // Stored credentials are fetched only for a locked share; when isPwdUpdated is
                    // "false", the stored password is reused for the new share as well.
                    if (oldIsLockedBool) {
                        Properties credentialsProps = ConfigCredentialsHandler.getInstance().getCredential(customerID, "PACKAGE REPOSITORY");
                        if (credentialsProps != null && !credentialsProps.isEmpty()) {
                            oldUserName = (String) credentialsProps.get("userName");
                            oldPassword = (String) credentialsProps.get("password");
                            if (isPasswordModified != null && isPasswordModified.equals("false")) {
                                password = oldPassword;
                            }
                        }
                    }
                    logger.log(Level.INFO, "Deleting folder : " + oldlocalPath);
                    // The share is removed by name using the old path and credentials so it can be
                    // recreated at the new location.
                    noRepository = WinAccessProvider.getInstance().nativeDeleteNetworkShare(null, null, "DCSWRepository",
                            oldlocalPath, oldIsLockedBool, oldUserName, oldPassword);
                } else {
                    logger.log(Level.INFO, "No details available : trying to delete by passing null");
                    // With no stored row, deletion is tried by share name alone.
                    WinAccessProvider.getInstance().nativeDeleteNetworkShare(null, null, "DCSWRepository", null, false, null, null);
                }
            } else {
                logger.log(Level.INFO, "No details available : trying to delete by passing null");
                WinAccessProvider.getInstance().nativeDeleteNetworkShare(null, null, "DCSWRepository", null, false, null, null);
            }
            if (noRepository != 0) {
                logger.log(Level.INFO, "Existing folder could not be deleted...");
            }
            logger.log(Level.INFO, "Creatin folder : " + sharePathLocal);
            // A nonzero errorCode is not reported to the client; it only blocks the copy step
            // below.
            int errorCode = WinAccessProvider.getInstance().nativeCreateNetworkShare(null, null, "DCSWRepository", sharePathLocal, isShareLocked, userName,
                    password);
            // If creation of new folder success need to copy old folder contents...
            if (oldlocalPath != null && localFolderPresent != null && localFolderPresent.equals("true") && errorCode == 0
                    && sharePathLocal.indexOf(oldlocalPath + "\\") == -1 && !oldlocalPath.equals(sharePathLocal)) {
                // Reached only when an old path is known, creation returned 0, and the new path is
                // neither equal to the old one nor inside it. Example: old C:\Repo and new
                // C:\Repo\Pkg gives indexOf("C:\Repo\") == 0, so no copy; new D:\Repo gives -1 and
                // the copy runs.
                logger.log(Level.INFO, "Going to copy foledr");
                // The old folder is deleted only after copyDirectory reports success, so a failed
                // copy leaves the old contents in place.
                if (ApiFactory.getFileAccessAPI().copyDirectory(oldlocalPath, sharePathLocal)) {
                    logger.log(Level.INFO, "Folder contents copied : going to delete old contents");
                    ApiFactory.getFileAccessAPI().deleteDirectory(oldlocalPath);
                } else {
                    logger.log(Level.INFO, "Copying foleder contents failed...");
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error occoured in createShareFolder", e);
            // The escaped message replaces "true", so the client tells success from failure by the
            // exact text.
            responseVar = encodeForHtml(e.getMessage());
        }
        try {
            PrintWriter outBuff = response.getWriter();
            outBuff.print(responseVar);
        } catch (Exception er) {
            logger.log(Level.WARNING, "Error occoured while creating error response", er);
        }
        return null;
    }
    
    
   /**
    * Starts from the generic validation-error message and replaces it with "true", a no-access
    * message or a not-found message for codes 1, 0 and 2 from checkShareAccessibility; any other
    * code keeps the generic message.
    */
   public ActionForward validateShare(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{ 
       String returnVal = "";
       try{
           returnVal =  I18N.getMsg("dc.sd.settings.nw_share.error_validating_share", new Object[0]);
           String isLockedString = request.getParameter("credentials");
           String pathVal = request.getParameter("sharePath");
           String userName = request.getParameter("userName");
           String password = request.getParameter("password");
           String isPasswordModified = request.getParameter("isPwdUpdated");
           // A path containing a double quote anywhere has its first and last characters dropped,
           // e.g. "\\srv\pkg" wrapped in quotes becomes \\srv\pkg.
           if(pathVal.indexOf("\"") != -1){
                   pathVal = pathVal.substring(1, pathVal.length()-1);
           }
			// Here returnVal holds the message key itself, not its translation. The outer catch
			// leaves returnVal as it is, so the key is what gets printed.
			if(ScheduleDBBackupUtil.isEqualToScheduleBackupDir(pathVal)  ) {
			 returnVal = "dc.admin.scheduleDBBackup.reserved";
			 throw new IOException("Given Path is already reserved for Scheduled DB Backup");
			}

           boolean isLocked = false;
           if (isLockedString != null && isLockedString.equals("true")) {
                   isLocked = true;
           }
           logger.log(Level.INFO, "isLockedString : " + isLockedString + " isLocked : " + isLocked);

           // The password itself is not logged, only whether one was sent, or else the
           // isPwdUpdated flag.
           if (password != null && !password.equals("")) {
                   logger.log(Level.INFO, "path : " + pathVal + " userName : " + userName + " with password");
           } else {
                   logger.log(Level.INFO, "path : " + pathVal + " userName : " + userName + " isPwdChanged : " + isPasswordModified);
           }

           Long customerID = MSPWebClientUtil.getCustomerID(request);
           
           // Unlike createShareFolder, the stored password is substituted whenever stored
           // credentials exist and isPwdUpdated is "false", whatever the lock flag.
           Properties credentialsProps = ConfigCredentialsHandler.getInstance().getCredential(customerID, "PACKAGE REPOSITORY");
           if(credentialsProps != null && !credentialsProps.isEmpty()) {
               if(isPasswordModified != null && isPasswordModified.equals("false")){
                   password = (String)credentialsProps.get("password");
               }
           }
           try{
                   int validInt = WinAccessProvider.getInstance().checkShareAccessibility(userName, password, pathVal, isLocked, false);
                   logger.log(Level.INFO, "Return share validation : "+validInt);
                   if(1 == validInt){
                           returnVal = "true";
                   }
                   if(0 == validInt){
                           returnVal =  I18N.getMsg("dc.sd.settings.nw_share.share_no_access", new Object[0]);
                   }
                   if(2 == validInt){
                           returnVal =  I18N.getMsg("dc.sd.settings.nw_share.share_does_not_exist", new Object[0]);
                   }
           }catch(Exception ex){
                   // This inner catch sends the escaped exception text, while failures before the
                   // check fall to the outer catch and keep the message already set.
                   logger.log(Level.WARNING, "Exception in validateShare with checkShareAccessibility....",ex);
                   returnVal =encodeForHtml(ex.getMessage()) ;
           } 
       }catch(Exception e){
           logger.log(Level.WARNING, "Exception in validateShare....", e);
       }
       try{
           PrintWriter outBuff = response.getWriter();
           outBuff.print(returnVal);
       }catch(Exception ex){
           logger.log(Level.WARNING, "Exception in validateShare response creation....", ex);
       }
       return null;
   }
   
   
   
   /**
    * Prints "true" only when checkShareAccessibility returns 1; any other code and any exception
    * print "false". Credentials come only from storage, never from the request, and the lock flag
    * is true exactly when stored credentials exist.
    */
   public String validateFilePath(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
       String returnVal = "false";
       try{
           String filePath = request.getParameter("pathVal");
           // A missing or empty pathVal is checked as an empty path rather than rejected.
           if(filePath == null || filePath.equals("")){
               filePath = "";
           }
           logger.log(Level.INFO, "validateing FilePath : "+filePath);
           Long customerID = MSPWebClientUtil.getCustomerID(request);
           String userName = null;
           String password = null;
           boolean isLocked = false;
           Properties credentialsProps = ConfigCredentialsHandler.getInstance().getCredential(customerID, "PACKAGE REPOSITORY");
           if(credentialsProps != null && !credentialsProps.isEmpty()) {
               userName = (String)credentialsProps.get("userName");
               password = (String)credentialsProps.get("password");
               isLocked = true;
           }
           int validInt = WinAccessProvider.getInstance().checkShareAccessibility(userName, password, filePath, isLocked, true);
           logger.log(Level.INFO, "Return share validation : "+validInt);
           if(1 == validInt){
                   returnVal = "true";
           }
       }catch(Exception e){
           logger.log(Level.WARNING, "Exception in validateFilePath....", e);
       }
       try{
           PrintWriter outBuff = response.getWriter();
           outBuff.print(returnVal);
       }catch(Exception ex){
           logger.log(Level.WARNING, "Exception in creating response....",ex);
       }
       return null;
   }

   /**
    * Escapes the five HTML-significant characters. For example, <a href='x'> becomes &lt;a
    * href=&#39;x&#39;&gt;. A null input returns null, and the response then prints the text
    * "null".
    */
   private static String encodeForHtml(String text) {
       if (text == null) {
           return null;
       }
       // Sized to the input length; each escaped character grows the builder past that as needed.
       StringBuilder sb = new StringBuilder(text.length());
       for (char c : text.toCharArray()) {
           switch (c) {
               case '<': sb.append("&lt;"); break;
               case '>': sb.append("&gt;"); break;
               case '&': sb.append("&amp;"); break;
               case '"': sb.append("&quot;"); break;
               case '\'': sb.append("&#39;"); break;
               default: sb.append(c);
           }
       }
       return sb.toString();
   }
}
