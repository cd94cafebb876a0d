/*
 * These Struts actions manage the patch store: they download and delete dependency packages by id,
 * delete patches with an event-log entry, and validate and save the store location. Ids arrive as
 * comma-separated request parameters. convertAsLongList turns them into deduplicated Longs and
 * convertAsStringList into raw string tokens. checkAndSavePatchStoreLocation calls the String
 * overload of validatePatchStoreLocation and, only on "Available", writes the location into the
 * web server settings and the tempstoredir parameter after comparing it with the current storedir.
 * The request-facing validate endpoint adds a scheduled-backup-directory check that the save path
 * does not. Most endpoints print plain text and return null; deleteFromStore instead returns the
 * store details page.
 */
package com.me.dconpremise.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PatchStoreConfiguration extends com.adventnet.sym.webclient.patch.PatchStoreConfiguration {

  public ActionForward downloadDependencies(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {

      String depList = request.getParameter("depList");
      String patchList = request.getParameter("patchList");
      // depList takes priority; patchList is used only when depList is null or empty. If both are
      // empty, nothing is written to the body.
      if (depList != null && !depList.equals("")) {
        List dependencyList = convertAsLongList(depList, ",");
        // The typed array gives the Long[] that downloadDependenciesForPackID takes; the raw list
        // alone would only give Object[].
        Long[] depeList = (Long[]) dependencyList.toArray(new Long[dependencyList.size()]);

        PatchUtil.downloadDependenciesForPackID(depeList);
        response.getWriter().write("Success");
      } else if ((patchList != null) && (!patchList.equals(""))) {
        ArrayList patchesList = convertAsLongList(patchList, ",");
        PatchUtil.getInstance().downloadDependenciesForLinux(patchesList, true);
        response.getWriter().write("Success");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same id parsing as downloadDependencies but with no patchList fallback; an empty or missing
   * depList writes nothing.
   */
  public ActionForward deleteDependencies(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {

      String depList = request.getParameter("depList");
      if (depList != null && !depList.equals("")) {
        List dependencyList = convertAsLongList(depList, ",");
        Long[] depeList = (Long[]) dependencyList.toArray(new Long[dependencyList.size()]);

        PatchUtil.deleteDependenciesForPackID(depeList);
        response.getWriter().write("Success");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Splits on the delimiter and keeps each Long once, in first-seen order; for example "5,,7,5"
   * gives [5, 7] because StringTokenizer skips empty tokens. A non-numeric token throws
   * NumberFormatException to the caller.
   */
  private ArrayList convertAsLongList(String str, String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    ArrayList list = new ArrayList();

    while (stt.hasMoreTokens()) {
      String temp = stt.nextToken();
      Long tempid = Long.valueOf(temp);
      if (!list.contains(tempid)) list.add(tempid);
    }

    return list;
  }

  public ActionForward deleteFromStore(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws SyMException {
    String patchStr = request.getParameter("patchStr");
    // A missing patchStr skips the deletion and just shows the store page. An empty string passes
    // an empty list to cleanupPatches.
    if (patchStr != null) {
      try {
        ArrayList patchIds = convertAsStringList(patchStr, ",");
        PatchStoreCleanupUtil.getInstance().cleanupPatches(patchIds, null);
        String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String i18n = "dc.patch.common.PATCH_DELETED";
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        StringBuilder patchListBuilder = new StringBuilder();
        // The ids are joined with a trailing comma, which the next step strips. For example,
        // ["101_1", "102"] becomes "101_1,102,", then "101_1,102".
        for (int i = 0; i < patchIds.size(); i++) {
          patchListBuilder.append(String.valueOf(patchIds.get(i))).append(",");
        }
        String patchList = patchListBuilder.toString();
        if ((patchList != null) && (!patchList.equals(""))) {
          patchList = patchList.substring(0, patchList.length() - 1);
        }
        // Every "_1" is removed for the event text, so "101_1,102" becomes "101,102". The cleanup
        // above has already used the unmodified ids.
        patchList = patchList.replaceAll("_1", "");
        // The list and the owner are joined with "@@@" as the remark arguments for the
        // PATCH_DELETED message.
        String remarkArgs = patchList + "@@@" + owner;
        DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,owner,null,i18n,remarkArgs,true,customerID);
        logger.log(Level.INFO,"PATCHSTORECONFIGURATION-DELETEFROMSTORE:"+patchList+"Patches deleted Successfully");
      } catch (Exception e) {
        logger.log(Level.INFO,"PATCHSTORECONFIGURATION DELETEFROMSTORE  Exception in delete patches",e);
        // Any failure is rethrown as SyMException 1001, so the store details page is not returned
        // in that case.
        throw new SyMException(1001, e);
      }
    }
    return this.showPatchStoreDetails(mapping, form, request, response);
  }

  /**
   * Unlike convertAsLongList, this keeps duplicates and leaves tokens as strings; empty tokens are
   * still skipped.
   */
  public static ArrayList convertAsStringList(String str, String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    ArrayList list = new ArrayList();

    while (stt.hasMoreTokens()) {
      String temp = stt.nextToken();
      list.add(temp);
    }

    return list;
  }

  public ActionForward checkAndSavePatchStoreLocation(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception{
    Locale locale = request.getLocale();
    Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    String location = request.getParameter("location");
    
    // a bare drive such as "C:" gets a trailing backslash
    if(location.length() == 2){
      location += "\\";
    }
    // The location already ends in a backslash here, so the overload's own length-2 check does not
    // add a second one.
    String responseText = this.validatePatchStoreLocation(location, locale, userID);
    
    actionLogger.log(Level.INFO, "response text",responseText);
    if(responseText.equals("Available")){
      Properties webServerProps = new Properties();
        // Web server settings get forward slashes, for example "D:\Store" becomes "D:/Store". The
        // comparison below uses the backslash form.
        webServerProps.setProperty("store.loc",location.replaceAll("\\\\","/"));
        // Properties are stored first and then refreshed, so the refresh picks up the new
        // store.loc.
        WebServerUtil.storeProperWebServerSettings(webServerProps);
        WebServerUtil.refreshWebServerSettings();
      String i18n = "";
      String newStoreLoc = location.replaceAll("/","\\\\");
      String oldStoreLoc = SyMUtil.getSyMParameter("storedir");
      // A relative storedir is resolved against the parent of the working directory. With working
      // directory C:\App\bin and storedir "..\store", replaceFirst removes the first two
      // characters to leave "\store", which gives "C:\App\store".
      if (oldStoreLoc.startsWith("..")) {
        String path = "";
        try {
          File f = new File(".");
          path = f.getCanonicalPath();
          File parentFile = new File(path);
          path = parentFile.getParent();
          oldStoreLoc = oldStoreLoc.replaceFirst("..", "");
          path = path + oldStoreLoc;
          oldStoreLoc = path;
        } catch (Exception e) {
          logger.log(Level.WARNING, "Exception while finding working directory", e);
          actionLogger.log(Level.WARNING, "Exception while finding working directory", e);
          // If the working directory cannot be resolved, the action returns the configFailure
          // forward instead of a text reply.
          return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
        request.setAttribute("storeLocation", path);
      }
      
      String tempstoredir = SyMUtil.getSyMParameter("tempstoredir");
      // Saves when the new location differs from the resolved storedir, or when tempstoredir is
      // set and differs from it. Only tempstoredir is updated here; storedir is left as it is.
      if(!oldStoreLoc.equals(newStoreLoc) || ((tempstoredir != null) && !tempstoredir.equals(newStoreLoc))){
        SyMUtil.updateSyMParameter("tempstoredir", newStoreLoc);
        i18n = "Success";
        DCEventLogUtil eventutil = new DCEventLogUtil();
        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String eventKey = "desktopcentral.webclient.patch.PatchStoreConfiguration.PATCH_STORE_MODIFIED";
        Object remarksArgs = location.replaceAll("/","\\\\") + "@@@" + userName;
        eventutil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,userName,null,eventKey,remarksArgs,false);
        responseText = i18n;
        // Once a change is saved, the pending PATCH_STORE_CHANGE notice is hidden.
        MessageProvider.getInstance().hideMessage("PATCH_STORE_CHANGE");//No I18N
        actionLogger.log(Level.INFO, "Patch Store Location is Modified :: Old Location :: " + oldStoreLoc + ", New Location :: " + newStoreLoc );
        userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
      }else{
        i18n = "No_changes_detected";
        responseText = i18n;
      }
    }
    // When validation did not return "Available", its message text is sent back unchanged.
    PrintWriter output = response.getWriter();
    output.println(responseText);
    return null;
  }
  
  public ActionForward validatePatchStoreLocation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
    Locale locale = request.getLocale();
    Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    String location = request.getParameter("location");
    String responseText = this.validatePatchStoreLocation(location, locale, userID);
    // This check overrides the validation result even when the path was "Available", replacing it
    // with the reserved-directory message.
    if (ScheduleDBBackupUtil.isEqualToScheduleBackupDir(location)) {
      actionLogger.log(Level.WARNING, "Given Path is already reserved for Scheduled DB Backup");
      responseText = I18N.getMsg("dc.admin.scheduleDBBackup.reserved", new Object[]{I18N.getMsg("desktopcentral.patch.storedPatches.REPOSITORY", new Object[0])});
    }
    if(!responseText.equals("Available")){
      actionLogger.log(Level.INFO, "can't change....the patch store location is not valid" + responseText);
    }
    PrintWriter output = response.getWriter();
    output.println(responseText);
    return null;
  }
  
  /**
   * If DS direct download is enabled, the result is "Available" without checking the path. With
   * FOS enabled, a non-remote path is rejected. Otherwise the path must be an existing directory
   * with write access. Each rejection returns a reason followed by a KB-link message.
   */
  public String validatePatchStoreLocation(String location, Locale locale, Long userID) throws Exception{
    String responseText = "";
    if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){  
        responseText = "Available";
        return responseText;
    }
    
    if(FOS.isEnabled() && !SYMClientUtil.isRemote(location)) {
      String reason = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.ENTER_FOS_REMOTE_SHARE",new Object[] {locale, userID});
      String kbLink = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.NOT_VALID_STORE_Read_KB_with_link",new Object[] {locale, userID});
      responseText = reason + kbLink;
    }
    else{
      // Repeats the bare-drive normalisation for callers such as the validate endpoint, which pass
      // the raw parameter.
      if(location.length() == 2){
        location += "\\";
      }
      try{
        File file = new File(location); //NO I18N
        // isDirectory is false both for a missing path and for a plain file, so both get the
        // ENTER_VALID_LOC message.
        boolean exists = file.isDirectory();
        if(exists) {
          if(WebServerUtil.hasWriteAccess(location)) {
            responseText = "Available";
          } else {
            String reason = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.ENTER_FULL_SHARE",new Object[] {locale, userID});
            String kbLink = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.NOT_VALID_STORE_Read_KB_with_link",new Object[] {locale, userID});
            responseText = reason + kbLink;
          }
        }
        else{
          String reason = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.ENTER_VALID_LOC",new Object[] {locale, userID});
          String kbLink = I18N.getMsg("desktopcentral.webclient.patch.PatchStoreConfiguration.NOT_VALID_STORE_Read_KB_with_link",new Object[] {locale, userID});
          responseText = reason + kbLink;
        }
      }catch(Exception ee){
        // On an exception the result stays empty, which is neither "Available" nor a message, so
        // callers treat it as not available.
        ee.printStackTrace();
      }
    }
    
    return responseText;
  }
}
