/*
 * Serves the admin pages and AJAX calls that set up, monitor and revert a two-server failover
 * pair, as a Struts DispatchAction whose public methods are chosen by request parameter. Setup
 * runs in steps held in static flags. checkPreRequisites clears earlier failover rows, resets
 * fos_user.conf and records whether licence, remote storage and a static IP are in place.
 * saveFosServerSettings writes the form into fos_user.conf, and showFosServerSettings reads those
 * flags and FOS.isEnabled() to pick the page to forward to. The status methods write plain text or
 * JSON straight to the response and return null, so Struts renders no page for them.
 */
package com.me.dconpremise.webclient.admin.fos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.fos.FailoverServerUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.security.CommonCryptoImpl;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.framework.utils.crypto.EnDecrypt;
import com.zoho.framework.utils.crypto.EnDecryptImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

/**
 * Holds no per-request state, but the static fields below are shared by every request and user of
 * this action, so a prerequisite check run in one session changes what showFosServerSettings shows
 * in another.
 */
public class FosServerSettingsAction extends DispatchAction
{
    private static Logger logger =Logger.getLogger(FosServerSettingsAction.class.getName());
    /**
     * Set by checkPreRequisites only when licence, remote DB, remote patch store, remote software
     * repository and a static IP all check out; no method in this class sets it back to false.
     */
    private static Boolean isPrerequisiteMet = false;
    /**
     * Set true after a successful save and false at the start of each prerequisite check; while
     * true, showFosServerSettings forwards to the installation page unless the request carries
     * onTabClick or checkPrerequisite.
     */
    private static Boolean isInputsConfigured = false;
    /**
     * Set by editFosSettings to the inverse of its revert parameter and passed to the health page
     * as IS_FOS_REVERT_CALLED; for example revert=false sets it true.
     */
    private static Boolean isFosRevertCalled = false;
    /**
     * First static IP found by checkPreRequisites; showFosServerSettings copies it into the form's
     * PrimaryServerIP field, so it is null until a check has found one.
     */
    private static String staticIp;
    /**
     * Written by getSlaveStatus from the master row's IS_PEER_REACHABLE column.
     */
    private static Boolean isSlaveReachable = false;
    
    /**
     * Chooses one of four forwards, tested in this order: failover already enabled gives the
     * health page; saved inputs with neither onTabClick nor checkPrerequisite give the
     * installation page; met prerequisites without checkPrerequisite give the input form; anything
     * else gives the settings page with the prerequisite result. Any exception is wrapped as
     * SyMException 1002 and sent to the configFailure forward.
     */
    public ActionForward showFosServerSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try{
            request.setAttribute("customersegmentation", "false");
            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("selectedTreeElem", "fosServer");
            String onTabClick = request.getParameter("onTabClick");
            String checkPreRequisite = request.getParameter("checkPrerequisite");
            Boolean isFosEnabled = FOS.isEnabled();
            if(isFosEnabled){
                // Fills every form field from the fos_user.conf key of the same name before the
                // health page reads them.
                populateSettingsForm((DynaActionForm)form);
                FOS fos = new FOS();
                // The FOS object must be initialised before getOtherNode and getFOSConfig are
                // asked for the peer and local addresses.
                fos.initialize();
                String otherIP = fos.getOtherNode();
                String mainIP = fos.getFOSConfig().ipaddr(); 
                request.setAttribute("PrimaryServerIP", mainIP);
                request.setAttribute("FailoverIP",otherIP);
                String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
                Properties fosUserProps = FileAccessUtil.readProperties(fosUserConf);
                request.setAttribute("IS_FOS_REVERT_CALLED",isFosRevertCalled);
                request.setAttribute("Enable_Email", fosUserProps.getProperty("ENABLE_EMAIL_ALERT"));
                // If fos_user.conf has no EMAIL_ID, split is called on null and the resulting
                // exception sends the request to configFailure.
                String[] mailIds = fosUserProps.getProperty("EMAIL_ID").split(",");
                String todisplay="";
                String listViewMailIds = "";
                // Counts addresses shown inline. Indexes 0 to 5 go into todisplay, each followed
                // by ', ' except the array's last element; at the seventh address the whole array
                // goes to getEmail, which lists index 6 onward in a drop-down, and the loop stops.
                // Example: 'a,b,c' gives 'a, b, c' and an empty list; eight addresses give a0 to
                // a5 inline and a6, a7 in the drop-down.
                int i=0;
                for (String mailId : mailIds) {
                    if (i > 5) {
                        listViewMailIds = getEmail(mailIds);
                        break;
                    } else {
                        if (i == mailIds.length - 1) {
                            todisplay = todisplay + mailId;
                        } else {
                            todisplay = todisplay + mailId + ", ";
                        }
                        i++;
                    }
                }
                request.setAttribute("Mail_ID", todisplay );
                request.setAttribute("Mail_ID_list", listViewMailIds );
                // Each count query runs again in the condition below, so the health page costs
                // four count queries; both counts fall back to 0 on any error.
                request.setAttribute("YetToBeUpdatedAgentCount", getYetToBeUpdatedAgentCount());
                request.setAttribute("YetToBeUpdatedDSCount", getYetToBeUpdatedDSCount());
                // ShowDetailInUI is 'true' when any AgentContact or DisServerDetails row has not
                // been contacted since VirtualIPBindedTime.
                if (getYetToBeUpdatedAgentCount() > 0 || getYetToBeUpdatedDSCount() > 0) {
                    request.setAttribute("ShowDetailInUI", "true");
                } else {
                    request.setAttribute("ShowDetailInUI", "false");
                }
                request.setAttribute("SHOW_TREE_NAVIGATION","false");
                return mapping.findForward("fosHealthDetails");
            }
            else if(isInputsConfigured && onTabClick == null && checkPreRequisite == null){
                return mapping.findForward("fosInstallation");
            }
            else if(isPrerequisiteMet && checkPreRequisite==null){
                // The input form is prefilled from fos_user.conf, then PrimaryServerIP is
                // overwritten with the static IP from the last prerequisite check;
                // MAIL_SERVER_NOT_CONFIGURED is the negation of the mail settings check.
                boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
                DynaActionForm fosForm = (DynaActionForm)form;
                populateSettingsForm((DynaActionForm) form);
                fosForm.set("PrimaryServerIP" , staticIp);
                request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", !ismailServerConfigured);
                return mapping.findForward("fosInputs");
            }
            else{
                // Fallback for a fresh visit or an explicit re-check; the page gets the stored
                // prerequisite result, which stays true once set.
                request.setAttribute("IS_PREREQUISITE_MET",isPrerequisiteMet);
                return mapping.findForward("failOverSettings");
            }
            
        }
        catch(Exception e){
            logger.log(Level.INFO,"Exception while showing fos Server settings :: ",e);
            return (SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure"));
        }
    }

