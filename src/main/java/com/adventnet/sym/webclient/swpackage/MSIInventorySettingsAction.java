/*
 * Struts dispatch handlers for the software repository settings screens: showing and saving the
 * network-share repository with its stored credentials, moving the HTTP repository to a new
 * folder, answering package copy checks and share-size queries, and clearing crawler or
 * script-repository data. Moving the HTTP store runs validateLocation, then copyExecutables (built
 * on copyFoldersRecursively and xcopy), then saveHTTPStoreSettings, which records the previous
 * base directory in the "swrepository_temp" system parameter and rewrites the web server settings.
 * setHTTPSettings reads that parameter and the JVM-wide "repo_edit_in_progress" property to render
 * a pending or running store change on both settings pages. Handlers that return null have already
 * written plain text or JSON to the response.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.ConfigCredentialsHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * DispatchAction picks the public handler whose name is given by the request parameter configured
 * for this action's mapping; every handler has the same four-argument signature so it can be
 * reached this way.
 */
public class MSIInventorySettingsAction extends DispatchAction{
    /**
     * One logger shared by every handler here, so all repository activity ends up in the same log.
     */
    protected Logger logger = Logger.getLogger("SWDeploymentLogger");

    /**
     * Credential name under which the repository share user and password are stored per customer;
     * saveSoftwareSettingsPage writes it and showSoftwareSettingsPage and getPathProperties read
     * it back.
     */
    protected static final String PKG_CREDENTIAL = "PACKAGE REPOSITORY";
    /**
     * Share name used to build the UNC path when the server shares a local folder itself, for
     * example \\server\DCSWRepository\ in saveSoftwareSettingsPage.
     */
    protected static final String DEFAULT_REPOSITORY_NAME = "DCSWRepository";
    /**
     * Folder name appended to any location chosen for the HTTP store; validateLocation,
     * checkAndSaveHTTPStore and saveHTTPStoreSettings all append it, so they refer to the same
     * target directory.
     */
    private static final String HTTP_STORE_NAME = "DCSWHttpRepository";
    /**
     * Shared singleton; its public isAutoCloseCountFromBackEnd field is flipped around one call in
     * showSoftwareSettingsPage, so the change is seen by every request using the provider.
     */
    private static final MessageProvider MSG_PRO = MessageProvider.getInstance();
    
