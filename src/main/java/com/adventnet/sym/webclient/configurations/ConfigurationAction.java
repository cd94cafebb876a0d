package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.start.util.DateTime;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationAction extends DispatchAction {

    /**
     * General logger for most actions; its output goes to the logger named ConfigLogger, not to
     * one named after this class.
     */
    private static Logger out = Logger.getLogger("ConfigLogger");
    /**
     * Separate logger for the configuration audit lines that begin with "Configuration Details
     * ::", so those lines can be read apart from the general log.
     */
    private static Logger configActionlog = Logger.getLogger("ConfigActionLogger");

    /**
     * Class name passed to the SyMLogger helper calls in cloneCollection and restoreFromTrash,
     * together with each method's own sourceMethod string.
     */
    private static String sourceClass = "ConfigurationAction";
	/**
	 * Evaluated once, when the class loads, and kept as the string "true" or "false"; every
	 * request that sets the isDemoMode attribute gets this cached value.
	 */
	static String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
    /**
     * Instance logger for the apply-now (on-demand) path; it writes to the AgentReqProcessor
     * logger so deploy requests appear beside the agent request log.
     */
    Logger applycfglogger = Logger.getLogger("AgentReqProcessor");

    /**
     * Copies uploaded files into a per-customer temporary folder and can first clear that folder,
     * replying with the plain text "file copied" or "file copy failed". deleteOldFiles and
     * storeNewFiles are parsed as integers and only the value 1 turns each step on. A missing or
     * non-numeric flag throws inside the try, so the catch only logs it and no reply text is
     * written.
     */
    public ActionForward storeFileInTemp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        OutputStream os = null;
        InputStream is = null;
        try {
            String folderName = request.getParameter("folderName");
            int isDelete = Integer.parseInt(request.getParameter("deleteOldFiles"));
            int isStoreNewFiles = Integer.parseInt(request.getParameter("storeNewFiles"));

            // The current customer decides which temporary tree is used, unless the package is
            // marked for all customers below.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

            // Only an explicit "true" clears the customer; a missing parameter or any other value
            // keeps the per-customer folder.
            if(request.getParameter("isPkgForAllCustomers") != null) {
                boolean isPkgForAllCustomers = Boolean.parseBoolean(request.getParameter("isPkgForAllCustomers"));
                if(isPkgForAllCustomers) {
                    customerId = null;
                }
            }

            // Example: with server.home set to /srv and customer 5, the base becomes
            // /srv/dc-temp/5/dc-config and the target is that base plus the folderName; with no
            // customer it is /srv/dc-temp/dc-config.
            String baseDir = System.getProperty("server.home");
            String tmpBasePath = baseDir + File.separator+"dc-temp"+File.separator+"dc-config";
            if(customerId != null) {
                tmpBasePath = baseDir + File.separator+"dc-temp"+File.separator+String.valueOf(customerId) +File.separator+"dc-config";
            }
            String tmpDirPath = tmpBasePath + File.separator + folderName;
            // Rejects any folderName that resolves outside the base, such as one holding "..". The
            // reply is written first, then the RuntimeException is caught by the outer catch and
            // only logged, so nothing is deleted or stored.
            if (!isWithinFolder(new File(tmpBasePath), new File(tmpDirPath))) {
                response.getWriter().write("file copy failed");
                throw new RuntimeException("Invalid folder name : " + folderName);
            }

            // to delete selected file in temp folder
            if(isDelete == 1) {
                // Colon-separated list of plain file names that must survive the clean-up, for
                // example "a.ini:b.ini".
                String notToDelFiles = request.getParameter("notToDeleteFiles");

                this.deleteFilesInTemp(tmpDirPath, notToDelFiles);
            }

            // to store multiple uploaded file in temp folder
            if(isStoreNewFiles == 1) {
                // Collects every file sent under the "uploadedFile" field; each one is copied in
                // turn into the same target folder.
                ArrayList<FormFile> multipleUploadedFile = WebclientAPIFactoryProvider.getFormFileAPI().getMultipleUploadedFormFile(null, null,"uploadedFile");

                Iterator i = multipleUploadedFile.iterator();
                FormFile uploadedFile = null;
                while (i.hasNext()) {
                    uploadedFile = (FormFile) i.next();
                    // Empty file slots, which browsers send for unused file inputs, are skipped,
                    // so an upload with no real file never creates the folder.
                    if ((uploadedFile != null) && !"".equals(uploadedFile.getFileName())) {
                        File tmpDir = new File(tmpDirPath);

                        // The folder is created lazily, only once a real file is present; if
                        // mkdirs fails the reply is written and the loop stops through the outer
                        // catch.
                        if (!tmpDir.isDirectory()) {
                            if (!tmpDir.mkdirs()) {
                                response.getWriter().write("file copy failed");
                                throw new RuntimeException("Temp Directory Creation Failed");
                            }
                        }

                        // only the base name is used so the file stays inside the temp folder
                        File file = new File(tmpDir + File.separator + new File(String.valueOf(uploadedFile.getFileName())).getName());
                        // Opening the stream truncates an existing file of the same name, so a
                        // re-upload replaces the earlier copy.
                        os = new FileOutputStream(file);

                        is = new BufferedInputStream(uploadedFile.getInputStream());
                        // Streams the upload in 4096-byte chunks, so a large file is never held in
                        // memory at once; read returns -1 only at end of stream, which ends the
                        // loop.
                        byte[] buf = new byte[4096];
                        int count;
                        while ((count = is.read(buf)) > -1) {
                            os.write(buf, 0, count);
                        }
                        // Both streams are closed and set to null for each file, so the finally
                        // block closes only a stream left open by an exception part way through a
                        // copy.
                        os.close();
                        os = null;
                        is.close();
                        is = null;
                    }
                }
            }
            // Success text is written only after every file has been copied; any exception before
            // this point skips it.
            response.getWriter().write("file copied");
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while storing uploaded fomnt file...", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                out.log(Level.SEVERE, "Exception while closing output stream", ex);
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and links, so a crafted
     * relative name cannot pass by looking like a child. The separator is appended before
     * startsWith so a sibling such as /x/dc-config2 does not match the base /x/dc-config. A target
     * equal to the base itself is accepted.
     */
    private static boolean isWithinFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Removes every plain file in the folder whose name is not in the colon-separated keep list,
     * then removes the folder if nothing is left. Subfolders are never deleted and keep the folder
     * from being removed. A folder that does not exist is ignored.
     */
    public void deleteFilesInTemp(String tmpDirPath, String notToDelFiles){
        File tmpDir = new File(tmpDirPath);

        // Splitting on ":" turns "a.ini:b.ini" into [a.ini, b.ini]; names are matched exactly,
        // including case.
        ArrayList<String> notTodelFilesList = new ArrayList<String>( Arrays.asList(notToDelFiles.split(":")));

        if( tmpDir.exists() && tmpDir.isDirectory() ) {
            File[] listOfFiles = tmpDir.listFiles();

            // The result of each delete is not checked, so a file that cannot be removed stays
            // without any error.
            for(File file : listOfFiles) {
                    if(file.isFile() && !notTodelFilesList.contains(file.getName())){
                        out.log(Level.INFO, "deleting file..."+file.getAbsolutePath());
                        file.delete();
                    }
            }

            // to delete folder if empty
            if(tmpDir.list().length==0){
			    tmpDir.delete();
            }
        }
    }

    /**
     * Prepares the target-selection page for an apply-now run by copying the collection, template
     * and clone type from the parameters into request attributes. Blank template or clone values
     * are left unset, so the page sees no attribute rather than -1. The session's selectedTab
     * starts as Configurations; SW_TAB switches it to SWDeploy and PATCH_TAB, checked last, wins
     * when both are present.
     */
    public ActionForward chooseTargetForONDemand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        out.log(Level.INFO,"Inside chooseTargetForONDemand method...");
        String collIDstr =  request.getParameter("collectionID");
        if(collIDstr != null){
            // Long.valueOf throws on a non-numeric id; this method has no catch, so such a value
            // ends the action with an exception.
            Long collectionID = Long.valueOf(collIDstr);
            request.setAttribute("collectionID", collectionID);
        }
        long templateID = -1;
        String templateIDstr =  request.getParameter("templateID");
        if ((templateIDstr != null) && (!templateIDstr.equalsIgnoreCase(""))) {
            templateID = Long.parseLong(templateIDstr);
            request.setAttribute("templateID", templateID);
        }
        int cloneType = -1;
       String cloneTypestr =  request.getParameter("cloneType");
        if ((cloneTypestr != null) && (!cloneTypestr.equalsIgnoreCase(""))) {
            cloneType = Integer.parseInt(cloneTypestr);
            request.setAttribute("cloneType", cloneType);
        }
        request.setAttribute("showTabView","summaryTab");
        String swDepTab = request.getParameter("SW_TAB");
        request.getSession().setAttribute("selectedTab", "Configurations");
        if(swDepTab != null && !swDepTab.equals("")) {
            request.setAttribute("SW_TAB", "true");
            request.getSession().setAttribute("selectedTab", "SWDeploy");
        }
        String patchTab = request.getParameter("PATCH_TAB");
        if(patchTab != null && !patchTab.equals("")) {
            request.setAttribute("PATCH_TAB", "true");
            request.getSession().setAttribute("selectedTab", "PatchMgmt");
        }
        return mapping.findForward("onDemandTargetSelection");

    }


    /**
     * Writes the computers of a collection as plain text in the form "id:name;" per computer,
     * sorted by name, for example "12:PC-A;15:PC-B;". Nothing is written when collectionID is
     * absent. Query or write failures are only logged.
     */
    public ActionForward getTargetComputerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String collIDstr =  request.getParameter("collectionID");
        String filterChar = request.getParameter("filterChar");
        String computerList = "";
        if(collIDstr != null){
            Long collectionID = Long.valueOf(collIDstr);
            try {
                // Starts from the collection-to-resource mapping and inner-joins Resource, so
                // mapping rows without a matching resource are left out.
                SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                SortColumn sortCol =  new SortColumn("Resource", "NAME", true);
                query.addSortColumn(sortCol);
                query.addSelectColumn(Column.getColumn(null, "*"));
                Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID" ), collectionID, QueryConstants.EQUAL);

                // The value "all" or a missing filterChar means no name filter; any other value
                // keeps only names containing that text.
                if(filterChar!= null&& !"all".equals(filterChar)){
                    Criteria nameCrit=new Criteria(Column.getColumn("Resource", "NAME"),filterChar,QueryConstants.CONTAINS,false);
                    criteria=criteria.and(nameCrit);
                }

                query.setCriteria(criteria);
                DataObject dobj = SyMUtil.getPersistence().get(query);
                StringBuilder computerListBuilder = new StringBuilder (computerList);
                if (!dobj.isEmpty() && dobj.containsTable("Resource")) {
                    Iterator iterator = dobj.getRows("Resource");

                    while(iterator.hasNext()){
                        Row row = (Row)iterator.next();
                        long resID = (Long) row.get("RESOURCE_ID");
                        String resName = (String) row.get("NAME");

                        // Each entry ends with ";", including the last one, so a client splitting
                        // on ";" gets an empty trailing piece.
                        computerListBuilder.append(resID).append(":").append(resName).append(";");
                    }
                }
                computerList = computerListBuilder.toString();
                response.getWriter().write(computerList);
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while getting target computer List for onDemand...",ex);
            }
        }
        return null;
    }

    /**
     * Starts an apply-now run for the given computer ids and redirects to the collection's status
     * page with the tab chosen from selectTab. targetList is a comma-separated id list such as
     * "12,15", which becomes [12, 15]. The list is parsed before the try, so a missing or
     * non-numeric list ends the action with an exception instead of being logged.
     */
    public ActionForward initiateOnDemandTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String collectionIDstr =  request.getParameter("collectionID");
        String dcUserID =  request.getParameter("dc_user_id");
        String rowID =  request.getParameter("rowID");
        String colNameList =  request.getParameter("targetList");
        String resIDWithName = request.getParameter("resWithNameList");

        List resList = new ArrayList();
        String[] colNames = colNameList.split(",");
        for(int i=0;i<colNames.length;i++){
            resList.add(Long.valueOf(colNames[i]));
        }
        try {
            // Without a collectionID no task is started, but the redirect below still runs.
            if(collectionIDstr != null){
                Long collectionID = Long.valueOf(collectionIDstr);
                applycfglogger.log(Level.INFO, "************** Initiate Apply Now conf for Collection ID = "+collectionID+" **************");
                applycfglogger.log(Level.INFO, "Collection ID = " + collectionID + " Resource List " + resIDWithName);

                ConfigHandler confHandler = new ConfigHandler();
                confHandler.initiateOnDemandTask(collectionID, resList);
            }

            // PatchMgmt maps to PATCH_TAB and SWDeploy to SW_TAB; any other value, or none, keeps
            // Config_TAB.
            String selectedTab = request.getParameter("selectTab");
            String selectedTabVal="&Config_TAB=true";
                    if(selectedTab != null &&!selectedTab.equals("") && selectedTab.equals("PatchMgmt")){
                        selectedTabVal="&PATCH_TAB=true";
                    }
                    if(selectedTab != null && selectedTab.equals("SWDeploy")) {
                        selectedTabVal = "&SW_TAB=true";
                    }

            QuickLoadUtil.redirectURL("/configUtilAction.do?actionToCall=showStatusDetails&"+"columnNameNext=MODIFIED_TIME&ascendingNext=false&isApplyNow=true&collectionID="+
            collectionIDstr+"&showTabView=summaryTab&rowID="+rowID+"&dc_user_id="+dcUserID+selectedTabVal,request,response);
            return null;
        } catch (Exception ee) {
            out.log(Level.WARNING, "Exception while initiating onDemand...",ee);
        }
        return null;
    }

    /**
     * Decides whether an apply-now run can start at once or needs the user to pick computers. It
     * loads the collection's computers sorted by name and compares their count with the allowed
     * total from getTotalComputerCount. Example: a limit of 50 and 30 computers starts the task
     * and redirects; 80 computers forwards to onDemandTargetList with only the first 50 names
     * listed. Exceptions are logged and the forward still happens.
     */
    public ActionForward getTargetListForONDemand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String collIDstr =  request.getParameter("collectionID");
        String selectedTab = request.getParameter("selectedTab");
        long templateID = -1;
        String templateIDstr =  request.getParameter("templateID");
        if ((templateIDstr != null) && (!templateIDstr.equalsIgnoreCase(""))) {
            templateID = Long.parseLong(templateIDstr);
        }
        int cloneType = -1;
       String cloneTypestr =  request.getParameter("cloneType");
        if ((cloneTypestr != null) && (!cloneTypestr.equalsIgnoreCase(""))) {
            cloneType = Integer.parseInt(cloneTypestr);
        }
        String rowID = request.getParameter("rowID");
        // A missing or blank rowID is replaced by "1", so the status page link always carries a
        // row.
        if(rowID != null && !rowID.equals("")){
                request.setAttribute("rowID", rowID);
        }else{
            request.setAttribute("rowID", "1");
        }
        List resourceList = new ArrayList();
        if (collIDstr != null) {
            Long collectionID = Long.valueOf(collIDstr);
            try {
                    SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                    query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    SortColumn sortCol =  new SortColumn("Resource", "NAME", true);
                    query.addSortColumn(sortCol);
                    query.addSelectColumn(Column.getColumn(null, "*"));
                    Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID" ), collectionID, QueryConstants.EQUAL);
                    query.setCriteria(criteria);
                    DataObject dobj = SyMUtil.getPersistence().get(query);
                    ArrayList resList=new ArrayList();
                    Criteria collCrit =  new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
                    // Counted separately from the loaded rows; this count drives the decision
                    // below and is passed to addConfigExtnDetails.
                    int resourceCont = DBUtil.getRecordCount("CollnToResources", "RESOURCE_ID", collCrit);
                    int totalCompCount=0;
                    totalCompCount = this.getTotalComputerCount(collectionID);
                    applycfglogger.log(Level.INFO,"Total computer count retrieved for Collection ID : "+collectionID+ " while getting target list for ON-Demand");
                    if (!dobj.isEmpty() && dobj.containsTable("Resource")) {
                        Iterator iterator = dobj.getRows("Resource");
                        int i = 0;
                        while(iterator.hasNext()){
                            Row row = (Row)iterator.next();
                            long resID = (Long) row.get("RESOURCE_ID");
                            // Post-increment means rows 0 up to limit-1 are kept; for a limit of
                            // 50 the 51st row and later are skipped.
                            if(i++ < totalCompCount){
                                resList.add(Long.valueOf(resID));
                                String resName = (String) row.get("NAME");
                                Hashtable resHash = new Hashtable();
                                resHash.put("RESOURCE_ID", resID);
                                resHash.put("RESOURCE_NAME", resName);
                                resourceList.add(resHash);
                            }

                        }
                    }
                    // Called before the start-or-choose decision, so the extension details are
                    // recorded on both paths with the apply-now flag set to true.
                    ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, cloneType,true, resourceCont);

                    String selectedTabVal="&Config_TAB=true";
                    if(selectedTab != null &&!selectedTab.equals("") && selectedTab.equals("PatchMgmt")){
                        selectedTabVal="&PATCH_TAB=true";
                    }

                    if(selectedTab != null && selectedTab.equals("SWDeploy")) {
                        selectedTabVal = "&SW_TAB=true";
                    }

                    // The redirect and the page use the logged-in user's id, not any dc_user_id
                    // parameter.
                    Long user_id =ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();

                    // When the collection is no larger than the allowed total, resList holds every
                    // computer and the task starts at once for all of them.
                    if(resourceCont<=totalCompCount){
                        ConfigHandler confHandler = new ConfigHandler();
                        confHandler.initiateOnDemandTask(collectionID, resList);
                        applycfglogger.log(Level.INFO, "************** Initiate Apply Now conf for Collection ID = "+collectionID+" **************");
                        applycfglogger.log(Level.INFO, "Collection ID = " + collectionID + " Resource List " + resourceList.toString() );
                        QuickLoadUtil.redirectURL("/configUtilAction.do?actionToCall=showStatusDetails&"+"columnNameNext=MODIFIED_TIME&ascendingNext=false&isApplyNow=true&collectionID="+collIDstr+
                                selectedTabVal+"&dc_user_id="+user_id+"&showTabView=summaryTab&rowID="+rowID,request,response);
                        return null;
                    }

                    // Reached only when the collection is larger than the allowed total; the page
                    // gets the capped list and the limit so the user can choose targets.
                    request.setAttribute("resList", resourceList);
                    request.setAttribute("dc_user_id", user_id);
                    request.setAttribute("resListCount", resourceList.size());
                    request.setAttribute("collectionID", collectionID);
                    request.setAttribute("totalallowedComp", totalCompCount);
                    request.setAttribute("selectedTab", selectedTab);
                    request.setAttribute("showTabView","summaryTab");
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while getting TargetList For ONDemand...",ex);
            }
        }
        return mapping.findForward("onDemandTargetList");
    }

    /**
     * Polling endpoint that writes "InProgress" while the collection's target update is still
     * running and "Completed" otherwise; nothing is written when collectionID is absent.
     */
    public ActionForward getTargetCompletionStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        if(request.getParameter("collectionID") != null ){
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            out.log(Level.INFO, "Inside getTargetCompletionStatus for collectionId : "+collectionID);
            boolean isInprogress = TargetHandler.isTargetsUpdateInProgress(collectionID);
            try {
                if(isInprogress){
                    response.getWriter().write("InProgress");
                } else {
                    response.getWriter().write("Completed");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Polling endpoint for apply-now status. It writes "InProgress" when the APPLY_NOW_STATUS
     * cache holds a key equal, ignoring case, to "Collection:" plus the id (for example
     * "Collection:301"), and "Completed" when no key matches or the cache map is absent.
     */
    public ActionForward getConfigStatusForApplyNow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        if(request.getParameter("collectionID") != null ){
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_STATUS", 2);
            try {
                if(hashMap != null) {
                    String key;
                    // Every key is scanned because the match ignores case; the early return stops
                    // at the first match.
                    for (Iterator iterator = hashMap.keySet().iterator(); iterator.hasNext(); ) {
                        Object obj = iterator.next();
                        key = obj.toString();
                        if (key.equalsIgnoreCase("Collection:" + collectionID)) {
                            response.getWriter().write("InProgress");
                            return null;
                        }
                    }
                    response.getWriter().write("Completed");
                } else {
                    response.getWriter().write("Completed");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses a delimited id string into a list of Longs without duplicates, keeping the order of
     * first appearance. StringTokenizer treats each character of delim as a separator and skips
     * empty tokens, so with ", " the input "5, 7,5" gives [5, 7]. A non-numeric token throws
     * NumberFormatException to the caller.
     */
    private List convertAsLongList(String str , String delim) {
        StringTokenizer stt = new StringTokenizer(str,delim);
        List list = new ArrayList();
        while(stt.hasMoreTokens()) {
            String temp = stt.nextToken();
            Long tempid=Long.valueOf(temp);
            if(!list.contains(tempid)){
                list.add(tempid);
            }
        }
        return list;
    }

   /**
    * Replies with JSON from PatchConfigUtil describing which of the listed patches reboot on their
    * own. An absent or empty patchIdList gives {"Error": localized "no patches" text}; any
    * exception gives {"Error": localized generic error text}.
    */
   public ActionForward isAutoRebootPatchesAvailable(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                     HttpServletResponse response) {
        try{
           String patchIdsStr = request.getParameter("patchIdList");
           if(patchIdsStr == null || patchIdsStr.isEmpty()) {
               response.getWriter().print((new JSONObject().put("Error", I18N.getMsg("dc.patch.config.nopatchesadded", new Object[0]))));
               return null;
           }
           out.log(Level.INFO,"Auto Reboot Patch check list == "+patchIdsStr);
           PatchConfigUtil pu = new PatchConfigUtil();
           // Splitting on both comma and space accepts "1,2" as well as "1, 2"; repeated ids are
           // sent once.
           JSONObject jsonObject=  pu.getAutoRebootPatches(convertAsLongList(patchIdsStr,", "));
           out.log(Level.INFO,"Auto Reboot Patch check jsonObject == "+jsonObject);
           response.getWriter().print(jsonObject.toString());
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while Auto Reboot check error...",exp);
           try {
           response.getWriter().print((new JSONObject().put("Error", I18N.getMsg("dc.tools.rds.ERROR_OCCURED", new Object[0]))));
            } catch (Exception e) {
            e.printStackTrace();
           }
        }
        return null;
    }

    /**
     * Builds a fresh MULTIPLE_CONFIG form for creating one configuration of the requested name and
     * type, fills the request with the data the define page needs, and forwards to a view named
     * from SINGLE_ plus the configuration name and tab suffixes. The form is stored in the
     * session, where the list-editing actions and persistSingleConfig later read it. A
     * SyMException is handed on as is; any other exception is wrapped with code 1002; both go to
     * the configFailure handling.
     */
    public ActionForward initSingleConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        MessageProvider msgPro;
        Properties msgProperty;
        String configName;
        Long customerId;
        try {
            // The first customer id is placed in the cookie before it is read back, so the
            // customer id read next has a value to come from.
            MSPWebClientUtil.setFirstCustomerIdInCookie(request,response);
            customerId = MSPWebClientUtil.getCustomerID(request);
            msgPro = MessageProvider.getInstance();
            // The shared MessageProvider flag is cleared only for this one properties lookup and
            // set back to true right after it.
            msgPro.isAutoCloseCountFromBackEnd=false;
            msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE",null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties",msgProperty);
            request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
            request.setAttribute("NS_ENABLED", DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled());
            request.setAttribute("isDemoMode", isDemoMode);
            request.setAttribute("customerId",customerId);
            request.getSession().setAttribute("action", "add");
            Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            request.setAttribute("default_userId",defaultUserID);
            // The name comes from the configurationName parameter, then the request attribute of
            // that name, then the configName parameter.
            configName = request.getParameter("configurationName") == null ? (String) request.getAttribute("configurationName") : request.getParameter("configurationName");
            if(configName==null || configName.equals(""))
            {
                configName = request.getParameter("configName");
            }
            String configType = request.getParameter("configType");
            request.getSession().setAttribute("configName", configName);
			// Counts this page visit per configuration name for trial users.
			ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration",configName);
            String platFormID = (request.getParameter("platFormID") == null) ? (String) request.getAttribute("platFormID") : request.getParameter("platFormID");
            // A missing platform is treated as "1", so the later Integer.parseInt calls always
            // have a value.
            if (platFormID == null) {
                platFormID = "1";
            }
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            if ((platFormID != null) && (!platFormID.equals("")))
                multipleConfigForm.set("PLATFORM_ID", Integer.valueOf(Integer.parseInt(platFormID)));
            // Patch configurations take the tab from the selectedTab parameter, then from the
            // session; all others start on Configurations.
            String selectedTab = "Configurations";
            if ((configName.equals("PATCH_INSTALL")) || (configName.equals("PATCH_UNINSTALL")) || (configName.equals("MAC_PATCH_INSTALL"))
                    || configName.equals("LINUX_PATCH_INSTALL")) {
			ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt","Patch_Config_Page");
                if (request.getParameter("selectedTab") != null) {
                    selectedTab = request.getParameter("selectedTab");
                } else if (request.getSession().getAttribute("selectedTab") != null) {
                    selectedTab = (String) request.getSession().getAttribute("selectedTab");
                }
            }
            if(configName.equals("PATCH_INSTALL")){
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", 1);
            }

            // Users holding Patch_Edition_Role always land on PatchMgmt for patch configurations,
            // overriding the tab chosen just above.
            if ((ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Patch_Edition_Role")) && (
                                (configName.equals("PATCH_INSTALL")) || (configName.equals("PATCH_UNINSTALL")) || (configName.equals("MAC_PATCH_INSTALL")) || configName.equals("LINUX_PATCH_INSTALL"))) {
                selectedTab = "PatchMgmt";
            }

            request.getSession().setAttribute("selectedTab", selectedTab);

			Boolean isFromTemplate = false;
            if (request.getParameter("isFromTemplate") != null) {
				isFromTemplate = Boolean.valueOf(request.getParameter("isFromTemplate"));
                request.setAttribute("isFromTemplate", "true");
            }

            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerId));
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerId));

            request.setAttribute("isCreateConfig", "true");
            out.log(Level.INFO, "## --- In initSingleConfig method.., CONFIGURATION NAME : " + configName + " , TYPE : " + configType+", customerId : "+customerId);

            String mailServerNotConfigured;
            // The numeric configuration id drives the per-configuration branches below and the
            // parameter lookup.
            int configID = SYMConfigUtil.getConfigID(configName);
            // Hides the "New" icon of this configuration for the logged in user
            int WIN_UPDATE_CONF =136;
            Long loginID=SYMClientUtil.getLoginId(request);
            if(configID==WIN_UPDATE_CONF)
            		ConfigUtil.hideNewIconForConfig(configID, loginID);
			// Kept until the end, where it is written to the session form as IS_REPWINDOW_ENABLED.
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);

            request.setAttribute("CONFIG_ID", configID);
            Properties cfgParams = ConfigUtil.getConfigurationParams(configID);
            request.setAttribute("configParams", cfgParams);
            // Target choices depend on the user, the configuration type and the platform;
            // targetData starts as an empty JSON object and is replaced below only when an
            // includeValue attribute is present.
            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID,configType,Integer.parseInt(platFormID)));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID,configType,Integer.valueOf(Integer.parseInt(platFormID))));
            request.setAttribute("targetData", new JSONObject());

            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
            multipleConfigForm.set("CONFIG_TYPE", configType);

            // Scope flags for the page: admin or all-computers role, custom-group mapping,
            // remote-office mapping.
            boolean isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            request.setAttribute("isAdminUserOrTechAllMC", Boolean.valueOf(isAdminUserOrTechAllMC));
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            if (isTechMapWithCG) {
                multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
                request.setAttribute("isTechMappedWithCG", Boolean.TRUE);
            }
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            // An RO mapping overrides the custom-group request attribute to false, so the page
            // shows the RO scope when both mappings exist; the form keeps both flags.
            if (isTechMapWithRO) {
                multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
                request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
                request.setAttribute("isTechMappedWithRO", Boolean.TRUE);
            }
            request.setAttribute("noScopeForTechnician", Boolean.FALSE);
            // noScopeForTechnician is true only when the user has none of the three scopes.
            if ((!isAdminUserOrTechAllMC) && (!isTechMapWithCG) && (!isTechMapWithRO)) {
                request.setAttribute("noScopeForTechnician", Boolean.TRUE);
            }

            // Retry defaults come from the configuration parameters; the casts require these
            // entries to be Boolean and Integer.
            Boolean enableRetry = (Boolean) cfgParams.get("DEFAULT_RETRY_ENABLE");
            Integer noOfRetries = (Integer) cfgParams.get("DEFAULT_RETRY_COUNT");
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);

            Boolean enableRefreshMinRetry = (Boolean) cfgParams.get("ENABLE_REFRESH_MIN_RETRY");
            Integer minRefreshRetry = (Integer) cfgParams.get("REFRESH_MIN_RETRY");
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRefreshMinRetry);
            multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);

            Boolean enableLogonStartupMinRetry = (Boolean) cfgParams.get("ENABLE_LOGON_STARTUP_MIN_RETRY");
            Integer minLogonStartupRetry = (Integer) cfgParams.get("LOGON_STARTUP_MIN_RETRY");
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableLogonStartupMinRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);

            // Stored as the string "true" or "false" for the page, inverted from the mail-server
            // check.
            mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);

            if (configName.equals("FIREWALL")) {
                request.setAttribute("isFirewallConfig", "true");
            } else {
                request.setAttribute("isFirewallConfig", "false");
            }

            // Certificate stores are listed by type: a "computer" configuration (any case) uses 1,
            // every other type uses 2.
            if (configName.equals("INSTALL_CERTIFICATE")) {
                int confType = 0;
                if (configType.equalsIgnoreCase("computer"))
                    confType = 1;
                else {
                    confType = 2;
                }
                ArrayList storeList = ConfigUtil.getStoreNames(confType);

                request.setAttribute("STORE_LIST", storeList);
            }

            request.setAttribute("count", Integer.valueOf(0));

            String isSWTab = request.getParameter("SW_TAB");
            if ((isSWTab != null) && (isSWTab.equals("true"))) {
                ConfigurationUtil.getInstance().setSyncStat(request);
            }

            request.setAttribute("configName", configName);

            if(configName.equals("APPEARANCE_AND_PERSONALIZATION")){
                MessageProvider msgProv = MessageProvider.getInstance();
                Properties fontMsgProperty = null;

                fontMsgProperty = msgProv.getPropertiesList("DISPLAY_CONFIG_PAGE",null, customerId, request);
                request.setAttribute("fontMessageProperties",fontMsgProperty);
            }

            // Deployment templates are offered only for these install-type configurations and only
            // when a non-zero customer id exists; otherwise customerAdded is "false".
            if(configName.equals("WINDOWS_INSTALLER") || configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("SERVICEPACK_INSTALL") ||
                            configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")) {

                if ((customerId != null) && (!customerId.equals(Long.valueOf(0L)))) {
                    request.setAttribute("customerAdded", "true");
                    Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                    request.setAttribute("currentUserId", userID);
                    List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                    if (templatesList != null) {
                        request.setAttribute("templatesList", templatesList);
                        // When the user has no default template (-1), the system user's default is
                        // used; the chosen template and its owner are preset on the form.
                        Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, request);
                        if (defaultTemplateId.longValue() == -1L) {
                            Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                            defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
                        }
                        multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);
                        Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                        multipleConfigForm.set("USER_ID", userId);
                    }
                } else {
                    request.setAttribute("customerAdded", "false");
                }
            }
            // Reboot texts shown on the form. replaceFirst changes only the first "software", so
            // the patch case reads "...required patch(s)..." and the service pack case
            // "...required servicepack(s)...".
            String rebootMsg = "Desktop Central has installed the required software(s) and the computer will be rebooted";
            String unpatchrebootmsg = "Desktop Central has uninstalled the patch and the will be rebooted";
            if ((configName.equals("PATCH_INSTALL")) || (configName.equals("MAC_PATCH_INSTALL"))||(configName.equals("SERVICEPACK_INSTALL"))||(configName.equals("LINUX_PATCH_INSTALL"))) {
                if ((configName.equals("PATCH_INSTALL")) || (configName.equals("MAC_PATCH_INSTALL")) || configName.equals("LINUX_PATCH_INSTALL")) {
                    rebootMsg = rebootMsg.replaceFirst("software", "patch");
                } else if (configName.equals("SERVICEPACK_INSTALL")) {
                    rebootMsg = rebootMsg.replaceFirst("software", "servicepack");
                }
            }
            // Patch uninstall uses its own text; every other configuration gets the install text,
            // possibly adjusted above.
            if (configName.equals("PATCH_UNINSTALL")) {
                multipleConfigForm.set("REBOOT_MESSAGE", unpatchrebootmsg);
            } else {
                multipleConfigForm.set("REBOOT_MESSAGE", rebootMsg);
            }

            DynaActionForm[] singleConfigForm = null;
            int count = 0;

            // Any non-blank value other than "false" (any case) turns the info message on.
            String showInfoMsg = "false";
            String infoParam = request.getParameter("showInfoMsg");
            if((infoParam != null) && (!infoParam.equalsIgnoreCase("")) && (!infoParam.equalsIgnoreCase("false"))){
                showInfoMsg = "true";
            }
            request.setAttribute("showInfoMsg", showInfoMsg);

            // Patch export branch: for these configuration ids with an ExportPatchData attribute,
            // one form per exported patch is built. Slot 0 is reserved for a blank form and
            // patches fill slots 1 to n. Example: 3 patch rows give an array of 4 and a count of
            // 3.
            if (((configID == 151) || (configID == 401) || (configID == 153) || (configID == 800))
                    && (request.getAttribute("ExportPatchData") != null)) {
                DataObject dataObject = (DataObject) request.getAttribute("ExportPatchData");
                int tablesize = dataObject.size("Patch");
                Integer reboot = new Integer(0);
                // A size of -1 from the data object skips the patch loop; the null check below
                // then gives a one-slot array holding only the blank form.
                if (tablesize != -1) {
                    singleConfigForm = new DynaActionForm[tablesize + 1];
                    Iterator iterate = dataObject.getRows("Patch");
                    while (iterate.hasNext()) {
                        Row patchrow = (Row) iterate.next();
                        singleConfigForm[count + 1] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                        singleConfigForm[count + 1].set("PATCH_ID", (Long) patchrow.get("PATCHID"));
                        singleConfigForm[count + 1].set("PATCH_NAME", patchrow.get("PATCHNAME"));
                        singleConfigForm[count + 1].set("PATCH_APPROVE", PatchUtil.getInstance().getPatchApproveStatus((Long) patchrow.get("PATCHID"), customerId));
                        singleConfigForm[count + 1].set("UPDATE_NAME", EPMPatchUtil.getInstance().getUpdateName((Long) patchrow.get("PATCHID")));
                        singleConfigForm[count + 1].set("AFFECTED_SYSTEM", PatchUtil.getInstance().getCustomerMissingSystemCount((Long) patchrow.get("PATCHID"), customerId, loginID));
                        PatchUtil.getInstance().getCustomerMissingSystemCount((Long) patchrow.get("PATCHID"), customerId, loginID).intValue();
                        // Installed count defaults to the normal installed-system count; for a
                        // declined patch both the form value and affectedCount use the declined
                        // count instead.
                        int affectedCount = PatchUtil.getInstance().getCustomerInstalledSystemCount((Long) patchrow.get("PATCHID"), customerId, loginID);
                        Long[] patches = new Long[1];
                        patches[0] = ((Long) patchrow.get("PATCHID"));
                        if (PatchUtil.getInstance().isDeclinedPatches(patches, customerId)) {
                            singleConfigForm[count + 1].set("INSTALLED_SYSTEM", PatchUtil.getInstance().getCustDeclinedInstSysCount((Long) patchrow.get("PATCHID"), customerId, loginID));
                            affectedCount = PatchUtil.getInstance().getCustDeclinedInstSysCount((Long) patchrow.get("PATCHID"), customerId, loginID);
                        } else {
                            singleConfigForm[count + 1].set("INSTALLED_SYSTEM", affectedCount);
                        }
                        // NOREBOOT maps to the reboot label: 2 gives Required and marks the whole
                        // configuration as needing a reboot, 0 gives MayRequire, 3 gives
                        // autoReboot, any other value NotRequired.
                        if (((Integer) patchrow.get("NOREBOOT")).intValue() == 2) {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.Required", new Object[0]));
                            reboot = Integer.valueOf(1);
                        } else if (((Integer) patchrow.get("NOREBOOT")).intValue() == 0) {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.MayRequire", new Object[0]));
                        }else if (((Integer) patchrow.get("NOREBOOT")).intValue() == 3) {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.autoReboot", new Object[0]));
                        } else {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.NotRequired", new Object[0]));
                        }
                        count++;
                    }
                }
                if (singleConfigForm == null) {
                    singleConfigForm = new DynaActionForm[1];
                }
                singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                // The count excludes the blank slot 0, so it equals the number of patch rows.
                multipleConfigForm.set(configName + "_COUNT", Integer.valueOf(count));
                multipleConfigForm.set("REBOOT_REQUIRED", reboot);
                // When any exported patch needs a reboot and the id is 401 or 800, the reboot text
                // is reset to the patch version regardless of what was set earlier.
                if ((reboot.intValue() == 1) && (
                                    (configID == 401) || (configID == 800))) {
                    rebootMsg = "Desktop Central has installed the required software(s) and the computer will be rebooted";
                    rebootMsg = rebootMsg.replaceFirst("software", "patch");
                    multipleConfigForm.set("REBOOT_MESSAGE", rebootMsg);
                }
            } else if(configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER"))
            {
                count = 0;
                int noOfPackages = 0;
                int packArraySize = 0;
                int packageIdSelect = 0;
                String[] packIdSting = null;
                String packageIds = request.getParameter("packageIds");
                if ((packageIds != null) && (!packageIds.equals(""))) {
                    packIdSting = packageIds.split(",");
                    noOfPackages = packIdSting.length;
                    request.setAttribute("disablecustomerfilter","true");
                }
                FormBeanIfc formClass = null;
                if (noOfPackages > 1) {
                    count = 1;
                    singleConfigForm = new DynaActionForm[noOfPackages + 1];
                    singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                    formClass = (FormBeanIfc) singleConfigForm[0];
                    singleConfigForm[0] = formClass.initializeBean();
                    packArraySize = noOfPackages + 1;
                    // packageIdSelect offsets the loop index into the id array: with the blank
                    // slot at 0, slot 1 reads id index 0.
                    packageIdSelect = 1;
                    multipleConfigForm.set(configName + "_COUNT", Integer.valueOf(noOfPackages));
                } else {
                    count = 0;
                    packArraySize = noOfPackages;
                    singleConfigForm = new DynaActionForm[1];
                    singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                    formClass = (FormBeanIfc) singleConfigForm[0];
                    singleConfigForm[0] = formClass.initializeBean();

                	if(configType.equalsIgnoreCase("Computer")){
                		// When one package id is given the loop below rebuilds slot 0, so this
                		// adjusted bean stays only when no package id is given.
                		singleConfigForm[0] = SWPackageHandler.getInstance().excludeAppxPackage(singleConfigForm[0]);
                	}
                    multipleConfigForm.set(configName + "_COUNT", Integer.valueOf(0));
                }

                for (; count < packArraySize; count++) {
                    singleConfigForm[count] = SYMConfigUtil.getDynaActionForm(mapping, configName);

                    formClass = (FormBeanIfc) singleConfigForm[count];
                    singleConfigForm[count] = formClass.initializeBean();

                    // A non-numeric id throws here and ends in the generic configFailure handling.
                    Long packageId = Long.parseLong(packIdSting[(count - packageIdSelect)]);
                    singleConfigForm[count].set("PACKAGE_ID", packageId);

                    Properties swProperty = SWPackageHandler.getInstance().getPackageProperty(packageId);

                    Integer type = (Integer) swProperty.get("PACKAGE_TYPE");
                    String installCmd = (String) swProperty.get("INSTALL_CMD_PARAMS");
                    Integer install_type = (Integer) swProperty.get("PACKAGE_INSTALL_TYPE");

                    Integer os_type = (Integer) swProperty.get("OS_PLATFORM");

                    boolean isRunAsRequired = SWPackageHandler.getInstance().checkPkgRequiresRunAs(packageId);

                    // OS_PLATFORM selects which form fields are filled: 1 sets the file type,
                    // run-as flag, name and operation; 2 sets MAC_NAME; 3 sets LINUX_NAME. For 2
                    // and 3, install type 0 gives operation 1, otherwise 5.
                    if (os_type.equals(1)) {
                        singleConfigForm[count].set("FILE_TYPE", type);

                        singleConfigForm[count].set("IS_RUNAS_REQUIRED_PKG", Boolean.valueOf(isRunAsRequired));

                        if (type.equals(1)) {
                            singleConfigForm[count].set("PKG_NAME", (String) swProperty.get("PACKAGE_NAME"));
                        } else {
                            singleConfigForm[count].set("PKG_NAME", (String) swProperty.get("PACKAGE_NAME"));
                            // Packages with install command parameters get operation 1; packages
                            // without them get 5.
                            if ((installCmd != null) && (!installCmd.equals("")))
                                singleConfigForm[count].set("PKG_OPERATION", Integer.valueOf(1));
                            else {
                                singleConfigForm[count].set("PKG_OPERATION", Integer.valueOf(5));
                            }

                        }

			        	// For computer configurations the install option is preset to 2.
			        	if(configType.equalsIgnoreCase("computer")){
			        			singleConfigForm[count].set("INSTALL_OPTION", Integer.valueOf(2));
			        	}
                    } else if (os_type.equals(2)) {
                        singleConfigForm[count].set("MAC_NAME", (String) swProperty.get("PACKAGE_NAME"));
                        if (install_type.equals(Integer.valueOf(0)))
                            singleConfigForm[count].set("OPERATION", Integer.valueOf(1));
                        else
                            singleConfigForm[count].set("OPERATION", Integer.valueOf(5));
                    }
                    else if (os_type.equals(3)) {
                        singleConfigForm[count].set("LINUX_NAME", (String) swProperty.get("PACKAGE_NAME"));
                        if (install_type.equals(Integer.valueOf(0)))
                            singleConfigForm[count].set("OPERATION", Integer.valueOf(1));
                        else
                            singleConfigForm[count].set("OPERATION", Integer.valueOf(5));
                    }
                }

                // The mere presence of this parameter, with any value, marks the repository
                // location as changed for the page.
                String swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
                if (swStoreChanged != null) {
                    request.setAttribute("isHTTPChanged", "true");
                }

                request.setAttribute("customerId", customerId);
                boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
                if (isLocked)
                    request.setAttribute("isLocked", "true");
                else
                    request.setAttribute("isLocked", "false");
            } else {
                // The USB exclude-device state is reset before the form is built; otherwise this
                // branch matches the plain case below.
                if(configName.equals("SECURE_USB"))
                {
                    USBConfigUtil.getInstance().resetUSBExcludeDevice();
                    singleConfigForm = new DynaActionForm[1];
                    singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                    FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                    singleConfigForm[0] = formClass.initializeBean();
                }
                else
                {
                    singleConfigForm = new DynaActionForm[1];
                    singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
                    FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                    singleConfigForm[0] = formClass.initializeBean();
                }
            }
            // Browser settings carry two extra nested form arrays, each holding one initialised
            // bean.
            if(configName.equals("BROWSER_SETTINGS")){
                DynaActionForm[] ieFavoriteConfigForm = new DynaActionForm[1];
                ieFavoriteConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "IE_FAVORITE");
                FormBeanIfc formClass = (FormBeanIfc) ieFavoriteConfigForm[0];
                ieFavoriteConfigForm[0] = formClass.initializeBean();
                multipleConfigForm.set("IE_FAVORITE", ieFavoriteConfigForm);

                DynaActionForm[] firefoxParamsConfigForm = new DynaActionForm[1];
                firefoxParamsConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "FIREFOX_PARAMS");
                formClass = (FormBeanIfc) firefoxParamsConfigForm[0];
                firefoxParamsConfigForm[0] = formClass.initializeBean();
                multipleConfigForm.set("FIREFOX_PARAMS", firefoxParamsConfigForm);
            }
            // The per-configuration forms are stored under the configuration name, and
            // CURRENT_CONFIG records which name that is; the persist actions read CURRENT_CONFIG
            // back.
            multipleConfigForm.set(configName, singleConfigForm);
            multipleConfigForm.set("CURRENT_CONFIG", configName);
            if (configName.equals("SECURITY_POLICIES"))
                request.setAttribute("policyCategory", SYMConfigUtil.getSecPolicyCategory(configType));
            if(configName.equals("SERVICE")){
                request.setAttribute("serviceDetailsJSON", SYMConfigUtil.getServiceDetailsJSON());
            }
            SYMConfigUtil.setCredentialsInRequestConfig(request);

            // A comma list of resource ids set by an earlier step replaces the empty target JSON
            // with those computers as targets.
            String resourceIDs = (String) request.getAttribute("includeValue");
            if(resourceIDs != null) {
                String[] res = resourceIDs.split(",");
                List resourceList = new ArrayList();
                for (int i = 0; i < res.length; i++) {
                    resourceList.add(Long.valueOf(Long.parseLong(res[i])));
                }
                request.setAttribute("targetData", TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList("Computer", resourceList, loginID));
            }

            // The global configuration-suffix counter is read, incremented and written back to
            // give a default label. Example: a stored "41" gives label MyConfiguration42 and
            // stores "42". A missing or non-numeric value throws and ends in configFailure.
            String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
            int suffixInt = Integer.parseInt(configurationSuffix) + 1;
            SyMUtil.updateSyMParameter("configuration-suffix", suffixInt+"");
            multipleConfigForm.set("LABEL", "MyConfiguration" + suffixInt);
			// Template creation starts with an empty label instead, although the counter has still
			// advanced.
			if(isFromTemplate){
				multipleConfigForm.set("LABEL", "");
			}
            // The form is placed in the session here; the steps below change the same object and
            // store it again at the end.
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType+"_"+configName));

            ConfigurationUtil.getInstance().setSelectedTreeElem(request, configID, configType);
            if(isFromTemplate){
                request.setAttribute("selectedTreeElem", "Template");
            }

            // The template path loads sync parameters; only template "true" with a collectionID
            // copies that collection's values into the form, using -1 when no templateID is given.
            if((request.getParameter("template") != null))
            {
                String dcTemplate = request.getParameter("template");
                SWPackageUtil.getInstance().setSDSyncParameters(request);

                Long templateID=-1L;
                if((request.getParameter("templateID") != null) && (!request.getParameter("templateID").equalsIgnoreCase(""))){
                    templateID = Long.parseLong(request.getParameter("templateID"));
                }
                request.setAttribute("template", "true");
                if((dcTemplate.equals("true")) && (request.getParameter("collectionID")!=null)) {
                    long collectionID = Long.parseLong(request.getParameter("collectionID"));
                    TemplateAction.setConfigValues(collectionID,request,mapping,templateID.longValue());
                }
            }
            // The view name is built as SINGLE_ plus the name, then _SW_TAB, _PATCH_TAB and _PMP
            // as they apply, for example SINGLE_PATCH_INSTALL_PATCH_TAB_PMP.
            String forwardToURL="SINGLE_" + configName;
            String swDepTab = request.getParameter("SW_TAB");
            if(swDepTab != null && !swDepTab.equals("")) {
                forwardToURL = forwardToURL+"_SW_TAB";
                request.setAttribute("SW_TAB", "true");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
                SWPackageUtil.getInstance().setSDSyncParameters(request);
            }

            String patchTab = request.getParameter("PATCH_TAB");
            // Because && binds tighter than ||, this is true for a non-blank PATCH_TAB or whenever
            // the tab chosen above is PatchMgmt.
            if(patchTab != null && !patchTab.equals("") || selectedTab.equalsIgnoreCase("PatchMgmt")) {
                PatchUtil patchUtil = PatchUtil.getInstance();
                forwardToURL = forwardToURL+"_PATCH_TAB";
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                request.setAttribute("PATCH_TAB", "true");
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("selectedTreeElem", "viewConfig");
                request.setAttribute("selectedMainTree", "deployment");
                if(CustomerInfoUtil.isPMP()) {
                    forwardToURL = forwardToURL + "_PMP";
                }
            }
            request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            // The e-mail field is prefilled from the current user's contact record, with
            // notification off by default.
            Long user_id =ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
            String email =contactInfoProp.getProperty("EMAIL_ID");
            multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
            multipleConfigForm.set("EMAIL", email);
            request.setAttribute("dcUrl", ProductUrlLoader.getInstance().getValue("dcUrl"));
            // Re-reads the session form, which is the same object changed above, to add the
            // replication window flag before storing it again.
            multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_REPWINDOW_ENABLED",isRWapplicable);
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            return mapping.findForward(forwardToURL);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while initializing single configuration...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while initializing single configuration...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Replies with a comma list of the selected patch ids that support uninstall, such as
     * "101,205", or an empty string when none do or when the input is blank. patchType
     * "DeclinedPatches" switches to the declined-patch check, which does not use the login id. Any
     * exception, including a missing parameter, is logged and nothing is written.
     */
    public ActionForward getUnInstallSupportedList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            String selectedPatches = request.getParameter("unInstallPatchList");
            String returnString = "";
            if(!(selectedPatches.trim()).equals("")){
                String patchType = request.getParameter("patchType");
                String[] selectedPatchList = selectedPatches.split(",");
                Long[] patchList=new Long[selectedPatchList.length];
				for(int i=0; i<selectedPatchList.length; i++) {
					patchList[i]=Long.parseLong(selectedPatchList[i]);
				}
                Long customerId=MSPWebClientUtil.getCustomerID(request);
                Long loginId=SYMClientUtil.getLoginId(request);
                String[] uninstallSupportedPatches;
                if(patchType.equals("DeclinedPatches")){
                    uninstallSupportedPatches = EPMPatchUtil.getInstance().getDeclinedUninstallSupportedList(patchList, customerId);
                }else{
                    uninstallSupportedPatches = EPMPatchUtil.getInstance().getUnInstallSupportedList(patchList, customerId, loginId);
                }
                if((uninstallSupportedPatches == null)||(uninstallSupportedPatches.length == 0)){
                    returnString = "";
                }else{
                    StringBuilder returnStringBuilder = new StringBuilder(returnString);
                    for(int i=0;i<uninstallSupportedPatches.length;i++){
                        returnStringBuilder.append(uninstallSupportedPatches[i]);
                        // A comma is added after every element except the last, so no trailing
                        // comma appears.
                        if(i!= uninstallSupportedPatches.length-1){
                            returnStringBuilder.append(",");
                        }
                    }
                    returnString = returnStringBuilder.toString();
                }
            }
            response.getWriter().write(returnString);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while running getUnInstallSupportedList() method ...", exp);
        }
        return null;
    }

    /**
     * Replies with a JSON array holding one object per custom group the technician is mapped to,
     * each with the group name, domain and the two server environment values. The login id lookup
     * is given the selectedTab request attribute as it stands. Errors are only printed.
     */
    public ActionForward getTechMappedCustomGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        JSONArray responseAppArray = new JSONArray();
        JSONObject childResponseObject = null;
        ArrayList customGrpDomainList = new ArrayList();
        String selectedTab  = (String)request.getAttribute("selectedTab");
        Long loginID = DCCoreUserHandler.getLoginId(selectedTab);
        customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList, null, loginID);
        try {
            int listSize = customGrpDomainList.size();
            int i=0;
            for (i=0; i < listSize; i++) {
            	Hashtable hash = (Hashtable) customGrpDomainList.get(i);
            	childResponseObject = new JSONObject();
                childResponseObject.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GROUP_NAME"));
                childResponseObject.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GROUP_DOMAIN"));
                childResponseObject.put("CUSTGRP_SERVER_ENV", hash.get("CUSTGRP_SERVER_ENV"));
                childResponseObject.put("CUSTGRP_SERVER_ENV_TYPE", hash.get("CUSTGRP_SERVER_ENV_TYPE"));
                responseAppArray.put(childResponseObject);
            }
            response.getWriter().println(responseAppArray);
        } catch (Exception ee) {
                ee.printStackTrace();
        }
        return null;
    }


    /**
     * Adds the current sub-form entry to its list through DCActionsUtil. methodName "addToList" is
     * set first because forwardToSameConfig uses it to choose the view. Single configurations
     * always run the script check; multi configurations run it only for the VALIDATION_LOGIC form.
     */
    public ActionForward addToList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {

            request.setAttribute("methodName", "addToList");
            String formName =  request.getParameter("formName");
            out.log(Level.FINEST,"In addToList method.., formName :"+formName);
            DynaActionForm multipleConfigForm = (DynaActionForm)form;
            Boolean isConfig = (Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG");
            boolean isSingleConfig = isConfig.booleanValue();
            if(isSingleConfig){
                ConfigurationUtil.getInstance().checkScript(request);
            }else{
                if(formName.equals("VALIDATION_LOGIC")){
                    ConfigurationUtil.getInstance().checkScript(request);
                }
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("customerId",customerId);
            // The share lock flag is written as the string "true" or "false" for the page that
            // DCActionsUtil forwards to.
            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
            if(isLocked)
                request.setAttribute("isLocked", "true");
            else
                request.setAttribute("isLocked", "false");
            return DCActionsUtil.addToList(mapping, form, request);
        } catch (SyMException exp) {
            out.log(Level.WARNING,"In addToList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "SyMException while adding configuration to list...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"In addToList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "Exception while adding configuration to list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Moves an entry within a list through DCActionsUtil after setting methodName; any exception
     * is wrapped with code 1002.
     */
    public ActionForward reOrderList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {

            request.setAttribute("methodName", "reOrderList");
            String formName =  request.getParameter("formName");
            out.log(Level.FINEST,"In changeOrderInList method.., formName :"+formName);

            return DCActionsUtil.reOrderList(mapping, form, request,response);
        } catch (Exception exp) {
            out.log(Level.WARNING,"In reOrderList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "Exception while reOrderList ...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Opens a list entry for editing through DCActionsUtil, with the same script check and lock
     * flag as addToList; methodName "modifyFromList" makes forwardToSameConfig send
     * VALIDATION_LOGIC edits to the target view.
     */
    public ActionForward modifyFromList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {

            request.setAttribute("methodName", "modifyFromList");
            DynaActionForm multipleConfigForm = (DynaActionForm)form;
            String formName =  request.getParameter("formName");
            out.log(Level.FINEST,"In modifyFromList method.., formName :"+formName);
            Boolean isConfig = (Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG");
            boolean isSingleConfig = isConfig.booleanValue();
            if(isSingleConfig){
                ConfigurationUtil.getInstance().checkScript(request);
            }else{
                if(formName.equals("VALIDATION_LOGIC")){
                    ConfigurationUtil.getInstance().checkScript(request);
                }
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("customerId",customerId);
            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
            if(isLocked)
                request.setAttribute("isLocked", "true");
            else
                request.setAttribute("isLocked", "false");
            return DCActionsUtil.modifyFromList(mapping, form, request, response);
        } catch (Exception exp) {
            out.log(Level.WARNING,"In modifyFromList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "Exception while modifying configuration from list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Saves an edited list entry through DCActionsUtil after the same script check rule as
     * addToList; the form and flags are logged at INFO on every call.
     */
    public ActionForward updateToList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
        String formName =  request.getParameter("formName");
        out.log(Level.INFO,"In updateToList method.., formName :"+formName);
            DynaActionForm multipleConfigForm = (DynaActionForm)form;
            out.log(Level.INFO,"In updateToList method.., multipleConfigForm :"+multipleConfigForm);
            Boolean isConfig = (Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG");
            out.log(Level.INFO,"In updateToList method.., isConfig :"+isConfig);
            boolean isSingleConfig = isConfig.booleanValue();
            out.log(Level.INFO,"In updateToList method.., isSingleConfig :"+isSingleConfig);
            if(isSingleConfig){
                ConfigurationUtil.getInstance().checkScript(request);
                out.log(Level.INFO,"In updateToList method.., checkScript invocation success !!!");
            }else{
                if(formName.equals("VALIDATION_LOGIC")){
                    ConfigurationUtil.getInstance().checkScript(request);
                    out.log(Level.INFO,"In updateToList method.., formName is VALIDATION_LOGIC, checkScript invocation success !!!");
                }
            }
            return DCActionsUtil.updateToList(mapping, form, request);
        } catch (SyMException exp) {

            out.log(Level.WARNING,"In updateToList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "SyMException while updating configuration to list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"In updateToList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "Exception while updating configuration to list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Removes a list entry through DCActionsUtil after the same script check rule as addToList;
     * every exception, a SyMException included, is wrapped with code 1002.
     */
    public ActionForward deleteFromList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            String formName =  request.getParameter("formName");
            out.log(Level.FINEST,"In deleteFromList method.., formName :"+formName);
            DynaActionForm multipleConfigForm = (DynaActionForm)form;
            Boolean isConfig = (Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG");
            boolean isSingleConfig = isConfig.booleanValue();
            if(isSingleConfig){
                ConfigurationUtil.getInstance().checkScript(request);
            }else{
                if(formName.equals("VALIDATION_LOGIC")){
                    ConfigurationUtil.getInstance().checkScript(request);
                }
            }
            return DCActionsUtil.deleteFromList(mapping, form, request);
        } catch (Exception exp) {

            out.log(Level.WARNING,"In deleteFromList method.., formName :"+request.getParameter("formName"));
            out.log(Level.WARNING, "Exception while deleting configuration from list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Returns a fresh form for the named sub-form; VALIDATION_LOGIC forms are returned as created,
     * all others are replaced by their initialised bean.
     */
    private DynaActionForm getInitForm(ActionMapping mapping, String formName) throws SyMException {
               DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping, formName);

               if(!formName.equals("VALIDATION_LOGIC")){
                      FormBeanIfc formClass = (FormBeanIfc)dynaForm;
                      dynaForm = formClass.initializeBean();
               }
               return dynaForm;
    }


    /**
     * Saves the session's MULTIPLE_CONFIG as a new collection and redirects. It builds save
     * properties, passes them to ConfigRequestHandler with 2 when actionToPerform is 2 and with 1
     * otherwise, then handles e-mail alerts, an optional user-defined template, the info message
     * and the redirect. The form must have been put in the session by initSingleConfig or a
     * similar set-up action, and it is removed here on success.
     */
    public ActionForward persistSingleConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try{
        		request.setAttribute("isDemoMode", isDemoMode);
            boolean modify = false;
            DynaActionForm multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
            out.log(Level.INFO,"In persistSingleConfig method.., CONFIGURATION NAME : " + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : " + multipleConfigForm.get("CONFIG_TYPE") + " from ip :: " + request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            configActionlog.log(Level.INFO, "Configuration Details :: Config Name : "+multipleConfigForm.get("LABEL"));
            configActionlog.log(Level.INFO, "Configuration Details :: Config Category : "+multipleConfigForm.get("CURRENT_CONFIG"));
        Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(request,multipleConfigForm,modify);
            Boolean isRWEnabled = Boolean.FALSE;
            if(multipleConfigForm.get("IS_REPWINDOW_ENABLED") != null)
            {
                	isRWEnabled = (Boolean) multipleConfigForm.get("IS_REPWINDOW_ENABLED");
            }
        addCollProps.setProperty("CONFIG_TYPE",(String)multipleConfigForm.get("CONFIG_TYPE"));
       		addCollProps.put("IS_REPWINDOW_ENABLED",isRWEnabled);
        Long collectionID;
        long templateID = -1;

        // A TEMPLATE_TYPE value becomes the template id for the extension details; without it -1
        // is kept.
        if(multipleConfigForm.get("TEMPLATE_TYPE") != null){
            templateID = Long.parseLong(multipleConfigForm.get("TEMPLATE_TYPE").toString());
        }
        int cloneType = -1;
        if(multipleConfigForm.get("CLONE_TYPE") != null){
            String cloneTypeStr = multipleConfigForm.get("CLONE_TYPE").toString();
            // Clone type codes: "--" keeps -1, "All" gives 1, "Failed" gives 2, any other value 3.
            if(!cloneTypeStr.equalsIgnoreCase("--"))
                if(cloneTypeStr.equalsIgnoreCase("All"))
                    cloneType=1;
                else if(cloneTypeStr.equalsIgnoreCase("Failed"))
                    cloneType=2;
                else
                    cloneType=3;
        }
        
        ConfigRequestHandler crh = new ConfigRequestHandler();

            // The code is taken from the built properties, not from the form, and chooses the
            // request type used next.
            Integer actionToPerform = (Integer)addCollProps.get("actionToPerform");
            out.log(Level.INFO,"In persistSingleConfig method.., actionToPerform: "+actionToPerform);

        Properties collProps = null;
            if(actionToPerform.intValue() == 2){
                collProps = crh.handleRequest(2, addCollProps);
            }else{
                collProps = crh.handleRequest(1, addCollProps);
            }

            collectionID = (Long) collProps.get("collectionId");
        	// The new collection id goes into the session for later steps.
        	request.getSession().setAttribute("collectionID",collectionID);
        	Long customerID = null;
        	configActionlog.log(Level.INFO, "Configuration Details :: Collection ID : "+collectionID);

            out.log(Level.INFO, "************ Starting to add the config alert for collectionID "+collectionID+" *************");
        	// These four casts unbox form values, so each field must be present; a null value
        	// throws and ends in configFailure.
        	boolean isNotifyEnable = (Boolean)multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
        	String emailAddr = (String)multipleConfigForm.get("EMAIL");
        	int periodicTime = (Integer)multipleConfigForm.get("EMAIL_DURATION");
        	int emailEnableDays = (Integer)multipleConfigForm.get("EMAIL_ENABLED_DAYS");
        	// Alert settings are saved only with notification on and a non-empty address; the
        	// scheduler is added only when the code is 2 and both the period and the day count are
        	// above zero.
        	if (isNotifyEnable && (emailAddr != null && !emailAddr.isEmpty())) {
                out.log(Level.INFO, "Starting to add the config alert settings for collectionID "+collectionID+" with "
                                + " isNotifyEnable "+isNotifyEnable+", periodicTime "+periodicTime+", emailEnableDays "+emailEnableDays+", emailAddr "+emailAddr+" during persistSingleConfig");
        		String alertName = "config-alert";
        		AlertsUtil alertUtil = new AlertsUtil();
        		alertUtil.addOrUpdateAlertSettings(collectionID, alertName, periodicTime, emailEnableDays, emailAddr);
                out.log(Level.INFO, "Config alert settings has been added successfully for collectionID "+collectionID);

        		if(actionToPerform.intValue() == 2 && (periodicTime > 0) && (emailEnableDays > 0) ){
        				Long userId = (Long)collProps.get("userID");
        			    String userName = (String)collProps.get("userName");
        				// The customer comes from the form when set, otherwise from the request;
        				// outside this branch customerID stays null, and the template event below
        				// then receives null.
        				if(multipleConfigForm.get("CUSTOMER_ID")==null){
        					customerID = MSPWebClientUtil.getCustomerID(request);
        				} else{
	        				customerID = (Long)multipleConfigForm.get("CUSTOMER_ID");
        				}
        	        	out.log(Level.INFO, "Starting to add the config alert scheduler for collectionID "+collectionID);
                        SchedulerUtil.getInstance().addNotificationScheduler(alertName, collectionID, periodicTime, emailEnableDays, emailAddr, customerID, userId, userName);
                        out.log(Level.INFO, "Alert scheduler has been created for collection id "+collectionID+" to execute every "+periodicTime+" hrs for "+emailEnableDays+" days.");
        		}
        	}
            out.log(Level.INFO, "************ Ended the config alert for collectionID : "+collectionID+" *************");

            out.log(Level.INFO, "************ Saving the collection as Template with collectionID : "+collectionID+" *************");
            Boolean isUserDefTemp = (Boolean)collProps.get("isUserDefTemplate");
            // When the save reports a user-defined template, a template is created from the new
            // collection. PUBLISH_OPTION 0 also publishes it and switches the event text to the
            // publish version.
            if(isUserDefTemp){
                Long templateid = ConfigHandler.getInstance().addUserDefinedTemplate(collectionID);
                String eventMSg = "dc.conf.template.created.success";
                Integer publishaction = Integer.parseInt(multipleConfigForm.get("PUBLISH_OPTION").toString());
                if(publishaction == 0){
                    SYMConfigUtil.addSDPMappedDCTemplate(templateid);
                    eventMSg = "dc.conf.template.created.success.and.publish";
                }
                
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                String collnName = (String)collProps.get("collectionName");
                // The new template id replaces the TEMPLATE_TYPE value for the extension details;
                // Integer.parseInt requires it to fit in an int.
                templateID = Integer.parseInt(templateid.toString());
                DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_CREATED, loginName, null, eventMSg, collnName, false, customerID);

            }

            // TEMPLATE_PAGE must be present, since toString is called on it; saves made from the
            // template page skip the info message and the usage counter.
            boolean isFromTemplate = Boolean.valueOf(multipleConfigForm.get("TEMPLATE_PAGE").toString());
			if(!isFromTemplate){
			 	int status = (Integer)collProps.get("actionToPerform");
                //This following step is to set the success message
            	SYMConfigUtil.setInfoMessage((String)multipleConfigForm.get("LABEL"), null, status,(String)multipleConfigForm.get("CONFIG_TYPE"),request);
                //For usage Metrics
                METrackParamManager.incrementMETrackParams("UD_ConfigTemplate_Count");
            }
            // The form leaves the session before the redirect, so a repeated submit has no form to
            // read.
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            request.setAttribute("selectedTreeElem", "All");
            String forwardToURL = "/configList.do?ascending=false&selectedOption=All";
                String swDepTab = request.getParameter("SW_TAB");
                String selectedTab = "&CONFIG_TAB=true";
                // Each tab parameter appends its own flag to the list URL; if both are present
                // both are appended and selectedTab ends as the patch flag.
                if(swDepTab != null && !swDepTab.equals("")) {
                    selectedTab="&SW_TAB=true";
                    forwardToURL = forwardToURL+selectedTab;
                    request.setAttribute("SW_TAB", "true");
                    request.getSession().setAttribute("selectedTab", "SWDeploy");
                }
                String patchTab = request.getParameter("PATCH_TAB");
                if (patchTab != null && !patchTab.equals("")) {
                    selectedTab="&PATCH_TAB=true";
                    forwardToURL = forwardToURL+selectedTab;
                    request.setAttribute("PATCH_TAB", "true");
                    request.getSession().setAttribute("selectedTab","PatchMgmt");
                }
            String confType = (String) multipleConfigForm.get("CONFIG_TYPE");
            configActionlog.log(Level.INFO, "Configuration Details :: Config Type : "+confType);
            // Apply now for computer configurations goes to target selection, carrying the
            // template and clone values; the extension details are then recorded by
            // getTargetListForONDemand rather than here.
            if ("ApplyNow".equalsIgnoreCase(request.getParameter("state")) && "Computer".equalsIgnoreCase(confType)) {
                configActionlog.log(Level.INFO, "Configuration Details :: Deploy Immediately : true");
                QuickLoadUtil.redirectURL("/configAction.do?actionToCall=chooseTargetForONDemand"+selectedTab+"&collectionID="+collectionID+"&templateID="+templateID+"&cloneType="+cloneType, request, response);
                return null;
            }
            configActionlog.log(Level.INFO, "Configuration Details :: Deploy Immediately : false");
        // For the normal save path the details are recorded with the apply-now flag false and a
        // count of 0.
        ConfigurationUtil.addConfigExtnDetails(collectionID,templateID,cloneType,false, 0);
        // A user-defined template saved from the template page returns to the template list with
        // the label as a parameter.
        if(isUserDefTemp && isFromTemplate){
            String name = (String)multipleConfigForm.get("LABEL");
            QuickLoadUtil.redirectURL("/template.do?actionToCall=viewList&defaultType=userDef"+"&label="+name,request,response);
            return null;
        }
            QuickLoadUtil.redirectURL(forwardToURL,request,response);
        return null;
        } catch (SyMException exp) {
            out.log(Level.WARNING,"SyMException while adding single configuration to DB...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"Exception while adding single configuration to DB...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Saves edits to an existing collection held in the session form, then redirects. The
     * collection id comes from the session, where modifyCollection stored it. Code 2 sends request
     * type 4, any other value type 3. Existing e-mail alerts are always removed and re-added only
     * when notification is on, so switching it off clears the alert.
     */
    public ActionForward persistModifiedSingleConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
                boolean modify = true;
            Long collectionID = (Long)request.getSession().getAttribute("collectionID");
            out.log(Level.INFO,"In persistModifiedSingleConfig method.., collectionID :"+collectionID);
            configActionlog.log(Level.INFO, "Configuration Details :: modifyCollection method :: collectionID : "+collectionID+", Collection Name :: "+ConfigUtil.getCollectionName(collectionID)+", User Name :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                String PatchOperationType = request.getParameter("patchOperation");      
            DynaActionForm multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
            out.log(Level.INFO,"In persistModifiedSingleConfig method.., CONFIGURATION NAME : " + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : " + multipleConfigForm.get("CONFIG_TYPE") + " from ip :: " + request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());

            // The cast requires VALIDATION_LOGIC_CHANGED on the form; the flag tells the handler
            // whether targets changed.
            boolean targetChanged = ((Boolean)multipleConfigForm.get("VALIDATION_LOGIC_CHANGED")).booleanValue();
            Long time = System.currentTimeMillis();
            Properties modifyCollProps = ConfigurationUtil.getInstance().constructConfigProps(request,multipleConfigForm,modify);
                
            modifyCollProps.put("collectionId", collectionID);
            modifyCollProps.put("targetChanged", Boolean.valueOf(targetChanged));
            modifyCollProps.put("time", time);
		Boolean isRWEnabled = Boolean.FALSE;
		if(multipleConfigForm.get("IS_REPWINDOW_ENABLED") != null)
		{
			 isRWEnabled = (Boolean) multipleConfigForm.get("IS_REPWINDOW_ENABLED");
		}
		modifyCollProps.put("IS_REPWINDOW_ENABLED", isRWEnabled);
            String configName = (String) multipleConfigForm.get("CURRENT_CONFIG");
            configActionlog.log(Level.INFO, "Configuration Details :: modifyCollection method :: Config Category :: "+configName);
                Vector currentConfig = new Vector();
                // A non-blank patchOperation that differs from CURRENT_CONFIG replaces it in the
                // list of configurations to update; otherwise CURRENT_CONFIG is used.
                if((PatchOperationType != null && !PatchOperationType.equals("")) && !configName.equals(PatchOperationType) )
                {
                currentConfig.add(PatchOperationType);
                }
            else
            {
                currentConfig.add(configName);
            }
            modifyCollProps.put("currentConfigList", currentConfig);
                Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
                out.log(Level.INFO, "In persistModifiedSingleConfig method.., actionToPerform: "+actionToPerform);
                out.log(Level.INFO,"Current Configuration Details for collection ID : "+modifyCollProps.get("collectionId")+ "is: ");
                out.log(Level.INFO,"Configuration details: ");
                // Both lists hold Object arrays whose first element is a DataObject; they are only
                // logged here at FINE level, and the size calls require both lists to be present.
                List configDOList = (List) modifyCollProps.get("configDOList");
                for (int countConfigDO = 0; countConfigDO < configDOList.size(); countConfigDO++) {
                	Object[] configObjToPrint = (Object[]) configDOList.get(countConfigDO);
                	DataObject configDOToPrint = (DataObject) configObjToPrint[0];
                	out.log(Level.FINE,"configDO["+countConfigDO+"] : "+configDOToPrint);
                }
                out.log(Level.INFO,"Filter details: ");
                List filterDOList = (List) modifyCollProps.get("filterDOList");
                for (int countfilterDO = 0; countfilterDO < filterDOList.size(); countfilterDO++) {
                	Object[] filterObjToPrint = (Object[]) filterDOList.get(countfilterDO);
                	DataObject filterDOToPrint = (DataObject) filterObjToPrint[0];
                	out.log(Level.FINE,"configDO["+countfilterDO+"] : "+filterDOToPrint);
                }
                out.log(Level.FINE,"Collection details: "+modifyCollProps.get("collectionDO"));
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Properties collProps = null;
                Long customerID = null;
                if(actionToPerform.intValue() == 2){
            collProps = crh.handleRequest(4, modifyCollProps);
                    out.log(Level.INFO,"Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :"+collectionID);
        }
                else{
                    collProps = crh.handleRequest(3, modifyCollProps);
                }

                out.log(Level.INFO, "************ Starting to modify the config alert for collectionID "+collectionID+" *************");
                boolean isNotifyEnable = (Boolean)multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
                String emailAddr = (String)multipleConfigForm.get("EMAIL");
                int periodicTime = (Integer)multipleConfigForm.get("EMAIL_DURATION");
                int emailEnableDays = (Integer)multipleConfigForm.get("EMAIL_ENABLED_DAYS");
                out.log(Level.INFO, "Starting to modify the config alert settings for collectionID "+collectionID+" with "
                                + "isNotifyEnable "+isNotifyEnable+", periodicTime "+periodicTime+", emailEnableDays "+emailEnableDays+", emailAddr "+emailAddr+" during persistSingleConfig");
        		AlertsUtil alertUtil = new AlertsUtil();
        		// Deleting first means the later add starts from no alert for this collection,
        		// whatever the previous settings were.
        		alertUtil.deleteAlert("config-alert", collectionID);
                out.log(Level.INFO, "Successfully deleted the config alert settings and alert scheduler for collectionID "+collectionID);

        		if (isNotifyEnable && (emailAddr != null && !emailAddr.isEmpty())) {
        			out.log(Level.INFO, "Starting to add the config alert settings for collectionID "+collectionID);
        			alertUtil.addOrUpdateAlertSettings(collectionID, "config-alert", periodicTime, emailEnableDays, emailAddr);
        			out.log(Level.INFO, "Successfully added the config alert settings for collectionID "+collectionID);
        			// Unlike persistSingleConfig, the scheduler is added whenever the code is 2,
        			// without checking that the period and day count are positive.
        			if(actionToPerform.intValue() == 2){
        				Long userId = (Long)collProps.get("userID");
        			    String userName = (String)collProps.get("userName");
        				
        				if(multipleConfigForm.get("CUSTOMER_ID")==null){
        					customerID = MSPWebClientUtil.getCustomerID(request);
        				} else{
	        				customerID = (Long)multipleConfigForm.get("CUSTOMER_ID");
        				}
        				
        				out.log(Level.INFO, "Starting to add the config alert scheduler for collectionID "+collectionID);
                        SchedulerUtil.getInstance().addNotificationScheduler("config-alert", collectionID, periodicTime, emailEnableDays, emailAddr, customerID, userId, userName);
                        out.log(Level.INFO, "Alert scheduler has been created for collection id "+collectionID+" to execute every "+periodicTime+" hrs for "+emailEnableDays+" days.");
                        out.log(Level.INFO, "************ Ended the config alert for collectionID : "+collectionID+" *************");
        			}
        		}

                out.log(Level.INFO, "************ Saving the collection as Template with collectionID : "+collectionID+" *************");
                Boolean isUserDefTemp = (Boolean)collProps.get("isUserDefTemplate");
                // A user-defined template is created from the collection again, logged as a
                // modification; PUBLISH_OPTION 0 publishes it and switches the event text.
                if(isUserDefTemp){
                    Long templateid = ConfigHandler.getInstance().addUserDefinedTemplate(collectionID);
                    String eventMSg = "dc.conf.template.modified.success";
                    Integer publishaction = Integer.parseInt(multipleConfigForm.get("PUBLISH_OPTION").toString());
                    if(publishaction == 0){
                        SYMConfigUtil.addSDPMappedDCTemplate(templateid);
                        eventMSg = "dc.conf.template.modified.success.and.publish";
                    }
                
                    String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    String collnName = (String)collProps.get("collectionName");
                    DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_MOFIDIED, loginName, null, eventMSg, collnName, false, customerID);


                }
		boolean isFromTemplate = Boolean.valueOf(multipleConfigForm.get("TEMPLATE_PAGE").toString());
	    if(!isFromTemplate){
		 int status = (Integer)collProps.get("actionToPerform");
		 SYMConfigUtil.setInfoMessage((String)multipleConfigForm.get("LABEL"),"dc.common.MODIFIED",status,(String)multipleConfigForm.get("CONFIG_TYPE"),request);
            }
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
                String forwardToURL = "/configList.do?ascending=false&selectedOption=All";
                String selectedTab = "&CONFIG_TAB=true";
                String swDepTab = request.getParameter("SW_TAB");
                if(swDepTab != null && !swDepTab.equals("")) {
                    selectedTab="&SW_TAB=true";
                    forwardToURL = forwardToURL+selectedTab;
                    request.setAttribute("SW_TAB", "true");
                    request.getSession().setAttribute("selectedTab", "SWDeploy");
                }
                String patchTab = request.getParameter("PATCH_TAB");
                if (patchTab != null && !patchTab.equals("")) {
                    selectedTab="&PATCH_TAB=true";
                    forwardToURL = forwardToURL+selectedTab;
                    request.setAttribute("PATCH_TAB", "true");
                    request.getSession().setAttribute("selectedTab","PatchMgmt");
                }
            // Apply now goes to target selection for any configuration type, passing only the
            // collection and tab, with no template or clone values.
            if ("ApplyNow".equalsIgnoreCase(request.getParameter("state"))) {
                    out.log(Level.INFO,"Going to choose Target For ON-Demand with collectionID : "+collectionID);
                    QuickLoadUtil.redirectURL("/configAction.do?actionToCall=chooseTargetForONDemand"+"&collectionID="+collectionID+selectedTab,request,response);
                 return null;
            }
                if(isUserDefTemp && isFromTemplate){
                    String name = (String)multipleConfigForm.get("LABEL");
                    QuickLoadUtil.redirectURL("/template.do?actionToCall=viewList&defaultType=userDef"+"&label="+name+"&action=modify",request,response);
                    return null;
                }
                QuickLoadUtil.redirectURL(forwardToURL,request,response);
        return null;
        } catch (SyMException exp) {
            out.log(Level.WARNING,"SyMException while modifying single configuration to DB...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"Exception while modifying single configuration to DB...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Opens an existing collection for editing. It stores collectionID, collStatus, createdTechId
     * and action "modify" in the session, where forwardToSameConfig and
     * persistModifiedSingleConfig read them, and fills the request with the page data before
     * SYMConfigUtil.populate builds the form and view. A missing collection forwards to emptyPage,
     * or emptyPage_PMP in that product mode.
     */
    public ActionForward modifyCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        MessageProvider msgPro;
        Properties msgProperty;
        request.setAttribute("disablecustomerfilter","true");
        request.setAttribute("NS_ENABLED", DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled());
        try {
            out.log(Level.INFO,"In modifyCollection method.., collectionID :"+request.getParameter("collectionID"));
            configActionlog.log(Level.INFO, "Configuration Details :: modify collection action called for collection id : "+request.getParameter("collectionID"));
            Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            request.setAttribute("default_userId",defaultUserID);

            request.setAttribute("isCreateConfig", "false");
            String selectedTab = "Configurations";
            // The tab comes from the parameter, then the session, then the Configurations default,
            // and is written back to the session.
            if(request.getParameter("selectedTab") != null){
                selectedTab = request.getParameter("selectedTab");
            } else if(request.getSession().getAttribute("selectedTab")!= null){
                selectedTab = (String) request.getSession().getAttribute("selectedTab");
            }
            request.getSession().setAttribute("selectedTab", selectedTab);
            // The collection id is required; a missing or non-numeric value throws and ends in
            // configFailure with code 1002.
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            Boolean isFromTemplate = false;
            if (request.getParameter("isFromTemplate") != null) {
				isFromTemplate = Boolean.valueOf(request.getParameter("isFromTemplate"));
                request.setAttribute("isFromTemplate", "true");
            }

            request.getSession().setAttribute("collectionID", collectionID);
            int collStatus = CollectionUtil.getCollectionStatus(collectionID);
            request.getSession().setAttribute("collStatus", Integer.valueOf(collStatus));
            Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForCollection(collectionID);
            request.getSession().setAttribute("createdTechId", createdTechId);
            request.getSession().setAttribute("action", "modify");
            boolean isSingleConfig = false;

            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            if (collectionDO.isEmpty()) {
                out.log(Level.WARNING,"No Such Collection / Configuration data in DB...");
                if(CustomerInfoUtil.isPMP()){
                        return mapping.findForward("emptyPage_PMP");
                }
                else {
                    return mapping.findForward("emptyPage");
                }
            }
            Row collectionRow = collectionDO.getRow("Collection");
            // The cast requires IS_SINGLE_CONFIG on the collection row; single configurations
            // highlight AddConfig, and a template start then overrides it with Template.
            isSingleConfig = ((Boolean)collectionRow.get("IS_SINGLE_CONFIG")).booleanValue();
            configActionlog.log(Level.INFO, "Configuration Details :: modifyCollection method :: isSingleConfig : "+isSingleConfig);
            if(isSingleConfig){
                request.setAttribute("selectedTreeElem", "AddConfig");
            }
            if(isFromTemplate){
                request.setAttribute("selectedTreeElem", "Template");
            }
            request.setAttribute("configAction", "ModifyConfig");
            Integer collectionType  = (Integer)collectionRow.get("COLLECTION_TYPE");
            String configTypeStr = "";
            // COLLECTION_TYPE 2 is shown as User, any other non-null value as Computer; with a
            // null type the configuration list is not loaded.
            if(collectionType != null) {
                    configTypeStr = "Computer";
                    if(collectionType.intValue() == 2)
                            configTypeStr = "User";

                    SYMConfigUtil.getConfigListForCollection(request, configTypeStr);
            }
            Integer configId = CollectionUtil.getConfigIdForCollectionId(collectionID);
            // This configuration id gets the certificate store list, looked up by the collection
            // type.
            if(configId.intValue() == 135) {
                ArrayList storeList = ConfigUtil.getStoreNames(collectionType);
                request.setAttribute("STORE_LIST", storeList);
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("customerId",customerId);
            msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd=false;
            msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE",null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties",msgProperty);
            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
            if(isLocked)
                request.setAttribute("isLocked", "true");
            else
                request.setAttribute("isLocked", "false");
            String isSWTab = request.getParameter("SW_TAB");
            if((isSWTab != null) && (isSWTab.equals("true"))) {
                ConfigurationUtil.getInstance().setSyncStat(request);
            }
            // Deployment templates are offered only for a non-zero customer id.
            if ((customerId != null) && (!customerId.equals(Long.valueOf(0L)))){
                request.setAttribute("customerAdded", "true");
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId", userID);
                if(templatesList != null){
                    request.setAttribute("templatesList", templatesList);
                    configActionlog.log(Level.INFO, "Configuration Details :: modifyCollection method :: Deployment Template Details : "+templatesList);
                }
            } else {
                request.setAttribute("customerAdded", "false");
            }
            ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            request.setAttribute("dcUrl", ProductUrlLoader.getInstance().getValue("dcUrl"));
            request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
            return SYMConfigUtil.populate(collectionID, isSingleConfig, request, mapping);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING,"DataAccessException while modifying collection...",exp);
            return SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure");
        } catch (SyMException exp) {
            out.log(Level.WARNING,"SyMException while modifying collection...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"Exception while modifying collection...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Handles a server environment change on the target form. The form name is fixed to
     * VALIDATION_LOGIC, so both branches of the script check run it. A valid target array keeps
     * all entries and gets a fresh slot 0; an invalid one drops the count by one and flags
     * DUPLICATE_VALUE. The form is saved to the session and routed through forwardToSameConfig,
     * which sends it to the target view because methodName is getEnvironment.
     */
    public ActionForward getEnvironment(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            request.setAttribute("methodName", "getEnvironment");
            DynaActionForm multipleConfigForm = (DynaActionForm)form;
            String formName = "VALIDATION_LOGIC";
            Boolean isConfig = (Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG");
            boolean isSingleConfig = isConfig.booleanValue();
            if(isSingleConfig){
                ConfigurationUtil.getInstance().checkScript(request);
            }else{
                if(formName.equals("VALIDATION_LOGIC")){
                    ConfigurationUtil.getInstance().checkScript(request);
                }
            }
            DynaActionForm[] formArray = (DynaActionForm[])multipleConfigForm.get(formName);
            int length = formArray.length;
            boolean validateBean  = false;
            // Validation runs on the whole array only when slot 0 is a FormBeanIfc; any other form
            // type counts as valid.
            if(formArray[0] instanceof FormBeanIfc) {
                FormBeanIfc formClass = (FormBeanIfc)formArray[0];
                validateBean = formClass.validateBean(formArray);
            } else {
                validateBean = true;
            }

                if (validateBean) { //multipleConfigForm not contains any duplicate value
                // Copies into a new array of the same length so the stored form gets a separate
                // array whose slot 0 holds a fresh form.
                DynaActionForm[] tmp = new DynaActionForm[length];
                System.arraycopy(formArray, 0, tmp, 0, length);
                formArray = tmp;
                formArray[0] = getInitForm(mapping,formName);
                // Example: 3 entries give a count of 3, but a single entry, the blank slot alone,
                // gives 0.
                multipleConfigForm.set(formName+"_COUNT", Integer.valueOf(length));
                if(length == 1){
                    multipleConfigForm.set(formName+"_COUNT", Integer.valueOf(0));
                }
            }else{
                // Example: with 3 entries and a duplicate found, the count becomes 2 and the array
                // is stored unchanged.
                multipleConfigForm.set(formName+"_COUNT", Integer.valueOf(length-1));
                request.setAttribute("DUPLICATE_VALUE",true);
            }
            multipleConfigForm.set(formName+"_CHANGE_COUNT", Integer.valueOf(0));

            multipleConfigForm.set(formName, formArray);
                multipleConfigForm.set(formName+"_CHANGED",Boolean.TRUE);
                request.setAttribute("currentForm", formName);
                request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            return forwardToSameConfig(mapping,multipleConfigForm,request);
        } catch (Exception exp) {
            out.log(Level.WARNING,"Exception while modifying configuration from list...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Chooses the view after a sub-form change, using the formName parameter and the methodName
     * attribute that the calling action set. It first loads server environment data, from the
     * request when server_env is sent and otherwise from the database. It then sends list edits to
     * addToList_ views, target edits to addMoreTarget or target, and everything else back to the
     * configuration page. A null formName or methodName throws, since both are compared with
     * equals.
     */
    public static ActionForward forwardToSameConfig(ActionMapping mapping, DynaActionForm multipleConfigForm, HttpServletRequest request)
                   throws SyMException {

        out.log(Level.INFO,"In forwardToSameConfig method.., formName :"+request.getParameter("formName")+" , Method : "+request.getAttribute("methodName"));

            // Modify sessions load the environment for the technician who created the collection;
            // other sessions load the current user's environment objects.
            if(request.getSession().getAttribute("action")!= null) {
            String actionName = request.getSession().getAttribute("action").toString();
            if(actionName.equals("modify")) {
                Long createdTechId = 0L;
                createdTechId = (Long) request.getSession().getAttribute("createdTechId");
                ConfigurationUtil.getInstance().setServerEnvironmentObj(request,createdTechId);
            }else{
                ConfigurationUtil.getInstance().setServerEnvObjects(request);
            }
        }
        Properties serverProp = new Properties();
        int serverEnvType = 2;
        String serverEnvName = "";
        String custGrpName = "";

        if(request.getParameter("server_env") != null) {
             serverProp = ConfigurationUtil.getInstance().getServerPropFromRequest(request);
            String serverEnv = request.getParameter("server_env");
            // A value such as "Sales (corp)" yields the custom group name "Sales"; a value without
            // " (" leaves the name empty.
            int intex = serverEnv.indexOf(" (");
            if(intex != -1) {
                custGrpName = serverEnv.substring(0, intex);
            }
        } else {
            serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
        }
        // The server properties must carry serverEnvType as Integer, serverEnvName, isBranch as
        // Boolean and branchLabel; a missing type or branch flag throws.
        serverEnvType = ((Integer) serverProp.get("serverEnvType")).intValue();
        serverEnvName = (String) serverProp.get("serverEnvName");
        boolean isBranch = ((Boolean) serverProp.get("isBranch")).booleanValue();
        String branchLabel  = (String) serverProp.get("branchLabel");


                boolean isSingleConfig = ((Boolean)multipleConfigForm.get("IS_SINGLE_CONFIG")).booleanValue();
                String configName = (String)multipleConfigForm.get("CURRENT_CONFIG");
                String configType =  (String)multipleConfigForm.get("CONFIG_TYPE");
                request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType+"_"+configName));
        request.setAttribute("isDemoMode", isDemoMode);
                String formName = request.getParameter("formName");
                String methodName = (String)request.getAttribute("methodName");
				ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
                Long loginID = SYMClientUtil.getLoginId(request);
                boolean isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                request.setAttribute("isAdminUserOrTechAllMC", Boolean.valueOf(isAdminUserOrTechAllMC));
                boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                if(isTechMapWithCG){
                    multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
                    request.setAttribute("isTechMappedWithCG",Boolean.TRUE);
                }
				boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
                if(isTechMapWithRO){
                    multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
                    request.setAttribute("isTechMappedWithCG",Boolean.FALSE);
                    request.setAttribute("isTechMappedWithRO",Boolean.TRUE);
                }
                // For any form other than the target form, the stored target form is first reset
                // from the server environment so it stays in step with the selection.
                if(!formName.equals("VALIDATION_LOGIC")){
                    out.log(Level.INFO,"formName != VALIDATION_LOGIC");
                    DynaActionForm[] targetFormArray = (DynaActionForm[])multipleConfigForm.get("VALIDATION_LOGIC");
                    if((targetFormArray != null) && (targetFormArray.length > 0)){
                        out.log(Level.FINEST,"In forwardToSameConfig method.., targetFormLenght : "+targetFormArray.length+" , targetForm : "+targetFormArray[0]);
                        DynaActionForm targetForm = targetFormArray[0];
                        ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverEnvType, serverEnvName,branchLabel);
                        ConfigurationUtil.getInstance().getTargetObject(request, configName, configType,serverEnvType,isBranch);
                    }
                }
                // List actions on ordinary sub-forms return to that sub-form's list view; the
                // launcher form only gets the template flag and continues to the configuration
                // page.
                if(!formName.equals("VALIDATION_LOGIC") && !methodName.equals("getEnvironment")){
                    out.log(Level.INFO,"formName != VALIDATION_LOGIC");
                    if(!formName.equals("APPLICATION_LAUNCHER")){
                           out.log(Level.INFO,"formName != APPLICATION_LAUNCHER");
                           if(methodName.equals("addToList") || methodName.equals("deleteFromList") || methodName.equals("updateToList")){
                                   out.log(Level.INFO,"returning to addToListConfig");
                                   request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
                                   return mapping.findForward("addToList_"+formName);
                           }
                    } else if(formName.equals("APPLICATION_LAUNCHER")){
						Boolean isFromTemplate = ((Boolean)multipleConfigForm.get("TEMPLATE_PAGE")).booleanValue();
                        if (isFromTemplate) {
                            request.setAttribute("isFromTemplate", "true");
                        }
                    }
                } else {
                    out.log(Level.INFO,"formName == VALIDATION_LOGIC");
                    DynaActionForm[] targetFormArray = (DynaActionForm[])multipleConfigForm.get("VALIDATION_LOGIC");
                    if(methodName.equals("addToList") || methodName.equals("deleteFromList") || methodName.equals("updateToList")){
                        DynaActionForm[] targetFormArr = (DynaActionForm[])multipleConfigForm.get("VALIDATION_LOGIC");
                        DynaActionForm targetForm = targetFormArr[0];
                        targetForm.set("techSelectedCG", custGrpName);
                        return mapping.findForward("addMoreTarget");
                    } else if (methodName.equals("modifyFromList") || methodName.equals("getEnvironment")) {
                        DynaActionForm targetForm = null;
                        if(targetFormArray != null) {
                            targetForm = targetFormArray[0];
                        }
                        if(methodName.equals("getEnvironment")) {
                            ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverEnvType, serverEnvName,branchLabel,custGrpName, request);
                            // A technician mapped to custom groups editing a User configuration
                            // starts with an empty include list after an environment change.
                            if(isTechMapWithCG && configType != null) {
                                if (configType.equalsIgnoreCase("User")) {
                                    targetForm.set("includeValue", "");
                                }
                            }
                        }
                        ConfigurationUtil.getInstance().getTargetObject(request, configName, configType,serverEnvType,isBranch);
                        return mapping.findForward("target");
                    }
                }
        // Multi configurations use the sub-form name as the view name; single configurations keep
        // CURRENT_CONFIG and get the SINGLE_ prefix below.
        if(!isSingleConfig){
            configName = request.getParameter("formName");
        }
                 int configID = SYMConfigUtil.getConfigID(configName);
                 Properties cfgParams = ConfigUtil.getConfigurationParams(configID);
                 request.setAttribute("configParams", cfgParams);

        String swDepTab = request.getParameter("SW_TAB");
        if(swDepTab != null && !swDepTab.equals("")) {
            // The SW tab adds the _SW_TAB suffix and reloads the sync state, reading
            // selectedTreeElem from the request.
            configName = configName+"_SW_TAB";
            String selectedTreeElem = request.getParameter("selectedTreeElem");
            ConfigurationUtil.getInstance().setSyncStat(request);
            request.setAttribute("SW_TAB", "true");
            request.setAttribute("selectedTreeElem", selectedTreeElem);
            request.getSession().setAttribute("selectedTab", "SWDeploy");
        }
                if(isSingleConfig){
                       return mapping.findForward("SINGLE_"+configName);
                }else{
                       return mapping.findForward(configName);
                }
    }

    /**
     * Opens an existing collection as the basis for a new one. It follows the same pattern as
     * modifyCollection, but marks the page as a create, sets collStatus to 9 and a clone
     * attribute, and does not set action "modify". A Patch_Edition_Role user with one of the
     * listed patch configuration ids lands on PatchMgmt. SW_TAB, then PATCH_TAB, can override the
     * tab, and the last one present wins.
     */
    public ActionForward cloneCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        String sourceMethod = "cloneCollection";

        try {
            SyMLogger.info(out, sourceClass, sourceMethod, "******** CLONE COLLECTION *********");
            request.setAttribute("isCreateConfig", "true");
            String configId = request.getParameter("configId");
            Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            request.setAttribute("default_userId",defaultUserID);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String selectedTab = "Configurations";
            // Templates and the config id are loaded only when a configId parameter is sent.
            if(configId != null){
                int configID = Integer.parseInt(configId);
                request.setAttribute("CONFIG_ID", configID);
                if((ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Patch_Edition_Role")) && ((configID == 151) ||
				               (configID == 153)|| (configID == 401) || (configID == 800))){
                    selectedTab = "PatchMgmt";
                }
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId",userID);
                if(templatesList != null){
                    request.setAttribute("templatesList", templatesList);
                }
            }
            String selectedNewTab = request.getParameter("SW_TAB");
            if(selectedNewTab != null && !selectedNewTab.equals("")) {
                request.setAttribute("SW_TAB", "true");
                selectedTab = "SWDeploy";
                ConfigurationUtil.getInstance().setSyncStat(request);
            }
            selectedNewTab = request.getParameter("PATCH_TAB");
            if(selectedNewTab != null && !selectedNewTab.equals("")) {
                request.setAttribute("PATCH_TAB", "true");
                selectedTab = "PatchMgmt";
        }
            request.getSession().setAttribute("selectedTab", selectedTab);
			ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
            ConfigurationUtil.getInstance().setServerEnvObjects(request);
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            SyMLogger.info(out, sourceClass, sourceMethod, "Collection ID\t::\t"+collectionID);
            configActionlog.log(Level.INFO, "Configuration Details :: Clone Collection :: Collection id  "+collectionID);

            // Fixed status value stored for the clone flow, where modifyCollection would store the
            // collection's real status.
            request.getSession().setAttribute("collStatus", Integer.valueOf(9));
            boolean isSingleConfig = false;

            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            if (collectionDO.isEmpty()) {
                SyMLogger.warning(out, sourceClass, sourceMethod, "No Such Collection / Configuration data in DB...");
                if(CustomerInfoUtil.isPMP()){
                        return mapping.findForward("emptyPage_PMP");
                }
                else{
                        return mapping.findForward("emptyPage");
                }
            }
            request.setAttribute("NS_ENABLED", DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled());
            Row collectionRow = collectionDO.getRow("Collection");
            isSingleConfig = ((Boolean)collectionRow.get("IS_SINGLE_CONFIG")).booleanValue();
            SyMLogger.info(out, sourceClass, sourceMethod, "Is Single Config?\t::\t"+isSingleConfig);
            if(isSingleConfig){
                request.setAttribute("selectedTreeElem", "AddConfig");
            }
            Integer collectionType  = (Integer)collectionRow.get("COLLECTION_TYPE");
            if(collectionType != null) {
                    String configTypeStr = "Computer";
                    if(collectionType.intValue() == 2)
                        configTypeStr = "User";
                    
                    configActionlog.log(Level.INFO, "Configuration Details :: clone Collection :: Collection Type :: "+configTypeStr);
                    SyMLogger.info(out, sourceClass, sourceMethod, "Config Type\t::\t"+configTypeStr);
                    request.setAttribute("configType", configTypeStr);
                    SYMConfigUtil.getConfigListForCollection(request, configTypeStr);
            }
            // The clone target choice is passed through as text; persistSingleConfig later turns
            // the form's CLONE_TYPE into a numeric code.
            String cloneType = request.getParameter("cloneType");
               if(cloneType != null ){
                   SyMLogger.info(out, sourceClass, sourceMethod, "Clone Target\t::\t"+cloneType);
                    request.setAttribute("cloneType", cloneType);
                    configActionlog.log(Level.INFO, "Configuration Details :: clone Collection :: Clone Type :: "+cloneType);
               }
            request.setAttribute("customerId",customerId);
            request.setAttribute("clone", "true");
            // The action link is shown only when the technician check for the collection's owner
            // allows it.
            Long dc_user_id = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
            Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID,dc_user_id);
            if(showActionLink){
                request.setAttribute("showaction","true");
            }else{
                request.setAttribute("showaction","false");
            }
            request.setAttribute("dcUrl", ProductUrlLoader.getInstance().getValue("dcUrl"));
            SyMLogger.info(out, sourceClass, sourceMethod, "******** CLONE COLLECTION *********");
            return SYMConfigUtil.populate(collectionID, isSingleConfig, request, mapping);
        } catch (DataAccessException exp) {
            SyMLogger.error(out, sourceClass, sourceMethod, "DataAccessException while modifying collection...",exp);
            return SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure");
        } catch (SyMException exp) {
            SyMLogger.error(out, sourceClass, sourceMethod, "SyMException while modifying collection...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            SyMLogger.error(out, sourceClass, sourceMethod, "Exception while modifying collection...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Returns the apply-now limit for a collection: the TOTAL_COMPUTER value from the patch group
     * for the listed configuration data ids, and from the general group for all others. On a cache
     * miss the parameters are loaded into the cache and read again.
     */
    private int getTotalComputerCount(Long collectionID) {
        int totalCount = 0;
        int configIDVal = ConfigHandler.getInstance().getConfigDataID(collectionID);
        HashMap applyNowParams = null;
        Hashtable paramHash = null;
        applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS", 2);
        if(applyNowParams == null){
            ConfigHandler.getInstance().setApplyNowConfigParams();
            applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS", 2);
        }
        // The seven listed ids read ApplyNowPatchConfig; any other id reads ApplyNowConfig. Both
        // entries must hold an Integer TOTAL_COMPUTER.
        if((configIDVal != 151) && (configIDVal != 153) && (configIDVal != 401) && (configIDVal != 124) && (configIDVal != 451) && (configIDVal != 152) && (configIDVal != 800)){
            paramHash=(Hashtable)applyNowParams.get("ApplyNowConfig");
            totalCount = (Integer)paramHash.get("TOTAL_COMPUTER");
        }else{
            paramHash=(Hashtable)applyNowParams.get("ApplyNowPatchConfig");
            totalCount = (Integer)paramHash.get("TOTAL_COMPUTER");
        }
        return totalCount;
    }
    
    /**
     * Writes a fixed reply and does no checking of its own; callers get the same text for every
     * request.
     */
    public ActionForward xssValidateParams(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception 
	 {
       String displayMessage = "sucess";
	   response.getWriter().write(displayMessage);
       return null;
    }

    /**
     * Tells the client whether deploying now will wait for a later deployment window. The reply is
     * "NotRequert" when no window applies, when the template window covers all times, days and
     * weeks with no schedule, when the next run is within four minutes, or on any exception.
     * Otherwise it is a localized message naming the next run time.
     */
    public ActionForward calculateDepTime(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,HttpServletResponse response) throws Exception {
        try{
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String templatesComboId = request.getParameter("templatesComboId");
        String timeSpecfication = request.getParameter("timeSpecfication"); 
        String stdaily = request.getParameter("stdaily");
        String startWindowSpecification = request.getParameter("startWindowSpecification");
        String stopWindowSpecification = request.getParameter("stopWindowSpecification");
        
        long scheduledTime = 0;
        // A schedule is used only when both the date and time parameters are present and not "--";
        // the date is yyyy-MM-dd and the time HH:mm, and otherwise scheduledTime stays 0.
        if(timeSpecfication != null && stdaily != null && !timeSpecfication.equals("--") && !stdaily.equals("--")){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date calcScTime = sdf.parse(stdaily + " " + timeSpecfication);
            scheduledTime = calcScTime.getTime();
        }
 
        Calendar calendar = new GregorianCalendar();
        TimeZone timezone = calendar.getTimeZone();
        Date date=new Date();
        // Local offset from UTC in minutes at this moment: for example 19800000 ms becomes 19800
        // seconds, then 330 minutes.
        int offSet = timezone.getOffset(date.getTime());
     	int offSetSec = offSet / 1000;
     	int offSetMin = offSetSec / 60;
        
        if(
           (templatesComboId!= null && !templatesComboId.equals("--")) ||
           (startWindowSpecification!= null && stopWindowSpecification != null && !startWindowSpecification.equals("--") && !stopWindowSpecification.equals("--"))
          )
        {  
           	String templateStartTime = "";
            String templateEndTime = "";
            String templateDays = "";
            String templateWeeks = "";
            if(templatesComboId != null && !templatesComboId.equals("--")){
                // Only the first window of the template is read for the all-day check.
                Hashtable depWindowHash = (Hashtable) DeploymentTemplateHandler.getInstance().getDepWindowProps(Long.valueOf(Long.parseLong(templatesComboId))).get(0);
                templateStartTime = (String) depWindowHash.get("WINDOW_START_TIME");
                templateEndTime = (String) depWindowHash.get("WINDOW_END_TIME");
                templateDays = (String) depWindowHash.get("WINDOW_DAY_OF_WEEK");
                templateWeeks = (String) depWindowHash.get("WINDOW_WEEK_OF_MONTH");
            }
            // The all-open case needs no schedule, 00:00:00 to 23:59:59, all seven days and all
            // five weeks.
            if((scheduledTime == 0) && (templateStartTime.equals("00:00:00")) && (templateEndTime.equals("23:59:59")) && (templateDays.equals("1,2,3,4,5,6,7")) && (templateWeeks.equals("1,2,3,4,5"))){
                response.getWriter().write("NotRequert");
            } else {
                // The template id is parsed here, so a request with only start and stop times and
                // no template throws and the catch replies "NotRequert".
                long scheduledDateTime = WakeOnLanDataUpdator.getInstance().getNextScheduledTimeForOffset(Long.parseLong(templatesComboId), scheduledTime, offSetMin, 0);
                date = new Date(scheduledDateTime);
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                // The variable holds 4 * 60 * 1000 = 240000 ms, four minutes, added to now as a
                // margin before a later window is reported.
                long secondsInMinute = 4*60*1000;
                currentTime = currentTime + secondsInMinute;
                if(scheduledDateTime > currentTime){
                    String message = I18N.getMsg("dc.patch.apd.deployment_now_not_work_desc", new Object[]{format.format(date)});
                    response.getWriter().write(message);
                }else{
                    response.getWriter().write("NotRequert");
                }
            }
        } else {
            response.getWriter().write("NotRequert");
        }
        }catch(Exception ee){
            response.getWriter().write("NotRequert");
            ee.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Classifies the configurations in the given comma list of collection ids. The reply is "Both"
	 * when ids 111 and 128 both occur, otherwise "Scheduler" for 128, "SecurityPol" for 111,
	 * "SWPackage" when two or more of 124, 451 or 803 occur, else "None". Example: rows 124 and
	 * 451 give "SWPackage"; a single 124 gives "None". Only IOException is caught; other
	 * exceptions leave the method.
	 */
	public ActionForward getConfigIDFromCollectionID(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		try{
			String collectionIds = request.getParameter("collectionIDs");
			String[] collStringArray = collectionIds.split(",");
			List<String> collnList = Arrays.asList(collStringArray);
			DataObject configIDDO = ConfigurationUtil.getMultipleConfigDOFromCollectionID(collnList);
                    int numOfSchedulerConfig = 0;
			int numOfSecurityPoliciesConfig = 0;
                    int numOfSWPackageConfig = 0;
			if (!configIDDO.isEmpty()) {
                        Iterator iter = configIDDO.getRows("ConfigData");
                        while (iter.hasNext()) {
                            Row ruleRow = (Row) iter.next();
                            Integer configIDValue = (Integer)ruleRow.get("CONFIG_ID");
                            if (configIDValue.intValue() == 111) {
                            numOfSecurityPoliciesConfig++;
                            // Scanning stops once both kinds are seen, since the reply is then
                            // fixed as "Both".
                            if(numOfSchedulerConfig > 0) {
                                break;
                            }
                        } else if (configIDValue.intValue() == 128) {
                            numOfSchedulerConfig++;
                            if(numOfSecurityPoliciesConfig > 0) {
                                break;
                            }
						}else if((configIDValue.intValue() == 124 || configIDValue.intValue() == 451 || configIDValue.intValue() == 803))
						{
                            numOfSWPackageConfig++;
                            // Stops at the second package row, which is enough for the "SWPackage"
                            // reply when neither of the other kinds was seen before.
                            if(numOfSWPackageConfig > 1){
								break;
							}
                        }
                    }
                }
			if(numOfSchedulerConfig > 0 && numOfSecurityPoliciesConfig > 0){
					response.getWriter().write("Both");
				}else if(numOfSchedulerConfig > 0){
					response.getWriter().write("Scheduler");
				}else if(numOfSecurityPoliciesConfig > 0){
					response.getWriter().write("SecurityPol");
                }else if(numOfSWPackageConfig > 1){
					response.getWriter().write("SWPackage");
				}else{
					response.getWriter().write("None");
				}
		}catch(IOException ee){
			response.getWriter().write("Null");
			ee.printStackTrace();
		}
		return null;
	}
	/**
	 * Fills the expiry settings page with a collection's deployment window, defaulting to the
	 * whole day on all days and weeks. When the collection has a template, its start, stop, day
	 * and week values are used. Without one, only the start and stop come from the collection's
	 * own window, and the day and week defaults remain. Exceptions are logged and the page is
	 * still shown with whatever values were set.
	 */
	public ActionForward showExpirySettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                           HttpServletResponse response) {

        		String startTime = "00:00:00";
        		String endTIme = "23:59:59" ;
            String windowDays = "1,2,3,4,5,6,7";
            String windowWeeks = "1,2,3,4,5";
        
        try {
            // A fresh form is built here and placed in the session at the end, replacing any
            // MULTIPLE_CONFIG already there.
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
        		String collnIdStr = request.getParameter("collectionID");
        		if(collnIdStr != null && !collnIdStr.equals("")){
        			Long collnId = Long.valueOf(collnIdStr);
            			SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collnId);
            			DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
        			Hashtable templateHash = tempHandler.getTemplateDetailsHashForCollnId(collnId);
        			if(templateHash.isEmpty()){
        				DataObject configWindowDobj = tempHandler.getConfigWindowDO(collnId);
        				if(!configWindowDobj.isEmpty()){
        					startTime = (String)configWindowDobj.getFirstValue("CollectionExecWindow", "WINDOW_START_TIME");
        					endTIme = (String)configWindowDobj.getFirstValue("CollectionExecWindow", "WINDOW_END_TIME");
        				}
        			}else{
        				startTime = (String) templateHash.get("WIN_START_TIME");
					endTIme = (String) templateHash.get("WIN_STOP_TIME");
                                windowDays = (String) templateHash.get("WINDOW_DAYS_NUMBERS");
                        	   windowWeeks = (String) templateHash.get("WINDOW_WEEKS_NUMBERS");
        			}
        		}
            	request.setAttribute("startWindowTime", startTime);
		   	request.setAttribute("stopWindowTime", endTIme);
                request.setAttribute("windowDaysNumbers", windowDays);
                request.setAttribute("windowWeeksNumbers", windowWeeks);
                request.setAttribute("pageLocation", request.getParameter("pageLocation"));
                request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return mapping.findForward("showExpirySettings");

    }
    
    /**
     * Restores a collection from the trash through request type 10 and replies with a localized
     * message naming it, "failed" on any exception, or an empty string when no collectionID is
     * sent. The summary tables are updated, an event is logged and expired collections are
     * processed.
     */
    public ActionForward restoreFromTrash(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) {
       String sourceMethod = "restoreFromTrash";
       String responseString = "";
       try {
           String collnIdStr = request.getParameter("collectionID");
           SyMLogger.info(out, sourceClass, sourceMethod, "##### Restore action invoked for collectionId ->"+collnIdStr);
           if(collnIdStr != null && !collnIdStr.equalsIgnoreCase("")) {
               Long collnId = Long.valueOf(collnIdStr);
               Properties collProps = new Properties();
               collProps.put("collectionId", collnId);
               collProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
               ConfigRequestHandler crh = new ConfigRequestHandler();
               collProps = crh.handleRequest(10, collProps);
               String collnName = collProps.getProperty("collectionName");
               // The name is HTML-encoded before it goes into the message, because the reply is
               // shown as page text.
               responseString = I18N.getMsg("dc.conf.conf_util.restored", new Object[]{DMIAMEncoder.encodeHTML(collnName)});
               out.log(Level.INFO, "Updating ConfigTypeSummary and ResToCfgSummary tables after restoring from Trash.");
               List collIDs = new ArrayList();
               collIDs.add(collnId);
               ConfigUtil.updateConfigTypeSummaryForTrash(collIDs);
               ConfigUtil.updateResToConfigSummaryForTrash(collIDs);
               out.log(Level.INFO, "Updated ConfigTypeSummary and ResToCfgSummary tables.");
               String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				Long customerId = MSPWebClientUtil.getCustomerID(request);
               CollectionUtil.showOrHideAutoTrashAlertMsg(customerId);
               int configId = CollectionUtil.getConfigIdForCollectionId(collnId);
			   DataObject collectionDO = (DataObject) collProps.get("collectionDO");
			   // Single configurations log the configuration's label as the name; others log
			   // "Collection". The event text joins both names with "@@@".
			   String isSingleConfig = collectionDO.getFirstValue("Collection", "IS_SINGLE_CONFIG").toString();
			   String configName = "Collection";
			   if (isSingleConfig.equalsIgnoreCase("true")) {
               	Properties configProp = ConfigUtil.getConfigurationParams(configId);
               	configName = (String) configProp.get("LABEL");
			   }
               DCEventLogUtil.getInstance().addEvent(125, loginName, null, "dc.conf.conf_util.restored_action_log", configName+"@@@"+collnName, false, customerId);
               configActionlog.log(Level.INFO, collnName+" Restored by "+loginName+" ID:"+collnIdStr);
               ConfigHandler.getInstance().processForExpiredCollections();
               Boolean isTrashLimitExceeded = (Boolean)ApiFactory.getCacheAccessAPI().getCache("IS_TRASH_LIMIT_EXCEEDED", 2);
                    // A cached false is kept; a missing or true value is recomputed for the
                    // customer and cached again.
                    if (isTrashLimitExceeded == null || isTrashLimitExceeded) {
                        isTrashLimitExceeded = CollectionUtil.isTrashLimitExceeded(customerId);
                        ApiFactory.getCacheAccessAPI().putCache("IS_TRASH_LIMIT_EXCEEDED", isTrashLimitExceeded, 2);
               }
           }
           SyMLogger.info(out, sourceClass, sourceMethod, "#### Restored Successfully.");
       } catch (Exception e) {
           SyMLogger.error(out, sourceClass, sourceMethod, "Exception while Restoring collection...",e);
      	   responseString = "failed";
       }
       try {
			response.getWriter().write(responseString);       
       } catch (Exception e) {
           SyMLogger.error(out, sourceClass, sourceMethod, "Exception while writting in response...",e);
       }
       return null;
   }
    
    /**
     * Copies an existing collection into a new one saved as a template, then redirects to the list
     * or back to the status details. The label gets a "_Template" suffix from a counter that
     * starts at 1 when unset; for example label "Wallpaper" with a stored "2" becomes
     * "Wallpaper_Template3". The save uses request type 1, and a template is created from the new
     * collection only when the result reports a user-defined template.
     */
    public ActionForward saveAsTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
        Long customerID =null;
        try {
            customerID = MSPWebClientUtil.getCustomerID(request);
            
            String selectedTab = "Configurations";
            String selectedNewTab = request.getParameter("SW_TAB");
            if(selectedNewTab != null && !selectedNewTab.equals("")) {
                request.setAttribute("SW_TAB", "true");
                selectedTab = "SWDeploy";
                ConfigurationUtil.getInstance().setSyncStat(request);
            }
            selectedNewTab = request.getParameter("PATCH_TAB");
            if(selectedNewTab != null && !selectedNewTab.equals("")) {
                request.setAttribute("PATCH_TAB", "true");
                selectedTab = "PatchMgmt";
        }
     		// The tab is set on the request here, not on the session as in the other set-up
     		// actions.
     		request.setAttribute("selectedTab", selectedTab);
			ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
            ConfigurationUtil.getInstance().setServerEnvObjects(request);
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            out.log(Level.INFO,"Collection id to be saved as Template "+collectionID);

            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            String currentConfig = cfgUtil.getConfigNamefromCollId(collectionID);          	
            configActionlog.log(Level.INFO,"Saving as template : Applied config name : "+currentConfig);

            boolean isSingleConfig = false;

            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            Row collectionRow = collectionDO.getRow("Collection");
            isSingleConfig = ((Boolean)collectionRow.get("IS_SINGLE_CONFIG")).booleanValue();

            // Marks the form so the save that follows treats it as a copy made for a template.
            multipleConfigForm.set("SAVE_COLLNAS_TEMPLATE", true); 

            Integer collectionType  = (Integer)collectionRow.get("COLLECTION_TYPE");
            if(collectionType != null) {
                    String configTypeStr = "Computer";
                    if(collectionType.intValue() == 2)
                        configTypeStr = "User";
                    SYMConfigUtil.getConfigListForCollection(request, configTypeStr);
            }
            String cloneType = request.getParameter("cloneType");
               if(cloneType != null ){
                    request.setAttribute("cloneType", cloneType);
	       }

            SYMConfigUtil.populateConfigTemplateinForm(collectionID, isSingleConfig, multipleConfigForm, request,mapping);
            // The page state, the system user name and an empty target list {"allTargets":[]} are
            // set before the save.
            request.setAttribute("state", "2");
            request.setAttribute("loginName", "DC-SYSTEM-USER");
            JSONObject targetData = new JSONObject();
            JSONArray allTargets = new JSONArray();
            targetData.put("allTargets",allTargets);
            String targetdata = targetData.toString();
            request.setAttribute("targetData",targetdata); 
            
            String configTemplateSuffix = SyMUtil.getSyMParameter("configTemplate-suffix");
            int suffixInt = 1;
            if(configTemplateSuffix !=null) {
            	suffixInt = Integer.parseInt(configTemplateSuffix) + 1;
            }
            SyMUtil.updateSyMParameter("configTemplate-suffix", suffixInt+"");

            String name = (String)multipleConfigForm.get("LABEL");	    
            multipleConfigForm.set("LABEL", name+"_Template"+suffixInt);
             Properties collProps = ConfigurationUtil.getInstance().constructConfigProps(request,multipleConfigForm,false);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            collProps = crh.handleRequest(1, collProps);

            out.log(Level.INFO, "************ Saving the collection as Template with collectionID : "+collectionID+" *************");
            Boolean isUserDefTemp = (Boolean)collProps.get("isUserDefTemplate");
            // Stays -1 when the save did not produce a user-defined template; that -1 and the
            // original collection id then go into the extension details.
            Long templateid = -1L;
            String eventMSg = "";
            if(isUserDefTemp){
            	Long newCollectionId = (Long)collProps.get("collectionId");
            	templateid = ConfigHandler.getInstance().addUserDefinedTemplate(newCollectionId);
            	out.log(Level.INFO, "Collection has been saved as Template with templateID : "+templateid);
            	eventMSg = "dc.conf.template.created.success";
            	// A publishaction parameter of 0 publishes the new template and switches the event
            	// text; absent or other values leave it unpublished.
            	if(request.getParameter("publishaction") != null){
            		int publishaction = Integer.parseInt(request.getParameter("publishaction"));
            		if(publishaction == 0){
            			SYMConfigUtil.addSDPMappedDCTemplate(templateid);
            			eventMSg = "dc.conf.template.created.success.and.publish";
            		}
            	}
            }
            int templateID = Integer.parseInt(templateid.toString());
            ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, -1, false, 0);
            
            int status = (Integer)collProps.get("actionToPerform");
            SYMConfigUtil.setInfoMessage((String)multipleConfigForm.get("LABEL"), null, status,(String)multipleConfigForm.get("CONFIG_TYPE"),request);		
            
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            String collnName = collProps.getProperty("collectionName");
            // The event is added on every path, with an empty message key when no template was
            // created.
            DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_CREATED, loginName, null, eventMSg, collnName, false, customerID);            
            
            request.removeAttribute("MULTIPLE_CONFIG");
            request.setAttribute("selectedTreeElem", "All");
            String forwardToURL = "/configList.do?ascending=false&selectedOption=All";
            String swDepTab = request.getParameter("SW_TAB");
            selectedTab = "&CONFIG_TAB=true";
            if(swDepTab != null && !swDepTab.equals("")) {
                selectedTab="&SW_TAB=true";
                forwardToURL = forwardToURL+selectedTab;
                request.setAttribute("SW_TAB", "true");
                request.setAttribute("selectedTab", "SWDeploy");
                }
            String patchTab = request.getParameter("PATCH_TAB");
            if (patchTab != null && !patchTab.equals("")) {
                selectedTab="&PATCH_TAB=true";
                forwardToURL = forwardToURL+selectedTab;
                request.setAttribute("PATCH_TAB", "true");
                request.setAttribute("selectedTab","PatchMgmt");
            }
            String returnToDetail = request.getParameter("returnToDetail");
            // returnToDetail "true" redirects to the original collection's status page; dc_user_id
            // is then required and must be numeric.
            if(returnToDetail != null && returnToDetail.equals("true")) {
                String rowID = request.getParameter("rowID");
                if(rowID != null && !rowID.equals("")) {
                    request.setAttribute("rowID", rowID);
                }
                Long dc_user_id = Long.valueOf(request.getParameter("dc_user_id"));
                forwardToURL="/configUtilAction.do?actionToCall=showStatusDetails&showTabView=summaryTab&collectionID="+collectionID+"&selectedTreeElem=All&dc_user_id="+dc_user_id+"&rowID="+rowID+selectedTab;
            }
            QuickLoadUtil.redirectURL(forwardToURL,request,response);
            return null;
        } catch (SyMException exp) {
            out.log(Level.WARNING,"SyMException while adding single configuration to DB...",exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING,"Exception while adding single configuration to DB...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Checks a chosen expiry time against the next deployment time of a deployment template. A
     * template id of 0 means the collection's mapped template is used. The reply is errorMsg3 when
     * deployment falls at most three whole hours after expiry, errorMsg2 when it falls later
     * still, and "success" otherwise. Exceptions are logged without writing a reply.
     */
    public ActionForward validateInstallBtwnTimeWithDP(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response){
        try{    
            String expiryTime = request.getParameter("expiryTime");
            String expiryDate = request.getParameter("expiryDate");
            String templateIdStr = request.getParameter("templateId");
            String collectionIdStr = request.getParameter("collectionID");
            Long templateId = Long.parseLong(templateIdStr);
            Long collectionId = 0L;

            if(templateId.longValue() == 0L){
                collectionId = Long.parseLong(collectionIdStr);
                templateId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
            }
            // Only the first date of the comma list is used, parsed in the default Date.toString
            // layout.
            String dates = new DeploymentTemplateHandler().identifyDeploymentDayFromMultiWindow(templateId);
            String[] datesArr = dates.split(",");
            Long depTime = DateTime.dateInLong(datesArr[0], "E MMM dd HH:mm:ss Z yyyy");
            String datetime = expiryDate + " " + expiryTime;
            long exTime =  DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm");

            // Integer hour division means a gap of 3 h 59 min counts as 3 and gives errorMsg3,
            // while 4 h gives errorMsg2; a deployment at or before expiry gives "success".
            if(depTime > exTime && ((depTime - exTime)/(3600000L)) <= 3L){
                response.getWriter().write(I18N.getMsg("dc.config.common.scheduler.errorMsg3", new Object[0]));
            }else if(depTime > exTime){
                response.getWriter().write(I18N.getMsg("dc.config.common.scheduler.errorMsg2", new Object[0]));
            }else{
                response.getWriter().write("success");
            }
        }catch(Exception e){
            e.printStackTrace();
            configActionlog.log(Level.WARNING, "Exception occurred while validating expiry time with deployment policy"+e.getMessage());
        }    
        return null;
    }
}