    /**
     * Persists the submitted failover form and redirects back to showFosServerSettings, which then
     * forwards to the installation page because isInputsConfigured is now set. The steps run in
     * order, and an exception at any step skips the rest, leaving isInputsConfigured unchanged and
     * no event logged.
     */
    public ActionForward saveFosServerSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String userName= "";
        // Holds the message key until success, when it is replaced by the resolved text with
        // primary IP, secondary IP, public IP and email as arguments.
        String remarksText = "dc.admin.fos.enabled_success";
        try{
            userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            DynaActionForm fosServerSettingsForm=(DynaActionForm) form;
            logger.log(Level.INFO,"xxxxxxxxxxxxxx FOS SERVER SETTINGS xxxxxxxxxxxxxxxxxxxxxx");
            logger.log(Level.FINE,"Fos Server Settings form :: {0}",fosServerSettingsForm);
            // Copies the form map so that adding EnableFos does not alter the form itself.
            Map modRewriteProps = getModRewriteProps(fosServerSettingsForm.getMap());
            modRewriteProps.put("EnableFos", "true");
            // Records the installation directory in a separate conf file before fos_user.conf is
            // regenerated.
            writeInstallationPath(SyMUtil.getInstallationDir());
            logger.log(Level.INFO,"Fos Server Settings configured :: {0}",modRewriteProps.toString());
            // The form values plus EnableFos=true become fos_user.conf; keys the form does not
            // carry survive through generateFosConf's merge.
            generateFosConf(modRewriteProps);
            updateEmailAlertInfo(fosServerSettingsForm);
            logger.log(Level.INFO,"xxxxxxxxxxxxx FOS SERVER SETTINGS CONFIGURED!!  xxxxxxxxxxxxxxxxx");
            // Set only after the file and email updates succeed, so a failed save keeps showing
            // the earlier page.
            isInputsConfigured = true;
            remarksText = I18N.getMsg(remarksText, new Object[]{fosServerSettingsForm.get("PrimaryServerIP"), fosServerSettingsForm.get("SecondaryServerIP"), fosServerSettingsForm.get("PublicIP"), fosServerSettingsForm.get("EMAIL_ID")});
            // Event 7001 records who saved the settings and the values saved.
            DCEventLogUtil.getInstance().addEvent(7001, userName, null, remarksText, null, true);
            // true makes this a redirect, so a browser refresh repeats the show, not the save.
            return new ActionForward("/fosServer.do?actionToCall=showFosServerSettings", true);
        }
        catch(Exception e){
            logger.log(Level.INFO,"Exception while saving fos server settings :: ",e);
            return (SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure"));
        }
    }

    

    /**
     * Turns failover off in fos_user.conf while keeping every other key: the whole file is read
     * back, EnableFos is set to false, and the result is rewritten through generateFosConf. It
     * neither clears the database tables nor changes the static flags.
     */
    public ActionForward revertFosServerSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try{
            logger.log(Level.INFO,"xxxxxxxxxxxxxx REVERT FOS SERVER SETTINGS xxxxxxxxxxxxxxx");
            String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
            Properties modRewriteProps = FileAccessUtil.readProperties(fosUserConf);
            modRewriteProps.setProperty("EnableFos", "false");
            generateFosConf(modRewriteProps);
            logger.log(Level.INFO,"xxxxxxxxxxxxxx REVERT SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxx");
            return new ActionForward("/fosServer.do?actionToCall=showFosServerSettings", true);
        }
        catch(Exception e){
            logger.log(Level.INFO,"Exception while reverting migration settings :: ",e);
            return (SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure"));
        }
    }