    /**
     * Writes a plain-text confirmation after the reset; if the reset throws, nothing is written to
     * the response and the failure text only goes to standard output.
     */
    public ActionForward resetCrawlerDB(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception{
        
        String returnVal = "Cannot remove the data completely...";
        try {
             System.out.println("Going to remove all crawler data...");
            // The reset runs before the writer is obtained, so the success text is sent only when
            // the reset returned normally.
            DBSyncHandler.getInstance().resetCrawlerData();
            PrintWriter outBuff = response.getWriter();            
            returnVal = "Cleared existing data : press update now to populate it back.";
            outBuff.print(returnVal);
        }
        catch (Exception e) {
            System.out.println(returnVal);
            e.printStackTrace();
        }
        return null;
    }

        /**
         * Same pattern as resetCrawlerDB but for script repository data; on failure only a stack
         * trace is printed and the response body stays empty.
         */
        public ActionForward resetScriptRepoDB(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception{
        
        String returnVal = "Cannot remove the data completely...";
        try {
            DBSyncHandler.getInstance().resetScriptRepoData();
            PrintWriter outBuff = response.getWriter();            
            returnVal = "Cleared existing data : press update now to populate it back.";
                    outBuff.print(returnVal);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Prepares the repository browse popup: fileType "Folder" becomes an empty fileType with
     * browseType "Folder", "MST" also sets a parameter label, a missing or empty value becomes
     * "Script", and any other value passes through with browseType "File".
     */
    public ActionForward repositoryBrowser(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) {
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            DataObject sharePathObject = SWPackageHandler.getInstance().getSharePathDataObject(customerID);
            String fileType = request.getParameter("fileType");
            String browseType = "File";
            if(fileType!=null && !fileType.equals("")){
                if(fileType.equals("Folder")){
                    fileType="";
                    browseType = "Folder";
                }
                else if(fileType.equals("MST")){
                    request.setAttribute("parameterName","MST file from network");
                }

            }
            else{//nothing is passed so setting default as "script"
                fileType = "Script";
            }
            request.setAttribute("fileType", fileType);
            request.setAttribute("browseType", browseType);
            // Path and credential attributes are set only when a repository is configured;
            // otherwise the page gets just fileType and browseType.
            if(sharePathObject!=null && !sharePathObject.isEmpty()){
                String basePath = (String) sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_NW_PATH");
                Boolean isLocked = (Boolean) sharePathObject.getFirstValue("SWPackageRepository","IS_SWREPOSITORY_LOCKED");
                request.setAttribute("domainName", "default");
                // Drops a single trailing backslash so the page can append names, e.g.
                // \\srv\share\ becomes \\srv\share; a path ending in two backslashes keeps one.
                if(basePath.endsWith("\\")){
                     char [] chars=basePath.toCharArray();
                    int lengthChar=chars.length;
                    basePath=String.copyValueOf(chars,0,lengthChar-1);

                }
                request.setAttribute("basePath", basePath);

                // Unboxing; a locked share passes its numeric credential ID, an unlocked one the
                // string "-1", so the page has to accept both types.
                if(isLocked){
                   Long credentialId = (Long) sharePathObject.getFirstValue("RepositoryCredentialRel","CREDENTIAL_ID");
                   request.setAttribute("credentialId",credentialId);
                }
                else{
                    request.setAttribute("credentialId","-1");
                }

            }
        }
        catch(Exception e) {
            logger.log(Level.WARNING, "Exception occured in repositoryBrowser", e);
        }
        return mapping.findForward("repositoryBrowse");
    }    
    
    /**
     * Fills the network-share settings form from the saved repository row, or suggests a default
     * local folder when none exists, then adds page flags, HTTP store details and message texts
     * before forwarding to the normal or admin-tab view.
     */
    public ActionForward showSoftwareSettingsPage(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) {
        InputStreamReader inStreamReader =null;
        BufferedReader stdInput = null;
        String mappingForward = "softwareSettings";
        try{
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDSoftwareRepositoryPage");
            Long customerID = MSPWebClientUtil.getCustomerID(request);

            // A missing ID and an ID of 0 are both reported as "no customer added".
            if (customerID != null && !customerID.equals(new Long(0))) {
                request.setAttribute("customerAdded", "true");
            }
            else {
                request.setAttribute("customerAdded", "false");
            }
            SWPackageUtil.getInstance().setSDSyncParameters(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            request.setAttribute("isFosEnabled", com.me.dc.server.factory.DCApiFactoryProvider.getfosAPI().isEnabled());


            String saveContinue = request.getParameter("saveContinue");
            if (saveContinue != null && saveContinue.equals("true")) {
              request.setAttribute("saveContinue", "true");
            }

            String showSkipButton = request.getParameter("showSkipButton");
            if (showSkipButton != null && showSkipButton.equals("true")) {
              request.setAttribute("showSkipButton", "true");
            }

            // Defaults to the network share tab; setHTTPSettings, called below, may replace this
            // with "http_repo" while a store change is pending.
            String innerTab= request.getParameter("innerTab");
            if(innerTab != null){
              request.setAttribute("innerTab", innerTab);
            }
            else{
               request.setAttribute("innerTab", "nw_share");
            }

            String adminTab = request.getParameter("adminTab");

            // The presence of adminTab alone, whatever its value, selects the admin-tab forward
            // and marks Admin as the selected session tab.
            if(adminTab != null){
                mappingForward="softwareSettingsInAdminTab";
                request.setAttribute("selectedTreeElem", "swInitSettings");
                request.getSession().setAttribute("selectedTab", "Admin");
            }
            else{
                request.setAttribute("selectedTreeElem", "swInitSettings");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
            }

            request.setAttribute("customersegmentation", "false");

        // Runs after innerTab was set above, so a pending HTTP store change wins and opens the
        // HTTP tab.
        request=setHTTPSettings(request);
            
            DataObject sharePathObject = SWPackageHandler.getInstance().getSharePathDataObject(customerID);
            if(sharePathObject!=null && !sharePathObject.isEmpty()){
              DynaActionForm swSettingsForm=(DynaActionForm) form;
              Boolean isCreated = (Boolean) sharePathObject.getFirstValue("SWPackageRepository", "IS_SWREPOSITORY_CREATE");
              Boolean isLocked  = (Boolean) sharePathObject.getFirstValue("SWPackageRepository","IS_SWREPOSITORY_LOCKED");
              String sharePath  = (String) sharePathObject.getFirstValue("SWPackageRepository","SWREPOSITORY_NW_PATH");
              String localPath = (String) sharePathObject.getFirstValue("SWPackageRepository","SWREPOSITORY_LOCAL_PATH");
              swSettingsForm.set("NW_SHARE", sharePath);
              swSettingsForm.set("IS_CREDENTIALS_GIVEN", 0);
              swSettingsForm.set("CREATE_SHARE", 0);
              // CREATE_SHARE follows the convention saveSoftwareSettingsPage reads back: 1 for an
              // existing network share shown by its UNC path, 0 for a folder the server shared
              // itself, shown by its local path.
              if(!isCreated){
                 swSettingsForm.set("CREATE_SHARE", 1);
              }
              else {
                  swSettingsForm.set("NW_SHARE", localPath);
                  request.setAttribute("localFolderPresent","true");
              }
              // For a locked share only the user name and a flag saying whether a password is
              // stored reach the form; the password text itself is not placed in the form.
              if(isLocked){
                Properties credentialsProps = ConfigCredentialsHandler.getInstance().getCredential(customerID, PKG_CREDENTIAL);
                if(credentialsProps!=null && !credentialsProps.isEmpty()){
                    Boolean isPwdAvail = Boolean.FALSE;
                    String userName = (String) credentialsProps.get("userName");
                    String password = (String) credentialsProps.get("password");
                    swSettingsForm.set("USERNAME", userName);
                    if(password!=null && !password.equals("")){
                        isPwdAvail = true;
                    }
                    swSettingsForm.set("ISPASSWORDAVAILABLE", isPwdAvail);
                    swSettingsForm.set("IS_CREDENTIALS_GIVEN", 1);
                 }
               }
            }
            else{
                // No repository configured: asks the shell for the system drive and suggests a
                // fixed repository folder on it, e.g. "C:" becomes "C:" followed by that folder
                // path.
                Process p = Runtime.getRuntime().exec("cmd /c echo %systemdrive%");
                inStreamReader = new InputStreamReader(p.getInputStream());
                stdInput = new BufferedReader(inStreamReader);
                String s = stdInput.readLine();
                // If the command prints nothing, the drive is empty and the suggested path starts
                // with a backslash.
                if(s!=null){
                    s = s.trim();
                }
                else{
                    s="";
                }
                String env = s+"\\DesktopCentral\\SoftwareRepository";
                DynaActionForm swSettingsForm=(DynaActionForm) form;
                swSettingsForm.set("NW_SHARE", env);
                request.setAttribute("noCopyCheck","true");
            }

            // The flag is off only for this lookup and then restored; an exception in between
            // leaves it false for later callers.
            MSG_PRO.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = MSG_PRO.getPropertiesList("SWD_SETTINGS_MSG", null, customerID, request);
            MSG_PRO.isAutoCloseCountFromBackEnd=true;
            logger.log(Level.FINE,"=======================-------------++++++++"+msgProperty);
            request.setAttribute("messageProperties", msgProperty);
        }        
        catch(Exception e){
            logger.log(Level.WARNING,"Exception has occured in showSoftwareSettingsPage",e);
        }
        finally{
             // Closes both readers built on the child process output; a close failure is logged
             // and does not change the forward.
             try {
                    if(inStreamReader != null)
                   {
                        inStreamReader.close();
                    }
                   if(stdInput != null)
                   {
                    stdInput.close();
                   }
                }catch (IOException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
        }
        return mapping.findForward(mappingForward);
    }
    
    /**
     * Prepares the package auto-update settings page: demo mode flag, sync and edition parameters,
     * optional tree selection, then the HTTP store details from setHTTPSettings.
     */
    public ActionForward showAutoUpdateSettingsPage(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) {
        String mappingForward = "packageSettings";
        try {
            boolean isDemoMode=ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
            request.setAttribute("customersegmentation", "false");
            request.setAttribute("isDemoMode", String.valueOf(isDemoMode));

            MSPWebClientUtil.getCustomerID(request);
            SWPackageUtil.getInstance().setSDSyncParameters(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            // Any non-empty SW_TAB selects the auto-update tree node; selectedTab is set here as a
            // request attribute, whereas showSoftwareSettingsPage stores it in the session.
            String swDepTab = request.getParameter("SW_TAB");
            if (swDepTab != null && !swDepTab.equals("")){
                request.setAttribute("selectedTreeElem", "swAutoUpdateSettings");
                request.setAttribute("selectedTab", "SWDeploy");

            }
            
             request=setHTTPSettings(request);   
            }
        
        catch(Exception e){
            logger.log(Level.WARNING,"Exception has occured in showSoftwareSettingsPage",e);

        }
        return mapping.findForward(mappingForward);

    }
    /**
     * Adds the HTTP store location and change status to the request; any exception is logged and
     * the request is returned with whatever attributes were already set.
     */
    private HttpServletRequest setHTTPSettings(HttpServletRequest request){
        try{
            String oldStore=SyMUtil.getSyMParameter("swrepository_temp");
            String currentHTTPLoc=SWPackageUtil.getInstance().getSWRepositoryBaseDir();
            
        // "swrepository_temp" is written by saveHTTPStoreSettings with the previous base
        // directory; while it exists, the page shows that old directory as current and the new one
        // as SWStoreChange, and the repo-changed message is shown.
        if(oldStore!=null){//it implies that user is in the process of change of store.
                request.setAttribute("SWStoreChange", currentHTTPLoc);
                request.setAttribute("innerTab", "http_repo");
                currentHTTPLoc=oldStore;
                MSG_PRO.unhideMessage("SWD_REPO_CHANGED");
            }
            else
            {
                MSG_PRO.hideMessage("SWD_REPO_CHANGED");
            }
            // JVM-wide property set only while checkAndSaveHTTPStore is copying, so a page
            // rendered during a copy in another request sees the edit in progress.
            String storeChangeStatus=System.getProperty("repo_edit_in_progress");
            if(storeChangeStatus!=null){
                request.setAttribute("repo_edit_in_progress", true);
            }
            
            // Canonical form resolves relative and ".." segments, so the displayed path is
            // absolute and normalized.
            currentHTTPLoc = new File(currentHTTPLoc).getCanonicalPath();
            
            request.setAttribute("current_http_location", currentHTTPLoc);
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));

            
        }catch(Exception e)
        {
            logger.log(Level.WARNING, "Failed to set HTTP Settings ",e);
        }
        // Same request object that came in; callers reassign it only for readability.
        return request;     
    }
    
    /**
     * Saves the network-share repository for the customer and answers with the plain text "saved"
     * or "error".
     */
    public ActionForward saveSoftwareSettingsPage(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) {
        String responseText = "error";
        try{
            Boolean isLocked = Boolean.FALSE;
            Boolean isCreated = Boolean.FALSE;
        request.setAttribute("selectedTreeElem", "swInitSettings");

            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String isCredentialsGiven = request.getParameter("isCredentialGiven");  
            DynaActionForm swSettingsForm = (DynaActionForm) form;
            Integer createShare = (Integer)swSettingsForm.get("CREATE_SHARE");
            String sharePath = (String)swSettingsForm.get("NW_SHARE");
            String userName = (String) swSettingsForm.get("USERNAME");
            String password = (String)swSettingsForm.get("PASSWORD");

            // A path equal to the scheduled DB backup folder is refused; the IOException is caught
            // below and the client receives "error".
            if (DCApiFactoryProvider.getDCUtilAccessAPI().isEqualToScheduleBackupDir(sharePath)) {
                throw new IOException("Given Path is already reserved for Scheduled DB Backup");
            }
            
            Long credentialId = null;
            // The existing credential object, possibly empty, is handed to addModifyCredentials
            // together with the new values, and the object it returns supplies the credential ID.
            DataObject dataObj = ConfigCredentialsHandler.getInstance().getCredentialDataObject(customerID, PKG_CREDENTIAL);

            // Only "1" locks the share; any other value leaves credentialId null and isLocked
            // false, so the share is saved without credentials.
            if(isCredentialsGiven.equals("1")){
               isLocked = Boolean.TRUE;
               Properties credentilaProps = new Properties();
               credentilaProps.put("customerId", customerID);
               credentilaProps.put("userName", userName);
               credentilaProps.put("password", password);
               credentilaProps.put("credentialName", PKG_CREDENTIAL);
               credentilaProps.put("credentialDescription", "Network share containing files to install");

               dataObj = ConfigCredentialsHandler.getInstance().addModifyCredentials(credentilaProps, dataObj);
               credentialId = (Long) dataObj.getFirstValue("DCConfigCredentials", "CREDENTIAL_ID");
            }

            String localPath = "--";
            // CREATE_SHARE 0 means the entered path is a local folder the server shares itself: it
            // is kept as the local path and the share path becomes \\<server
            // name>\DCSWRepository\, e.g. \\srv01\DCSWRepository\; otherwise the local path is
            // stored as "--".
            if(createShare == 0){
               isCreated = Boolean.TRUE;
               localPath = sharePath;
               sharePath = "\\\\"+ApiFactoryProvider.getUtilAccessAPI().getServerName()+ "\\"+DEFAULT_REPOSITORY_NAME + "\\";
            }

            SWPackageHandler swHandler = SWPackageHandler.getInstance();
            // The XML is generated from the data object returned by the save, so it reflects the
            // values just stored.
            DataObject settingsData = swHandler.saveSharePath(customerID, sharePath, credentialId, isLocked, isCreated, localPath);
            swHandler.generateSWSettingsXML(customerID, settingsData);
            MessageProvider.getInstance().hideMessage("REPOSITORY_NOT_CONFIGURED",customerID);
            SWPackageUtil util = SWPackageUtil.getInstance();
            Properties requestAttributes = util.getRequestAttributes(request);
            util.addSWEventEntry("dc.sd.settings.nw_repository.sw_location_changed", new Object[]{sharePath}, EventConstant.SWPACKAGE_ACTION_SUCCESS,requestAttributes);

            responseText = "saved";
        }
        catch(Exception e) {
            logger.log(Level.WARNING, "Exception has occured in saveSoftwareSettingsPage", e);

        }

        // responseText starts as "error" and is only ever replaced by "saved", so one of the two
        // is always written.
        if (!responseText.equals("")) {
            try {
                PrintWriter outBuff = response.getWriter();
                outBuff.print(responseText);
            } catch(Exception er) {
                logger.log(Level.WARNING, "Error occoured while creating error response", er);
            }
        }

        return null;
    }
    
  /**
   * Answers JSON with the HTML-encoded packageType and packageId and a returnVal: "0" when the
   * share is locked and the package's path or uninstall command lies under the share root, "-1"
   * when not, "1" when any step threw.
   */
  public ActionForward checkIsCopyMandatory(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception {
    String returnVal = "-1";
    JSONObject json = new JSONObject();
    logger.log(Level.INFO,"inside checkIsCopyMandatory");
    try {
            String pkId = request.getParameter("packageId");
            String packageType = request.getParameter("packageType");
            // Inputs are encoded before being echoed, because the client renders them back.
            json.put("packageType", DMIAMEncoder.encodeHTML(packageType));
            json.put("packageId", DMIAMEncoder.encodeHTML(pkId));
            Long packageId = Long.decode(pkId);
        Long customerID = MSPWebClientUtil.getCustomerID( request );
        String pathValue  = SWPackageHandler.getInstance().getSharePathValue(customerID);
        boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerID);
        // Cuts everything after the last backslash, e.g. \\srv\DCSWRepository\ becomes
        // \\srv\DCSWRepository; a value without a backslash makes substring throw, which yields
        // returnVal "1".
        pathValue = pathValue.substring(0, pathValue.lastIndexOf("\\"));
        if (isLocked){
            String packagePath=null;
            String unInstallCmd=null;
            logger.log(Level.INFO,"inside checking is CopyMandatory for sharePath..."+pathValue + " and packageType : "+packageType);
            // EXE packages are matched on install parameters and uninstall command; other types
            // only on the MSI package path, with unInstallCmd left null.
            if (packageType.equalsIgnoreCase("exe")){
                Properties fileCopyProps = SWPackageHandler.getInstance().getPackageProperty(packageId);
                packagePath = (String) fileCopyProps.get("INSTALL_CMD_PARAMS");
                unInstallCmd = (String) fileCopyProps.get("UNINSTALL_CMD");
                
            }else {
                Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
                packagePath = (String) fileCopyProps.get("PACKAGE_PATH");
            }
            if ((packagePath != null && packagePath.contains(pathValue)) || (unInstallCmd != null && unInstallCmd.contains(pathValue))){//FOR MSI: for exe, the path, folder name, parameters or credentials entered by user.
              returnVal = "0";
            }
        }
    }
    catch(Exception e) {
      returnVal = "1";
      logger.log(Level.WARNING, "Exception while checking is copyMandatory...",e);
    }
    try {
        PrintWriter outBuff = response.getWriter();
        json.put("returnVal",returnVal);
        outBuff.print(json.toString());
    }
    catch(Exception ex) {
      logger.log(Level.WARNING, "Exception in checkIsCopyMandatory response....",ex);
    }
    return null;
  }
    
  /**
   * Tells the client what a locked share requires for this package: folder statistics when the
   * package has a root path, otherwise the MSI and transform files or just the type "exe"; an
   * unlocked share answers lock "false".
   */
  public ActionForward isCopyMandatory(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = null;
        String status = "0";
        logger.log(Level.INFO,"inside isCopyMandatory...");
        try {
            String packageType = request.getParameter("packageType");
            String pkId = request.getParameter("packageId");
            Long packageId = Long.decode(pkId);
            Long customerID = MSPWebClientUtil.getCustomerID( request );
            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerID);
            if (isLocked){
                Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
                logger.log(Level.INFO, "File properties obtained : "+ fileCopyProps);
                String rootPath = (String)fileCopyProps.get("ROOT_PATH");
                // With a root path, the folder statistics from getPathProperties become the JSON
                // fields, and shareDetailsPresent turns "false" when the native lookup gave
                // nothing.
                if(rootPath != null && !rootPath.equals("")){
                   Map map = getPathProperties(customerID,rootPath, request, isLocked);
                   if(map!= null) {
                       json = new JSONObject(map);
                       json.put("shareDetailsPresent","true");
                  }
                   else{
                        json = new JSONObject();
                        json.put("shareDetailsPresent","false");
                   }

                  json.put("ROOT_PATH",rootPath);
                  json.put("rootDefined","true");
                }
                else{
                    // Builds a semicolon-separated list with the package path first, e.g.
                    // "app.msi;app.mst"; with only a transform file the list is just that file,
                    // and with neither, filesCopied is omitted.
                    if (packageType != null && packageType.equals("msi")) {
                      json = new JSONObject();
                      json.put("fileType","msi");
                      String files = "";
                      String mstPath =(String)fileCopyProps.get("TRANSFORMS_FILE");
                      if (mstPath != null) {
                        files = mstPath;
                      }
                      String packagePath = (String) fileCopyProps.get("PACKAGE_PATH");
                      if (packagePath != null) {
                        files = files.equals("") ? packagePath : packagePath + ";"
                                        + files;
                      }
                      if (!files.equals("")) {
                        json.put("filesCopied",files);
                      }
                    }
                    else{
                        json = new JSONObject();
                        json.put("fileType","exe");
                    }
                    json.put("rootDefined","false");
                }
                json.put("lock","true");
            }
            else{
                json = new JSONObject();
                json.put("lock","false");
            }

        }
    catch(Exception e) {
      status = "1";
      logger.log(Level.WARNING, "Exception while checking isCopyMandatory...",e);
    }

    try {
        PrintWriter outBuff = response.getWriter();
        // json is still null only when an exception came before any branch assigned it, so the
        // client then gets lock "false" plus status "1".
        if(json == null){
            json = new JSONObject();
            json.put("lock","false");
        }
        json.put("status",status);
        outBuff.print(json.toString());
    }
    catch(Exception e) {
        logger.log(Level.WARNING, "Exception while creating the response in copy mandatory check...",e);
    }

    return null;
  }

  /**
   * Answers either the MSI file list (filesOrShare "file") or the root folder statistics
   * (filesOrShare "share"); status is "0" on success, "2" when the requested details are
   * unavailable, "1" on an exception, and responseFor names which kind of answer was built.
   */
  public ActionForward getShareDetails(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws Exception {
    JSONObject json = null;
    String status = "0";
    String rootPath="--";
    String responseFor="unknown";
    logger.log(Level.INFO,"Inside getShareDetails....");
    try {
        String pkId = request.getParameter("packageId");
        String filesOrShare = request.getParameter("filesOrShare");
        Long packageId = Long.decode(pkId);
        String root_path_val=request.getParameter("root_path_val");
        logger.log(Level.INFO,"pkId:"+pkId+"-filesOrShare:"+filesOrShare+"-packageId:"+packageId+"-root_path_val:"+root_path_val);
        Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
        logger.log(Level.INFO, "fileCopyProps : "+ fileCopyProps);
        rootPath = (String)fileCopyProps.get("ROOT_PATH");
        // A non-empty root_path_val from the client replaces the stored root path.
        if(root_path_val!=null && !root_path_val.equals("")){
            rootPath=root_path_val;
        }
       String packagePath = (String) fileCopyProps.get("PACKAGE_PATH");
       if(filesOrShare != null && filesOrShare.equals("file") && packagePath != null) {
          json = new JSONObject();
          json.put("fileType","msi");
          String files = "";
          String mstPath =(String)fileCopyProps.get("TRANSFORMS_FILE");
          logger.log(Level.INFO, "mstPath : "+ mstPath);
          if (mstPath != null) {
            files = mstPath;
          }
          // packagePath was checked non-null above, so the list is never empty and filesCopied is
          // always set in this branch.
          files = files.equals("") ? packagePath : packagePath + ";"
                          + files;
          if (!files.equals("")) {
            json.put("filesCopied",files);
          }
          responseFor = "file";
       }
        else if(filesOrShare != null && filesOrShare.equals("share") && rootPath != null && !rootPath.equals("")){
            Long customerID = MSPWebClientUtil.getCustomerID( request );
            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerID);
            Map map = getPathProperties(customerID,rootPath, request, isLocked);
            logger.log(Level.INFO, "map : "+map);
            if( map != null) {
               json = new JSONObject(map);
               responseFor = "share";

            }else {
                status = "2";
            }
        }
        else {
          status = "2";
        } 
        logger.log(Level.INFO, "Status : "+status);
  	}
  	catch(Exception e) {
		status = "1";
		logger.log(Level.WARNING, "Exception in getShareDetails...",e);
  	}

	try {
		PrintWriter outBuff = response.getWriter();
            if(json == null){
              json = new JSONObject();
            }
            json.put("status",status);
       	json.put("responseFor",responseFor);
       	outBuff.print(json.toString());
      }
      catch(Exception ex) {
        logger.log(Level.WARNING, "Exception in creating response in getShareDetails...",ex);
      }

    return null;
  }

  /**
   * Queries native folder details for a path, using the stored share credentials when the share is
   * locked, and returns a map with a display size, subfolder and file counts and a size class in
   * styleSelect; returns null when the lookup is empty or anything fails.
   */
  private Map getPathProperties(Long customerID,String pathValue, HttpServletRequest request, boolean isLocked) {
    Map map = null;
    try {
      logger.log(Level.INFO, "Inside getPathProperties...");
      request.getLocale();
      String userName = null;
      String password = null;

      Properties credentialsProps =  ConfigCredentialsHandler.getInstance().getCredential(customerID,PKG_CREDENTIAL);
      // Credentials are passed only for a locked share; otherwise null user name and password go
      // to the native call.
      if (credentialsProps != null && !credentialsProps.isEmpty() && isLocked ){//only msi files
          userName = (String) credentialsProps.get("userName");
          password = (String) credentialsProps.get("password");
          logger.log(Level.INFO, "credentials for share obtained...");
      }
      Hashtable hash= WinAccessProvider.getInstance().nativeGetFolderDetails(null,userName, password, pathValue);
      if(hash!=null && !hash.isEmpty()){
        logger.log(Level.INFO, "Data retrived from native : "+hash);
        // Strips commas and joins every digit run, e.g. "1,234,567 bytes" becomes "1234567"; a
        // value without digits makes parseLong throw, so the map stays null.
        String folderSize=((String)hash.get("Foldersize")).replaceAll(",", "");
        Pattern numberPattern = Pattern.compile("\\d+");
        Matcher match=numberPattern.matcher(folderSize);
        StringBuilder strBuilder=new StringBuilder();
        while(match.find()){
          strBuilder.append(match.group());
        }
        String subfolderCount=(String)hash.get("SubFolderCount");
        String totalFileCount=(String)hash.get("TotalFilesCount");
        long folderSizeBytes = Long.parseLong(strBuilder.toString());

        // Whole megabytes drive the thresholds while the float is rounded to two decimals for
        // display: 5,000,000 bytes gives 4.768 MB shown as "4.77 MB", with 4 whole MB leaving
        // styleSelect "0".
        long folderSizeMB = (folderSizeBytes/1024)/1024;
        String styleSelect="0";
              float folderSizeMBFloat=((float)folderSizeBytes/1024)/1024;
        folderSizeMBFloat=(Math.round( folderSizeMBFloat*100))/(float)100;
              
        String sizeString = " "+folderSizeMBFloat+" MB ";
              // Below 1 MB a localized "less than 1 MB" text replaces the number; above 800 MB
              // styleSelect is "2", above 300 MB it is "1", e.g. 500 MB gives "1".
              if(folderSizeMB < 1){
                  sizeString =  " "+I18N.getMsg("dc.sd.settings.nw_share.less_than_MB",new Object[]{1})+" ";
              }
              else if(folderSizeMB > 800){
                   styleSelect="2";
              }
              else if(folderSizeMB > 300){
                  styleSelect="1";
              }

              map = new HashMap();

        map.put("Foldersize",sizeString);
        map.put("SubFolderCount",subfolderCount);
        map.put("TotalFilesCount",totalFileCount);
        map.put("styleSelect",styleSelect);
      }//may be a exe and credential may have wrong values if it s not msi
    }catch(Exception e) {
      logger.log(Level.WARNING, "Exception in getPathProperties...",e);
    }
    return map;
  }

    /**
     * Moves the HTTP store: validates the location, copies the upload folders from the current
     * base directory into <location>\DCSWHttpRepository, marks the copy done and saves the new web
     * server settings, then prints the status JSON.
     */
    public ActionForward checkAndSaveHTTPStore(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        String location = request.getParameter("location");
        SWPackageUtil util = SWPackageUtil.getInstance();
        JSONObject status = null;
        try {
            logger.log(Level.INFO, "*******    EDIT HTTP STORE LOCATION  *******");
            // Set before any work and cleared in the finally block, so setHTTPSettings reports an
            // edit in progress only for the duration of this request.
            System.setProperty("repo_edit_in_progress", "true");
            status = validateLocation(location);
            // Runs after validateLocation, so the target folder may already have been created; a
            // backup-folder match overrides the status to -1 even when validation returned 0.
            if(DCApiFactoryProvider.getDCUtilAccessAPI().isEqualToScheduleBackupDir(location)){
                logger.log(Level.WARNING, "Given Path is already reserved for Scheduled DB Backup");
                status.put("mkdir_error_msg", I18N.getMsg("dc.admin.scheduleDBBackup.reserved",new Object[]{I18N.getMsg("dc.sd.settings.http_repository", new Object[0])}));
                status.put("status", -1);
            }
            // Only status 0 proceeds; -1 (location refused) and -2 (not enough space) are returned
            // to the client unchanged.
            if(status.getInt("status") == 0) {
                File newLocation =  new File(location);
                // Builds the same target directory that validateLocation checked or created.
                location = newLocation.getAbsolutePath()+File.separator +HTTP_STORE_NAME;
                logger.log(Level.INFO, "Preparing to copy the executables to {0}", location.replace("\\", "\\\\"));
                String currentLocation = util.getSWRepositoryBaseDir();
                long start = System.currentTimeMillis();
                // Copy comes before the settings save; a copy failure throws SyMException, so
                // neither the copy-done flag nor the new location gets saved.
                copyExecutables(currentLocation, location);
                SyMUtil.updateSyMParameter("swrepository_copy_done", "true");
                long end = System.currentTimeMillis();
                logger.log(Level.INFO, "Time taken to copy executables\t= {0} ms", (end-start));
                // Reads the raw "location" parameter again and appends the store name itself, not
                // the value built above.
                saveHTTPStoreSettings(request);
                logger.log(Level.INFO, "*******  HTTP STORE LOCATION CHANGED *******");
            }
            
        } catch(SyMException e) {
            logger.log(Level.WARNING, "SyMException while copying executables",e);
            status = new JSONObject();
            status.put("status", -3);
            status.put("copy_error_msg", e.getMessage());
            return null;
        } catch(IllegalStateException e) {
            logger.log(Level.WARNING, "Exception while applying new HTTP Store location", e);
            status = new JSONObject();
            status.put("status", -1);
            status.put("mkdir_error_msg", e.getMessage());
        }
        finally{
            System.clearProperty("repo_edit_in_progress");
            PrintWriter output = response.getWriter();
            output.println(status.toString());
            
        }
        return null;
    }
    
     /**
      * Saves the new location without validation or copying and writes no response body.
      */
     public ActionForward saveHTTPStore(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        saveHTTPStoreSettings(request);
        return null;
    }
     
    /**
     * Records the old base directory in "swrepository_temp", points the web server at
     * <location>\DCSWHttpRepository, adds an event log entry and hides the store-change message;
     * any failure is rethrown as IllegalStateException.
     */
    private void saveHTTPStoreSettings(HttpServletRequest request) {
        try {
            String location = request.getParameter("location");
            location = new File(location).getAbsolutePath()+File.separator +HTTP_STORE_NAME;
            SWPackageUtil util = SWPackageUtil.getInstance();
            String oldLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
            // Written before the web server change, so setHTTPSettings treats the store change as
            // pending from here on.
            SyMUtil.updateSyMParameter("swrepository_temp", oldLocation);
            logger.log(Level.FINE, "Updated SystemParams for \"swrepository_temp\" as \"{0}\"", oldLocation.replace("\\", "\\\\"));
            logger.log(Level.INFO, "Updating web server settings...");
            // Happens after the old location was recorded; if it fails, "swrepository_temp" is
            // already set.
            updateWebServerSettings(location);
            logger.log(Level.FINE, "Web server settings updated..");
            Properties requestAttributes = util.getRequestAttributes(request);
            util.addSWEventEntry("dc.sd.settings.http_repository.http_location_changed", new Object[]{location}, EventConstant.SWPACKAGE_ACTION_SUCCESS, requestAttributes);
            logger.log(Level.FINE, "Added actionlog entry");
            MessageProvider.getInstance().hideMessage("HTTP_SWSTORE_CHANGE");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving new HTTP Store location ", e);
            // Wrapping lets checkAndSaveHTTPStore map every save failure to status -1.
            throw new IllegalStateException("Failed to save new HTTP Store location", e);
        }
    }

    /**
     * Checks a new HTTP store location in order and returns at the first failure: -1 when FOS is
     * on and the path is not remote, -1 without write access, -1 when the target folder cannot be
     * created, then -2 with reqd_space when free space is below the current repository size; 0
     * otherwise.
     */
    private JSONObject validateLocation(String location) throws Exception {

	String sharePath = location;
        JSONObject validationStatus = new JSONObject();
        int status = 0;
        SWPackageUtil util = SWPackageUtil.getInstance();
        String currentLocation = util.getSWRepositoryBaseDir();
        logger.log(Level.INFO, "Existing HTTP Store dir\t: {0}", currentLocation.replace("\\", "\\\\"));
        logger.log(Level.INFO, "New  HTTP Store dir\t: {0}", location.replace("\\", "\\\\"));
        FileAccessAPI fileAPI = ApiFactory.getFileAccessAPI();
        File newLocation =  new File(location);
        // Used only for logging; existence of the target folder is checked separately below.
        boolean exists = fileAPI.isFileExists(location);
        logger.log(Level.INFO, "New Location exists ?\t: {0}", exists);
        String targetDir = newLocation.getAbsolutePath() + File.separator +HTTP_STORE_NAME;
        logger.log(Level.INFO, "Target location :: {0}", targetDir.replace("\\", "\\\\"));
        logger.log(Level.INFO, "Target location :: {0}", targetDir.replace("\\", "\\\\"));
        // With FOS enabled the store has to live on a remote path.
        if(DCApiFactoryProvider.getfosAPI().isEnabled() && !DCApiFactoryProvider.getDCUtilAccessAPI().isRemote(sharePath)) {
			status = -1;
			validationStatus.put("mkdir_error_msg",I18N.getMsg("dc.common.fos.keep_remote", new Object[0]));
			validationStatus.put("status",status);
			return validationStatus;
		}
		if(!WebServerUtil.hasWriteAccess(sharePath)) {
			status = -1;
            validationStatus.put("mkdir_error_msg","Need Everyone permission for root folder");
            validationStatus.put("status",status);
			return validationStatus;
		}
        // The target folder is created here, during validation, and stays even if the space check
        // then fails.
        if(!ApiFactory.getFileAccessAPI().isFileExists(targetDir)) {
			Properties execProperties =  mkdir(targetDir);
		    Integer mkdirStatus = Integer.parseInt(execProperties.getProperty("EXIT_VALUE"));
		    if(mkdirStatus != 0) {
                status = -1;
                String errorMsg = execProperties.getProperty("ERROR_MSG");
                logger.log(Level.INFO, "Could not create directory : {0}", errorMsg.replace("\\", "\\\\"));
                validationStatus.put("mkdir_error_msg",errorMsg);
                validationStatus.put("status",status);
                return validationStatus;
            }
        }
        logger.log(Level.INFO, "{0} created/present.", targetDir.replace("\\", "\\\\"));
        // Compares the size of the upload folders at the current location with the usable space at
        // the new one, e.g. 10 GB of uploads against 8 GB free gives -2 with reqd_space "10 GB";
        // byteCountToDisplaySize rounds down to whole units.
        long currentSize = getHTTPRepositorySize(currentLocation);
        String currentSizeInString = FileUtils.byteCountToDisplaySize(currentSize);
        logger.log(Level.INFO, "Current HTTP Repository size\t= {0} Bytes ({1})", new Object[]{currentSize, currentSizeInString});
        long newLocSize = newLocation.getUsableSpace();
        String newLocSizeInString = FileUtils.byteCountToDisplaySize(newLocSize);
        logger.log(Level.INFO, "New location Size\t= {0} Bytes ({1})", new Object[] {newLocSize, newLocSizeInString});
        if(newLocSize < currentSize) {
            logger.log(Level.INFO, "New location size is smaller than current location. Space not enough. Atleast {0} space required", FileUtils.byteCountToDisplaySize(currentSize));
            status = -2;
            validationStatus.put("reqd_space", currentSizeInString);
        }
        validationStatus.put("status", status);
        return validationStatus;
    }
    
    /**
     * Stores the location with forward slashes, e.g. D:\repo\DCSWHttpRepository becomes
     * D:/repo/DCSWHttpRepository, then refreshes so the web server picks it up; the store must
     * come before the refresh.
     */
    private void updateWebServerSettings(String location) throws Exception {
        Properties webServerProps = new Properties();
        webServerProps.setProperty("swrepository.loc",location.replaceAll("\\\\","/"));
        WebServerUtil.storeProperWebServerSettings(webServerProps);
        WebServerUtil.refreshWebServerSettings();
    }

    /**
     * Sums the server-level swuploads folder and each customer's <id>\swuploads folder under the
     * base directory; missing folders count as zero, so an empty store gives 0.
     */
    private long getHTTPRepositorySize(String parentFolder) throws Exception {
        long totalBytes = 0;
        // server level software uploads
        File commonSWUploadDir = new File(parentFolder, "swuploads");
        if(commonSWUploadDir.exists()) {
            totalBytes = FileUtils.sizeOfDirectory(commonSWUploadDir);
            logger.log(Level.FINE, "Size of {0} :: {1} Bytes ({2})", new Object[]{commonSWUploadDir.getAbsolutePath().replace("\\", "\\\\"), totalBytes, FileUtils.byteCountToDisplaySize(totalBytes)});
        }
        Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        for(Long customerID : customerIDs) {
            String swuploadDir = customerID + File.separator +"swuploads";
            File custSWUploadDir = new File(parentFolder, swuploadDir);
            if(custSWUploadDir.exists()) {
                long currentSize = FileUtils.sizeOfDirectory(custSWUploadDir);
                totalBytes += currentSize;
                logger.log(Level.FINE, "Size of {0} :: {1} Bytes ({2})", new Object[] {custSWUploadDir.getAbsolutePath().replace("\\", "\\\\"), currentSize, FileUtils.byteCountToDisplaySize(currentSize)});
            }
        }
        return totalBytes;
    }

    /**
     * Copies exactly the folders getHTTPRepositorySize measures, so the space check and the copy
     * cover the same set; the first failing xcopy aborts the rest.
     */
    private void copyExecutables(String source, String destination) throws SyMException {
        File sourceDir = new File(source);
        File destDir = new File(destination);
        // server level software uploads
        File commonSWUploadDir = new File(sourceDir, "swuploads");
        if(commonSWUploadDir.exists()) {
            File commonSWUploadDestDir = new File(destDir, "swuploads");
            copyFoldersRecursively(commonSWUploadDir, commonSWUploadDestDir);
        }
        Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        for(Long customerID : customerIDs) {
            String swuploadDir = customerID + File.separator +"swuploads";
            File custSWUploadDir = new File(sourceDir, swuploadDir);
            if(custSWUploadDir.exists()) {
                File custSWUploadDestDir = new File(destDir, swuploadDir);
                copyFoldersRecursively(custSWUploadDir, custSWUploadDestDir);
            }
        }
    }

    /**
     * Copies each subfolder of the given folder with xcopy; files lying directly in it are skipped
     * by this loop, and a null listing (not a directory or unreadable) copies nothing.
     */
    private void copyFoldersRecursively(File sourceDir, File destinationDir) throws SyMException {
        File[] files = sourceDir.listFiles();
        logger.log(Level.INFO, "Copying folder :: {0}", sourceDir.getAbsolutePath().replace("\\", "\\\\"));
        if(files != null) {
            for(File f : files) {
                if(f.isDirectory()) {
                    String folderName =  f.getName();
                    String sourceFolder = f.getAbsolutePath();
                    String destFolder = new File(destinationDir, folderName).getAbsolutePath();
                    xcopy(sourceFolder, destFolder);
                }
            }
        }
    }

    /**
     * Runs xcopy with verify (/V), destination treated as a folder (/I), hidden and system files
     * (/H), read-only overwrite (/R), no prompts (/Y), all subfolders including empty ones (/E)
     * and quiet output (/Q); a nonzero xcopy exit becomes -3 with the last error line,
     * interruption -4, an I/O error -5, each thrown as SyMException.
     */
    private void xcopy(String source, String destination) throws SyMException {
        int exitValue = 0;
        String errorMessage = "";
        Exception exception = null;
        Process process = null;
        String[] command = {"xcopy", source, destination, "/V", "/I", "/H", "/R", "/Y", "/E", "/Q"};
        Runtime runTime = Runtime.getRuntime();
        InputStreamReader inputStreamReader = null;
        BufferedReader commandOutput = null;
        try{
            process = runTime.exec(command);
            // Output is read only after the process ends: standard output on success, the error
            // stream on failure, and every line is logged.
            process.waitFor();
            exitValue = process.exitValue();
            InputStream stream = (exitValue == 0) ? process.getInputStream() : process.getErrorStream();
            String s = null;
            String lastLine = null;
            inputStreamReader = new InputStreamReader(stream);
            commandOutput = new BufferedReader(inputStreamReader);
            logger.log(Level.INFO, "Copying {0} to {1}", new Object[] {source.replace("\\", "\\\\"), destination.replace("\\", "\\\\")});
            while((s = commandOutput.readLine()) != null) {
                lastLine = s;
                logger.log(Level.INFO, s);
            }
            if(exitValue != 0) {
                errorMessage = lastLine;
                exitValue = -3;
                logger.log(Level.WARNING, "Exit code :: {0} ",exitValue);
            }
        }
        catch (InterruptedException e){
            logger.log(Level.WARNING, "InterruptedException while performing x-copy",e);
            errorMessage = e.getMessage();
            exitValue = -4;
            exception = e;
        }
        catch (IOException e) {
            logger.log(Level.WARNING, "IOException while performing x-copy",e);
            errorMessage = e.getMessage();
            exitValue = -5;
            exception = e;
        }
        finally{
            try {
                if(inputStreamReader!=null) inputStreamReader.close();
                if(commandOutput!=null) commandOutput.close();
            }catch (IOException ex) {
                logger.log(Level.SEVERE, "IOException while performing x-copy", ex);
            }
            // Thrown from the finally block, after the readers are closed, so every failure path
            // reaches the caller as SyMException.
            if(exitValue !=0) {
                throw new SyMException(exitValue, errorMessage, exception);
            }
        }
        logger.log(Level.INFO, "Exit value :: {0}", exitValue);
    }

    /**
     * Creates the folder and any missing parents; an already existing folder counts as success.
     * Returns EXIT_VALUE "0" or "1", and ERROR_MSG only on failure, falling back to the exception
     * text when it has no message.
     */
    private Properties mkdir(String directory){
        Properties execStatus = new Properties();
        int exitValue = 0;
        String errorMessage = null;
        try {
            Files.createDirectories(Paths.get(directory));
        }
        catch (InvalidPathException e) {
            logger.log(Level.WARNING,"Invalid path while executing 'mkdir'",e);
            exitValue = 1;
            errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        catch (IOException e) {
            logger.log(Level.WARNING,"IOException while executing 'mkdir'",e);
            exitValue = 1;
            errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        if(exitValue != 0) {
            execStatus.setProperty("ERROR_MSG", errorMessage);
            logger.log(Level.FINE,"Coud not create directory :: " + errorMessage.replace("\\", "\\\\"));
        }
        execStatus.setProperty("EXIT_VALUE", exitValue+"");
        return execStatus;
    }
}