    /**
     * Overwrites every property of the dynamic form with the fos_user.conf value of the same name,
     * so a name absent from the file sets the field to null. Values are written back through the
     * map's entries, and nothing is changed when the file does not exist.
     */
    private void populateSettingsForm(DynaActionForm fosServerSettingsForm) throws Exception {
        String fosUserConfFile=System.getProperty("server.home") + File.separator+"conf"+File.separator+"fos_user.conf";
		FileAccessAPI fileAPI = ApiFactory.getFileAccessAPI();		
		if(fileAPI.isFileExists(fosUserConfFile)) {
            Properties fosServerSettingsProps=FileAccessUtil.readProperties(fosUserConfFile);
            Map fosServerSettingsMap=fosServerSettingsForm.getMap();
            Iterator iter = fosServerSettingsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                String paramName=(String)entry.getKey();
                entry.setValue(fosServerSettingsProps.getProperty(paramName));
            }
        }
    }

    
    /**
     * Returns a LinkedHashMap copy that keeps the given map's iteration order, so callers can add
     * keys without changing the source map.
     */
    private Map getModRewriteProps(Map migrationMap) throws Exception {
        Map modRewriteProps = new LinkedHashMap<>();
        modRewriteProps.putAll(migrationMap);
        return modRewriteProps;
    }
    
    /**
     * Rewrites fos_user.conf from the given map while keeping keys the map does not name. The old
     * file is read first, then the map is written over it, then the old properties minus every key
     * in the map are stored to the same path with the flag TRUE. Example: an old file with
     * FosTrialPeriod, isFosTrialed and EnableFos and a map with PrimaryServerIP and EnableFos: the
     * map is written, then FosTrialPeriod and isFosTrialed are stored back.
     */
    private void generateFosConf(Map modRewriteProps ) throws Exception  {
        String fosConfFile = System.getProperty("server.home") + File.separator+"conf"+File.separator+"fos_user.conf";
        // Read before the write below, since that write replaces the file the old keys come from.
        Properties fosTrialProps = FileAccessUtil.readProperties(fosConfFile);
        String currentTime = SyMUtil.getCurrentTimeWithDate();
        String comments = "Generated at "+currentTime;
        FileAccessUtil.writeMapAsPropertiesIntoFile(modRewriteProps, fosConfFile, comments);
        fosTrialProps.setProperty("EnableFos", "true");
        // the earlier keys (the trial's) are kept where the new settings do not give them
        fosTrialProps.keySet().removeAll(modRewriteProps.keySet());
        FileAccessUtil.storeProperties(fosTrialProps, fosConfFile, Boolean.TRUE);
        logger.log(Level.INFO, "{0} file generated.", fosConfFile);
    }


    /**
     * Writes 'true' or 'false' as the whole response body; it is false only when the initialised
     * FOS has no other node recorded. Exceptions propagate to Struts.
     */
    public ActionForward getSlaveConfiguredStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isSlaveConfigured = true;
        FOS fos = new FOS();
        fos.initialize();
        String otherIP = fos.getOtherNode();
        if(otherIP == null){
            isSlaveConfigured = false;
        }
        response.getWriter().write(isSlaveConfigured.toString());
        return null;
    }
    /**
     * Writes the result of FOS.standAloneMasterHealthCheck as 'true' or 'false'; any exception
     * from the check is logged and reported as 'false'.
     */
    public ActionForward getSlaveHealthStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isSlavePresent = false;
        try {
            isSlavePresent = FOS.standAloneMasterHealthCheck();            
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while checking failover health status",ex);        
        } 
        response.getWriter().write(isSlavePresent.toString());
        response.addHeader("Content-Type", "application/plain");
        response.flushBuffer();
        return null;
    }
    
    /**
     * Writes 'true' or 'false' from FailoverServerUtil's reachability check of the other server;
     * exceptions propagate.
     */
    public ActionForward getSlaveReachability(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isReachable = FailoverServerUtil.isOtherServerInFosReachable();        
        response.addHeader("Content-Type", "application/plain");
        response.getWriter().write(isReachable.toString());
        response.flushBuffer();
        return null;
    }

    /**
     * Builds a JSON health summary for both nodes from their FosHealthDetails rows, plus local
     * disk figures and any recent replication failure, and writes it as the body. Master values
     * come from the row of this server's own address and slave values from the row of the other
     * node. When either row is missing, nothing is written and null is returned.
     */
    public ActionForward getSlaveStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isSlavePresent = true;
        Boolean replicationFailed = false;
        JSONObject fosResponseJSON = new JSONObject();
        FOS fos = new FOS();
        fos.initialize();
        // currentIP selects this server's row and otherIP the peer's row in FosHealthDetails.
        String currentIP = fos.getFOSConfig().ipaddr();
        String otherIP = fos.getOtherNode();            
        if(!isSlavePresent){
            fosResponseJSON.put("isSlavePresent", isSlavePresent.toString()); 
        }
        fosResponseJSON.put("isSlavePresent", isSlavePresent.toString());
        DataObject masterDO = DBUtil.getDataObjectFromDB("FosHealthDetails", "SERVER_IP", currentIP);
        DataObject slaveDO = DBUtil.getDataObjectFromDB("FosHealthDetails", "SERVER_IP", otherIP);
        if((masterDO != null) && (slaveDO != null)){
            // Each row's IS_PEER_REACHABLE says whether that node sees the other, so the master
            // row gives isSlaveReachable and the slave row gives isMasterReachable.
            isSlaveReachable = (Boolean)masterDO.getFirstValue("FosHealthDetails", "IS_PEER_REACHABLE");
            fosResponseJSON.put("isSlaveReachable", masterDO.getFirstValue("FosHealthDetails", "IS_PEER_REACHABLE"));
            fosResponseJSON.put("isMasterReachable", slaveDO.getFirstValue("FosHealthDetails", "IS_PEER_REACHABLE"));
            fosResponseJSON.put("isMasterPatchStoreReachable", masterDO.getFirstValue("FosHealthDetails", "IS_PATCH_STORE_REACHABLE"));
            fosResponseJSON.put("isMasterSWRepoReachable", masterDO.getFirstValue("FosHealthDetails", "IS_SW_REPO_REACHABLE"));
            fosResponseJSON.put("isSlavePatchStoreReachable", slaveDO.getFirstValue("FosHealthDetails", "IS_PATCH_STORE_REACHABLE"));
            fosResponseJSON.put("isSlaveSWRepoReachable", slaveDO.getFirstValue("FosHealthDetails", "IS_SW_REPO_REACHABLE"));
            fosResponseJSON.put("isMasterPatchStoreRemote", masterDO.getFirstValue("FosHealthDetails", "IS_PATCH_STORE_REMOTE"));
            fosResponseJSON.put("isSlavePatchStoreRemote", slaveDO.getFirstValue("FosHealthDetails", "IS_PATCH_STORE_REMOTE"));
            fosResponseJSON.put("isMasterSWRepoRemote", masterDO.getFirstValue("FosHealthDetails", "IS_SW_REPO_REMOTE"));
            fosResponseJSON.put("isSlaveSwRepoRemote", slaveDO.getFirstValue("FosHealthDetails", "IS_SW_REPO_REMOTE"));
            fosResponseJSON.put("isMasterDiskFree", masterDO.getFirstValue("FosHealthDetails", "IS_DISKSPACE_ENOUGH"));
            fosResponseJSON.put("isSlaveDiskFree", slaveDO.getFirstValue("FosHealthDetails", "IS_DISKSPACE_ENOUGH"));
            fosResponseJSON.put("isMasterIPStatic", masterDO.getFirstValue("FosHealthDetails", "IS_STATIC"));
            fosResponseJSON.put("isSlaveIPStatic", slaveDO.getFirstValue("FosHealthDetails", "IS_STATIC"));
            // timeDiffExists is taken from the slave row's IS_TIME_SAME column.
            fosResponseJSON.put("timeDiffExists", slaveDO.getFirstValue("FosHealthDetails", "IS_TIME_SAME"));
            String serverHome=System.getProperty("server.home");
            File serverFile = new File(serverHome);
            // Master disk figures are read live from the volume holding server.home, in GiB (bytes
            // divided by 1024^3), and truncated to two decimals by floor(x*100)/100, so 12.3456
            // becomes 12.34. The percent field is the used share: 25 free of 100 total gives 75.
            double freeSpace = ((double)serverFile.getFreeSpace())/(1024.0*1024*1024);
            double totalSpace = ((double)serverFile.getTotalSpace())/(1024.0*1024*1024);
            fosResponseJSON.put("MasterDiskSpace", Math.floor(freeSpace * 100)/100);
            fosResponseJSON.put("MasterTotalSpace", Math.floor(totalSpace * 100)/100);
            fosResponseJSON.put("MasterDiskSpacePercent", 100 - ((freeSpace/totalSpace)* 100));
            // Slave disk figures come from the stored DISKSPACE and TOTALDISKSPACE columns, in
            // bytes, and go through the same conversion; both columns must be non-null, since they
            // are unboxed for the division.
            Long slaveDiskSpace = (Long)slaveDO.getFirstValue("FosHealthDetails", "DISKSPACE");
            Long slaveTotalSpace = (Long)slaveDO.getFirstValue("FosHealthDetails", "TOTALDISKSPACE");
            double slaveDiskSpaceInGB = ((double)slaveDiskSpace)/(1024.0*1024*1024);
            double slaveTotalSpaceInGB = ((double)slaveTotalSpace)/(1024.0*1024*1024);
            fosResponseJSON.put("SlaveDiskSpace", Math.floor(slaveDiskSpaceInGB * 100)/100 );
            fosResponseJSON.put("SlaveTotalSpace", Math.floor(slaveTotalSpaceInGB * 100)/100);
            fosResponseJSON.put("SlaveDiskSpacePercent", 100 - ((slaveDiskSpaceInGB/slaveTotalSpaceInGB) * 100 ));
            // LAST_ERROR_TIME of the row whose ERROR_CODE is '16', in epoch milliseconds; with no
            // row the failure flag stays false and the date null.
            Long value = (Long)DBUtil.getValueFromDB("FosReplicationErrorCodes", "ERROR_CODE","16","LAST_ERROR_TIME");
            String date = null;
            if(value != null) {
                // Whole minutes since that failure, by integer division; under 5 counts as recent.
                // Example: 299 seconds gives 4 and sets the flag, 300 seconds gives 5 and does
                // not.
                Long timeFromLastFailure =(System.currentTimeMillis() - value)/(1000*60);
                if(timeFromLastFailure < 5 ) {
                    replicationFailed = true;
                    date = DateTimeUtil.longdateToString(value);
                }
            }
            fosResponseJSON.put("lastReplicationFailedAt", date);
            fosResponseJSON.put("isReplicationFailed", replicationFailed.toString());
            response.addHeader("Content-Type", "application/plain");
            response.getWriter().write(fosResponseJSON.toJSONString());
            response.flushBuffer();
            return null;
        }
        else {
            fosResponseJSON.put("isDataObjectNull", "true");
            return null;
        }

    }
    
    /**
     * Reports the failover trial state as JSON. Only for licence type R (any case) with failover
     * not licensed does it look at the trial: an enabled trial flag with a positive expiry period
     * gives isLicenseValid and that period, a flag with zero or negative period gives
     * isTrialExpired, and no flag gives canOptTrial. In every other case all three are 'false' and
     * the period is -1.
     */
    public ActionForward fosTrialLicenseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Boolean isLicenseValid = false; //if the license information is valid, false otherwise
        Boolean isTrialExpired = false; //if the trial is Expired, false otherwise
        Boolean canOptTrial = false; //if the Trial can be availed, false otherwise
        long trialLicenseExpiryPeriod = -1; //contains the trial validity period
        JSONObject fosResponseJSON = new JSONObject();

        if (DCLicenseHandler.getInstance().getLicenseType().equalsIgnoreCase("R") && !DCLicenseHandler.getInstance().isFosEnabled()) {
			if (FosTrialLicense.isFosTrialFlagEnabled()) {
				long expiryPeriod =  FosTrialLicense.getFosTrialExpiryPeriod();
				if (expiryPeriod > 0) {
					isLicenseValid=true;
					trialLicenseExpiryPeriod = expiryPeriod;
				}
				else {
					isTrialExpired = true;
				}
			}
			else {
				canOptTrial = true;
			}
        }

        fosResponseJSON.put("isLicenseValid", isLicenseValid.toString());
        fosResponseJSON.put("isTrialExpired", isTrialExpired.toString());
        fosResponseJSON.put("trialLicenseExpiryPeriod", Long.toString(trialLicenseExpiryPeriod));
        fosResponseJSON.put("canOptTrial", canOptTrial.toString());
        response.addHeader("Content-Type", "application/plain");
	    response.getWriter().write(fosResponseJSON.toJSONString());
        logger.log(Level.INFO,"failover trial license info: {0}" , fosResponseJSON.toJSONString());
        return null;
    }
	
	/**
	 * Starts a fresh setup: it wipes earlier failover rows and resets fos_user.conf through
	 * cleanUpFosEntries, clears isInputsConfigured, then gathers licence, database, storage and IP
	 * checks into JSON for the page. Every check goes into the JSON, but isPrerequisiteMet needs
	 * only licence, remote DB, remote patch store, remote software repository and static IP;
	 * isDBInSameNetwork is reported without being required.
	 */
	public ActionForward checkPreRequisites(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
            cleanUpFosEntries();
            isInputsConfigured = false;
            Boolean isLicenseValid = false; //if the license information is valid, false otherwise
            Boolean isRemoteDB = false; //if the remote DB is used, false otherwise
            Boolean isDBInSameNetwork = false; //if the remote DB is in same network, false otherwise
            Boolean isPatchRemote = false; //if the patch store directory is on remote , false otherwise
            Boolean isSwRepoRemote = false; //if the sw repository is on remote , false otherwise
            Boolean hasStaticIp = false; //if the server has a static IP, false otherwise
            Boolean canOptTrial=false; //if the user can opt for trial then true else false
            Boolean isTrialLicense=false; //if the user already opted for trial then true else false
            long trialLicenseExpiryPeriod=-1; //remaining trial period
            JSONObject fosResponseJSON = new JSONObject();
            /* check valid license - start */
            if(DCLicenseHandler.getInstance().isFosEnabled()) {
                isLicenseValid=true;
            } else if (DCLicenseHandler.getInstance().getLicenseType().equalsIgnoreCase("R")) {
                // With failover not licensed and type R, an enabled trial flag marks
                // isTrialLicense and counts as valid only with a positive remaining period;
                // canOptTrial is asked separately, so both can be reported together.
                if (FosTrialLicense.isFosTrialFlagEnabled()) {
                    isTrialLicense=true;
                    long expiryPeriod =  FosTrialLicense.getFosTrialExpiryPeriod();
                    if (expiryPeriod > 0) {
                        isLicenseValid = true;
                        trialLicenseExpiryPeriod = expiryPeriod;
                    }
                }
                if (FosTrialLicense.canOptTrial()) {
                    canOptTrial=true;
                }
            } /* check valid license - end */
            
            /* check if remote db is enabled - start*/
            if(FailoverServerUtil.hasRemoteDB()) {
                isRemoteDB = true;
                // Same-network status is checked only for a remote database and stays false
                // otherwise.
                if(FailoverServerUtil.isDBInSameNetwork()) {
                    isDBInSameNetwork = true;
                }
            }
            /* check if remote db is enabled - end*/
            /* check if the patch store and sw repository are configured on another server - start */
            MSPWebClientUtil.getCustomerID(request);
            isSwRepoRemote = FailoverServerUtil.isSwRepoRemote();
            isPatchRemote = FailoverServerUtil.isPatchStoreRemote();
            /* check if the patch store and sw repository are configured on another server - end */
            if (!FailoverServerUtil.getStaticIPs().isEmpty()) {
                // The first static IP in the list is kept in the shared staticIp field for the
                // input form; with none, hasStaticIp stays false and staticIp keeps any earlier
                // value.
                hasStaticIp =Boolean.TRUE;
                staticIp = (String) FailoverServerUtil.getStaticIPs().get(0);
            }
            fosResponseJSON.put("isLicenseValid", isLicenseValid.toString());
            fosResponseJSON.put("canOptTrial", canOptTrial.toString());
            fosResponseJSON.put("isTrialLicense", isTrialLicense.toString());
            fosResponseJSON.put("trialLicenseExpiryPeriod", Long.toString(trialLicenseExpiryPeriod));
            fosResponseJSON.put("isRemoteDB", isRemoteDB.toString());
            fosResponseJSON.put("isDBInSameNetwork", isDBInSameNetwork.toString());
            fosResponseJSON.put("isPatchRemote", isPatchRemote.toString());
            fosResponseJSON.put("isSwRepoRemote", isSwRepoRemote.toString());
            fosResponseJSON.put("hasStaticIp", hasStaticIp.toString());
            response.addHeader("Content-Type", "application/plain");
            response.getWriter().write(fosResponseJSON.toJSONString());
            // All five must hold; otherwise the flag keeps its previous value.
            if(isLicenseValid && isRemoteDB && isPatchRemote && isSwRepoRemote && hasStaticIp){
                isPrerequisiteMet = true;
            }
            logger.log(Level.INFO, "Prerequisities check for failover : {0}",fosResponseJSON.toJSONString());
        return null;
    }
    
    public ActionForward getFosTrial(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
       /*Enables the FOS trial if it has not been opted before.
        *The opt-in is recorded in the ServerParams table as isFosTrialed.
        */
            try {
                DataObject serverParamsDO = getServerParamsDO("isFosTrialed");
                Boolean isFosTrialed = false;
                String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator+"fos_user.conf";
                if(new File(confFile).exists()){
                    Properties fosProps =  FileAccessUtil.readProperties(confFile);
                    // The stored flag is decrypted only when both FosTrialPeriod and isFosTrialed
                    // are in the file; otherwise isFosTrialed stays false.
                    if(fosProps !=null && fosProps.getProperty("FosTrialPeriod") != null && fosProps.getProperty("isFosTrialed") != null){
                        CommonCryptoImpl crypt = new CommonCryptoImpl();
                        isFosTrialed = Boolean.parseBoolean(crypt.decrypt(fosProps.getProperty("isFosTrialed")));                    
                    }
                }
                // The ServerParams marker row is saved before the trial is requested, so once this
                // block runs, a later call finds the row and does nothing, whether or not
                // FosTrialLicense granted the trial. No response body is written, and exceptions
                // are logged and swallowed.
                if (serverParamsDO.isEmpty() && !isFosTrialed) {
                    Row rowIsFosTrialed  = new Row("ServerParams");
                    rowIsFosTrialed.set(2, "isFosTrialed");
                    rowIsFosTrialed.set(3, "true");
                    serverParamsDO.addRow(rowIsFosTrialed);
                    SyMUtil.getPersistence().update(serverParamsDO);
                    // Event 7003 is logged only when the trial is granted.
                    if (FosTrialLicense.getFosTrial(request)) {
                        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                        String remarks = I18N.getMsg("dc.admin.fos.trail.opt_event.msg", new Object[0]);
                        DCEventLogUtil.getInstance().addEvent(7003, userName, null, remarks, null, true);
                    } else {                          
                        logger.log(Level.INFO,"Trial cannot be enabled");
                    }
                }
            } catch (Exception exc) {
                Logger.getLogger(FosServerSettingsAction.class.getName()).log(Level.WARNING, "Error in enabling FOS trail", exc);
            }
        return null;   
    }  
    
    /**
     * Loads ServerParams rows whose PARAM_NAME matches paramName through a LIKE criterion;
     * getFosTrial treats an empty result as not yet trialled.
     */
    public static DataObject getServerParamsDO(String paramName)throws Exception
    {
        Column col = Column.getColumn("ServerParams", "PARAM_NAME");
        Criteria crit = new Criteria(col, paramName, QueryConstants.LIKE,false);
        DataObject serverParamsDObj = SyMUtil.getPersistence().get("ServerParams", crit);
        return serverParamsDObj;
    }

    /**
     * Stores the form's EMAIL_ID for module FailOver with alerts on, through SyMUtil's helper
     * rather than the local addOrUpdateEmailAddr used by editFosSettings.
     */
    private void updateEmailAlertInfo(DynaActionForm dynaForm)
            throws Exception {
        String email = (String) dynaForm.get("EMAIL_ID");
        SyMUtil.addOrUpdateEmailAddr("FailOver",Boolean.TRUE, email);
    }
    
    /**
     * Updates fos_user.conf from optional request parameters and writes the HTML-encoded inline
     * email text as the response. revert, when present, is copied raw into EnableFos and its
     * inverse into isFosRevertCalled; emailID, when present, updates the FailOver EMailAddr row
     * and EMAIL_ID. The file is stored even when neither parameter is given, and the body is then
     * empty.
     */
    public ActionForward editFosSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String emailID = request.getParameter("emailID");
        String revertFos = request.getParameter("revert");
        request.getParameter("stopemail");
        String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
        Properties fosProps = FileAccessUtil.readProperties(fosUserConf);
        String infoMessage = "";
        if(revertFos != null) {
            isFosRevertCalled = !Boolean.valueOf(revertFos);
            fosProps.setProperty("EnableFos", revertFos);
        }
        if(emailID != null){
            addOrUpdateEmailAddr("FailOver", true, emailID);
            fosProps.setProperty("EMAIL_ID", emailID);
            // Same inline rule as showFosServerSettings: up to six addresses, then getEmail's
            // drop-down for index 6 onward. Example: 'x,y' gives 'x, y'.
            String[] mailIds = emailID.split(",");
            infoMessage = "";
            int i = 0;
            for (String mailId : mailIds) {
                if (i > 5) {
                    infoMessage += getEmail(mailIds);
                    break;
                } else if (i == mailIds.length - 1) {
                    infoMessage = infoMessage + mailId;
                } else {
                    infoMessage = infoMessage + mailId + ", ";
                }
                i++;
            }
        }
        FileAccessUtil.storeProperties(fosProps, fosUserConf, false);
        response.getWriter().write(DMIAMEncoder.encodeHTML(infoMessage));
        return null;
    }
    /**
     * Counts AgentContact rows whose LAST_CONTACT_TIME is at or before VirtualIPBindedTime from
     * fos_user.conf. A missing or non-numeric value makes parseLong throw, and like any error it
     * is logged and 0 is returned.
     */
    public int getYetToBeUpdatedAgentCount(){
        int yetToUpdatedAgentCount = 0;
        try {
            String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
            Properties fosProps = FileAccessUtil.readProperties(fosUserConf);
            String virtualIPBindedTime = fosProps.getProperty("VirtualIPBindedTime");
            Criteria lastContactCriteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"),  Long.parseLong(virtualIPBindedTime),QueryConstants.LESS_EQUAL);
            yetToUpdatedAgentCount = DBUtil.getRecordActualCount("AgentContact", "LAST_CONTACT_TIME", lastContactCriteria);
        } catch (Exception ex) {
            Logger.getLogger(FosServerSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
        } 
        return yetToUpdatedAgentCount;
    }
    
    /**
     * Same count as getYetToBeUpdatedAgentCount, taken over DisServerDetails rows, with the same
     * fallback to 0 on any error.
     */
    public int getYetToBeUpdatedDSCount(){
        int yetToUpdatedDSCount = 0;
        try {
            String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
            Properties fosProps = FileAccessUtil.readProperties(fosUserConf);
            String virtualIPBindedTime = fosProps.getProperty("VirtualIPBindedTime");
            Criteria lastContactCriteria = new Criteria(Column.getColumn("DisServerDetails", "LAST_CONTACT_TIME"),  Long.parseLong(virtualIPBindedTime),QueryConstants.LESS_EQUAL);
            yetToUpdatedDSCount = DBUtil.getRecordActualCount("DisServerDetails", "LAST_CONTACT_TIME", lastContactCriteria);
        } catch (Exception ex) {
            Logger.getLogger(FosServerSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
        } 
        return yetToUpdatedDSCount;
    }
    
     /**
      * Loads EMailAddr rows whose MODULE equals module; the result is empty when none match.
      */
     public static DataObject getEmailAddDO(String module)throws Exception
    {
        Column col = Column.getColumn("EMailAddr", "MODULE");
        Criteria crit = new Criteria(col, module, QueryConstants.EQUAL,false);
        DataObject mailDObj = SyMUtil.getPersistence().get("EMailAddr", crit);
        return mailDObj;
    }
    
     /**
      * Updates the first EMailAddr row for the module, or adds one when none exists, setting
      * SEND_MAIL and EMAIL_ADDR, then saves. It is synchronized on the class, so two calls through
      * this method cannot both find no row and each add one. Errors are logged, not thrown, so
      * callers cannot tell that a save failed.
      */
     public static synchronized void addOrUpdateEmailAddr(String module,boolean emailStatus,String emailAddress) throws Exception {
        String sourceMethod = "addOrUpdateEmailAddr";
        Row row = null;
        try {
            DataObject mailDObj = getEmailAddDO(module);
            if (!mailDObj.isEmpty()) {
                row = mailDObj.getRow("EMailAddr");
                row.set("SEND_MAIL", Boolean.valueOf(emailStatus));
                row.set("EMAIL_ADDR", emailAddress);
                mailDObj.updateRow(row);
            } else {
                row = new Row("EMailAddr");
                row.set("SEND_MAIL", Boolean.valueOf(emailStatus));
                row.set("MODULE", module);
                row.set("EMAIL_ADDR", emailAddress);
                mailDObj.addRow(row);
            }
            SyMUtil.getPersistence().update(mailDObj);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured : \n", ex);
        }
    }
     
     
     /**
      * Resets failover to a blank state: all rows of FosParams, FOSNodeDetails and
      * FosHealthDetails are deleted, then fos_user.conf is replaced by a file holding only
      * EnableFos=false and the trial keys. Trial keys are carried over when present; a missing
      * isFosTrialed is filled with encrypted 'false' and a missing FosTrialPeriod with encrypted
      * '30', while FosTrialValidity is left out if absent. Other keys, such as EMAIL_ID or
      * VirtualIPBindedTime, are lost.
      */
     public static void cleanUpFosEntries(){
         try {
             EnDecrypt ed = new EnDecryptImpl();
             // The crypto instance is set here, before CryptoUtil.encrypt is used for the default
             // trial values.
             CryptoUtil.setEnDecryptInstance(ed);
             // A null criteria deletes every row; if a delete fails, the DataAccessException skips
             // the file rewrite.
             DataAccess.delete("FosParams", (Criteria) null);
             DataAccess.delete("FOSNodeDetails", (Criteria) null);
             DataAccess.delete("FosHealthDetails", (Criteria) null);
             String fosUserConf = System.getProperty("server.home") +File.separator+"conf"+File.separator+"fos_user.conf";
             Properties userProps = new Properties();
             Properties fosProps = FileAccessUtil.readProperties(fosUserConf);
             String fosTrialValidity = fosProps.getProperty("FosTrialValidity");
             userProps.setProperty("EnableFos", "false");
             if (fosTrialValidity != null) {
                 userProps.setProperty("FosTrialValidity", fosTrialValidity);
             }
             String isFosTrialed = fosProps.getProperty("isFosTrialed");
             if (isFosTrialed != null) {
                 userProps.setProperty("isFosTrialed", isFosTrialed);
             } else {
                 userProps.setProperty("isFosTrialed", CryptoUtil.encrypt("false"));
             }
             String fosTrialPeriod = fosProps.getProperty("FosTrialPeriod");
             if (fosTrialPeriod != null) {
                 userProps.setProperty("FosTrialPeriod", fosTrialPeriod);
             } else {
                 userProps.setProperty("FosTrialPeriod", CryptoUtil.encrypt("30"));
             }
             FileAccessUtil.storeProperties(userProps, fosUserConf, false);
         } catch (DataAccessException ex) {
             Logger.getLogger(FosServerSettingsAction.class.getName()).log(Level.SEVERE, "Exception while deleting fos details" , ex);
         } catch (Exception ex) {
             Logger.getLogger(FosServerSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
         }
     }

    /**
     * Only forwards to the agent detail page; no request attributes are set here.
     */
    public ActionForward showAgentDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return mapping.findForward("fosAgentDetails");
    }
    
    public ActionForward showDSDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return mapping.findForward("fosDSDetails");
    }
    /**
     * Streams bin/Configure_Failover_server.bat under server.home as a binary attachment, one byte
     * per read and write. If the file is missing, nothing is written and no headers are set;
     * errors are logged, and the input stream is closed in finally.
     */
    public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fileName = "Configure_Failover_server.bat";
        FileInputStream fileInputStream = null;
        try {
            File batchFile = new File(System.getProperty("server.home")+File.separator+"bin"+File.separator+fileName);
            if(batchFile.exists()) {
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Transfer-Encoding", "binary");
                response.setHeader("Content-Disposition","attachment; filename=" + fileName);
                fileInputStream = new FileInputStream(batchFile);
                int i;
                while((i=fileInputStream.read())!=-1) {
                    response.getOutputStream().write(i);
                }
                response.getOutputStream().flush();
                response.getOutputStream().close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured : \n", e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return null;
    }

    /**
     * Builds the HTML drop-down for addresses beyond the six shown inline: entries from index 6 to
     * the end, each HTML-encoded, inside a hidden div that jQuery shows on click. It returns an
     * empty string for five or fewer addresses or on any error, and exactly six gives a drop-down
     * with no rows.
     */
    public static String getEmail(String[] mailIds) {
        
        if (mailIds.length > 5) {
            try {
                StringBuilder alertDropDownHtml = new StringBuilder();
                alertDropDownHtml.append("<div style=\"display:inline-block;\" onmouseout=\"hideAlertDropDown();\">...<span style=\"display:inline-block;cursor:pointer;\" class=\"bluetxt\" onclick=\"jQuery('#alertDropdown').removeClass('hide');\">" + I18N.getMsg("dc.common.MORE", new Object[0]) + "</span>");
                alertDropDownHtml.append("<div id=\"alertDropdown\" style=\"margin-left:-166px;width:200px;max-height:200px;\" class=\"hide filterDropDown\" onmouseover=\"jQuery(this).removeClass('hide');\">\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"comboValues\">");
                alertDropDownHtml.append("<script>function hideAlertDropDown(){jQuery('#alertDropdown').addClass('hide');}jQuery(document).ready(function(){jQuery( \".alertDropTd\" ).bind( \"click\", function() {hideAlertDropDown();});});</script>");
                // Starts at 6 because callers have already shown indexes 0 to 5 inline, so no
                // address appears twice.
                for (int i = 6; i < mailIds.length; i++) {
                    alertDropDownHtml.append("<tr class=\"filterList bodytext\">");
                    alertDropDownHtml.append("<td class=\"lertDropTd\" >" + DMIAMEncoder.encodeHTML(mailIds[i]) + "</td></tr>");
                }
                alertDropDownHtml.append("</table></div></div>");
                return alertDropDownHtml.toString();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in getAlertDropDownUtil - ", ex);
                return "";
            }
        } else {
            return "";
        }
    }  
    /**
     * Writes a one-line properties file, conf/fos_installation_path.conf under serverHome, holding
     * a leading newline and then installation.dir=serverHome, replacing any earlier file; write
     * errors are logged inside writeFile.
     */
    public static void writeInstallationPath(String serverHome){
            try{
                String filePath = serverHome + File.separator+"conf"+File.separator+"fos_installation_path.conf";
                StringBuffer sb = new StringBuffer(1000);
                sb.append("\n"+ "installation.dir="+serverHome);
                writeFile(filePath, sb.toString().getBytes());
            }catch(IOException ex){
                logger.log(Level.WARNING, "Exception occurred while writin fos_installation_path file"+ex);
            }
        }
    /**
     * Writes content to fileName, replacing the file, after creating any missing parent
     * directories. IO errors are logged rather than rethrown, and the stream is closed in finally,
     * with close errors also logged.
     */
    public static void writeFile(String fileName,byte[] content) throws IOException{
            FileOutputStream fos = null;
            try 
            {
                File parentDir = new File(fileName).getParentFile();
                if(!parentDir.exists())
                {
                    parentDir.mkdirs();
                }

                fos = new FileOutputStream(fileName);
                fos.write( content );
            } 
            catch (IOException e) 
            {
                logger.log(Level.WARNING, "Exception occurred while writing file"+e);
            }
            finally
            {
                if(fos != null)
                {
                    try
                    {
                            fos.close();
                        fos = null;
                    }
                    catch(Exception e)
                    {
                            logger.log(Level.WARNING, "Exception occurred while closing file output stream"+e);
                    }
                } 
            }
	}
}
