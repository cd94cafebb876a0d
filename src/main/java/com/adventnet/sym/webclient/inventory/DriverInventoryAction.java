/*
 * Serves the script repository pages as Struts dispatch actions: listing, uploading, editing,
 * renaming, deleting, sharing, viewing and downloading scripts, importing scripts from templates,
 * and starting and polling a sync of the template catalog. Each action reads request parameters or
 * a DynaActionForm and works on the ScriptRepo table and its user, customer and sharing tables. It
 * then either forwards through the mapping, redirects back to showInventory, or writes text or
 * JSON itself and returns null. Names used by addInventory, modifyInventory and saveModifiedFile
 * all pass through getSecureFileName, which keeps only the last path segment and only when its
 * extension is allowed for the OS_PLATFORM value. Arguments of platform 1 scripts are stored
 * encrypted with ENC_TYPE 8 and decrypted again in populateBean and getScriptsList, while the
 * crawler parameter SCRIPT_REPO_LAST_SYNC links updateScriptRepo, checkScriptRepoSyncStatus and
 * showInventory.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ScriptRepoCRSSyncTask;
import com.adventnet.sym.server.config.ScriptRepoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method with the Struts action signature is a dispatch target chosen per request; the
 * redirects built below select showInventory through the actionToCall query parameter. Methods
 * that return null have already written the body or sent a redirect themselves, so Struts forwards
 * nowhere after them.
 */
public class DriverInventoryAction extends DispatchAction {

    /**
     * Class name used only to name the logger below; like out, it is a per-instance field.
     */
    String className = DriverInventoryAction.class.getName();
	/**
	 * Logger for this action. downloadScriptFromRepo and setFileContents declare locals also named
	 * out that hide it, so inside those two methods out is a stream or writer, not this logger.
	 */
	Logger out = Logger.getLogger(className);
    
    /**
     * Marks a script as shared by the signed-in user and puts a confirmation naming the script
     * into the session attribute scriptInfoMessage; it writes no body and returns null. A null or
     * non-numeric scriptID skips all of this, and any failure is only printed to standard error.
     */
    public ActionForward shareScript(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
       try {
            Long loginID = SYMClientUtil.getLoginId(request);
            // The login id from the request is turned into the user id that
            // ScriptRepoUtil.shareScript expects.
            Long userID = DCCoreUserHandler.getUserID(loginID);
            String scriptIDStr = request.getParameter("scriptID");
            if (StringUtils.isNumeric(scriptIDStr)) {
                Long scriptID = Long.parseLong(scriptIDStr);
                // This endpoint always passes true, whereas addInventory and modifyInventory pass
                // the form's SHARE_SCRIPT value.
                ScriptRepoUtil.shareScript(scriptID, userID, true);
                // Reads the script's name by its SCRIPT_ID so the message can name it.
                String script_name = (String) DBUtil.getMaxOfValue("ScriptRepo", "SCRIPT_NAME", new Criteria(new Column("ScriptRepo", "SCRIPT_ID"), scriptID, QueryConstants.EQUAL));
                request.getSession().setAttribute("scriptInfoMessage", I18N.getMsg("dc.admin.ScriptRep.share", new Object[]{script_name}));
            }
       }
       catch (Exception e) {
           e.printStackTrace();
       }
        return null;
    }

    
    /**
     * lists the script repository entries and forwards to the
     * script repository page of the selected tab
     * @param request
     * @param response
     * @throws Exception
     * @return ActionForward
     */
    public ActionForward showInventory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
        // Builds the paged script listing. Unlike the other actions, only SyMException is caught
        // here; any other exception leaves the method, which declares throws Exception.
        try {
            String view = request.getParameter("view");
            // The templates view also supplies the template categories for its filter; both
            // branches record a click for trial users, under different page keys.
            if("templates".equalsIgnoreCase(view)) {
                request.setAttribute("customersegmentation","false");
                // Distinct CATEGORY values of ScriptTemplate with no criteria, sorted in place
                // before being exposed as categList.
                List categList = DBUtil.getDistinctColumnValue("ScriptTemplate", "CATEGORY", null);
                Collections.sort(categList);
                request.setAttribute("categList", categList);
                ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration","ConfigScriptRepositoryTemplatePage");
            } else {
                ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration","ConfigScriptRepositoryPage");
            }
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            request.setAttribute("proxyDefined", proxyDefined);
	        String selectedTab = request.getParameter("selectedTab");
	        // Only the columns selected here reach the table model; SCRIPT_FILE, OS_PLATFORM and
	        // the owning customer are not part of the listing query.
	        SelectQuery sq = new SelectQueryImpl(Table.getTable("ScriptRepo"));
	        sq.addSelectColumn(Column.getColumn("ScriptRepo", "SCRIPT_ID"));
	        sq.addSelectColumn(Column.getColumn("ScriptRepo", "SCRIPT_NAME"));
	        sq.addSelectColumn(Column.getColumn("ScriptRepo", "DESCRIPTION"));
	        sq.addSelectColumn(Column.getColumn("ScriptRepo", "SCRIPT_ARGS"));
	        sq.addSelectColumn(Column.getColumn("ScriptRepo", "MODIFIED_TIME"));
            request.setAttribute("toolID", String.valueOf(32));
	        String forward = null;
	        // A null selectedTab or any value other than Admin, compared ignoring case, selects
	        // the configuration-tab forward.
	        if (selectedTab != null && selectedTab.equalsIgnoreCase("Admin")) {
	            forward = "showDriverInventory";
	        } else {
	            forward = "showDriverInventoryConfig";
	        }
	        // The query, the default sort column SCRIPT_NAME and the view name scriptdata go to
	        // the shared table navigator helper, which produces the forward; the attributes set
	        // below are still in place when Struts renders it.
	        ActionForward actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, sq,
	                "SCRIPT_NAME", "scriptdata", forward);
	        // forward holds one of the two literals assigned above, so this identity comparison
	        // picks the Admin branch exactly when that literal was chosen; the tab is then kept in
	        // the session for later pages.
	        if(forward == "showDriverInventory") {
	            request.getSession().setAttribute("selectedTab", "Admin");
                request.setAttribute("selectedTreeElem", "ScriptInv");
            }
            else {
                request.getSession().setAttribute("selectedTab", "Configurations");
                request.setAttribute("selectedTreeElem", "ScriptInv");
            }
            // updateScriptRepo sets SCRIPT_REPO_LAST_SYNC to waiting. Once the parameter has any
            // value the sync message is hidden; while it has none, the SCRIPT_REPO_PAGE message
            // properties are prepared for the page.
            String syncStatus = DBSyncHandler.getCrawlerParam("SCRIPT_REPO_LAST_SYNC");
            if(syncStatus != null) {
                MessageProvider.getInstance().hideMessage("SCRIPT_REPO_SYNC_MSG");
            } else {
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                MessageProvider msgPro = MessageProvider.getInstance();
                Properties msgProperty = null;                
                // isAutoCloseCountFromBackEnd is a flag on the shared MessageProvider instance; it
                // is turned off only around this one lookup and restored right after, so these
                // three statements must stay in this order.
                msgPro.isAutoCloseCountFromBackEnd = false;
                msgProperty = msgPro.getPropertiesList("SCRIPT_REPO_PAGE", null, customerID,request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                request.setAttribute("messageProperties", msgProperty);
            }
	        return actionForward;
	    }
	    catch (SyMException exp) {
	        out.log(Level.WARNING, "SyMException while getting driver inventory list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
	    }
	}
    
    
    /**
     * populate the DynaActionForm bean with all the details to show
     * in bean. Here we get the Row data from DB and decrypt the
     * encrypted script arguments to show in bean 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward populateBean(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		
        // The default forward is replaced by the tab check at the end on every path that gets
        // there. Without SCRIPT_ID the form stays empty and the action attribute stays
        // addInventory, so the page opens in add mode; with SCRIPT_ID it switches to
        // modifyInventory and the form is filled from the database.
        String forward = "driverInventory";
        String SCRIPT_ID = null;
        try {
        	String selectedTab = request.getParameter("selectedTab");
        	SCRIPT_ID = request.getParameter("SCRIPT_ID");
        	request.setAttribute("action","addInventory");
        	DynaActionForm dynaForm = (DynaActionForm) form;
        	Long scriptId = null;
        	if(SCRIPT_ID != null){
        	    request.setAttribute("action","modifyInventory");
        	    request.setAttribute("SCRIPT_ID", SCRIPT_ID);
        	    // new Long throws NumberFormatException for a non-numeric id, which the generic
        	    // catch turns into a configFailure forward with code 1002.
        	    scriptId = new Long(SCRIPT_ID);		
        	    DataObject dataObject = DBUtil.getDataObjectFromDB("ScriptRepo","SCRIPT_ID",scriptId);
        	    // A SCRIPT_ID with no ScriptRepo row forwards to configFailure with code 1004
        	    // instead of 1002.
        	    if(dataObject.isEmpty() ){
        	        out.log(Level.WARNING, "No Such ScriptrEPO data in DB...");
        	        return SYMClientUtil.handleException(new SyMException(1004, new Exception()), request, mapping, "configFailure");
        	    }
        	    else{
        	        dynaForm.set("SCRIPT_ID", dataObject.getFirstValue("ScriptRepo","SCRIPT_ID"));
        	        dynaForm.set("SCRIPT_NAME", dataObject.getFirstValue("ScriptRepo","SCRIPT_NAME"));
        	        dynaForm.set("SCRIPT_FILE_PATH", dataObject.getFirstValue("ScriptRepo","SCRIPT_FILE"));
        	        dynaForm.set("DESCRIPTION", dataObject.getFirstValue("ScriptRepo","DESCRIPTION"));
        	        int osPlatform = (Integer)dataObject.getFirstValue("ScriptRepo","OS_PLATFORM");
        	        String scriptArg = dataObject.getFirstValue("ScriptRepo","SCRIPT_ARGS").toString();
        	        int encType = Integer.parseInt(dataObject.getFirstValue("ScriptRepo","ENC_TYPE").toString());
        	        // Decryption needs all three conditions: non-empty text, OS_PLATFORM 1 and
        	        // ENC_TYPE 8, matching how addInventory and modifyInventory encrypt. For
        	        // example a platform 2 script with ENC_TYPE 0 shows its stored text unchanged.
        	        if (!scriptArg.isEmpty() && osPlatform == 1 && encType == 8) {
        	            scriptArg = ApiFactoryProvider.getCryptoAPI().decrypt(scriptArg, (Integer)dataObject.getFirstValue("ScriptRepo","ENC_TYPE"));
                    }
        	        dynaForm.set("SCRIPT_ARGS", scriptArg);
        	        dynaForm.set("EXIT_CODE", dataObject.getFirstValue("ScriptRepo","EXIT_CODE") );
        	        dynaForm.set("SCRIPT_MUL_EXIT_CODE", dataObject.getFirstValue("ScriptRepo","SCRIPT_MUL_EXIT_CODE"));
        	        dynaForm.set("OS_PLATFORM", osPlatform);
        	        boolean is_template_script = true;
        	        // A script counts as template-based when a ScriptRepoToTemplateRel row exists
        	        // or the SCRIPT_TEMPLATE_ID column on ScriptRepo itself is above zero. E.g. no
        	        // relation row and a column value of 0 gives false; a relation row gives true
        	        // whatever the column holds.
        	        Long scriptTemplateId = (Long)DBUtil.getMaxOfValue("ScriptRepoToTemplateRel", "SCRIPT_TEMPLATE_ID", new Criteria(new Column("ScriptRepoToTemplateRel", "SCRIPT_ID"), (Object)scriptId, QueryConstants.EQUAL));
        	        Long oldScriptTemplateId = (Long)DBUtil.getMaxOfValue("ScriptRepo", "SCRIPT_TEMPLATE_ID", new Criteria(new Column("ScriptRepo", "SCRIPT_ID"), (Object)scriptId, QueryConstants.EQUAL));
        	        if (scriptTemplateId == null && oldScriptTemplateId <=  0) {
        	            is_template_script = false;
                    }
        	        request.setAttribute("is_template_script",is_template_script);
        	        // The share checkbox is only filled for scripts that are not template-based;
        	        // it becomes true when a SharedScripts row exists and otherwise keeps whatever
        	        // value the form bean already holds.
        	        if(!is_template_script){
        	            Row shareRow = DBUtil.getRowFromDB("SharedScripts", "SCRIPT_ID", scriptId);
        	            if(shareRow != null){
        	                dynaForm.set("SHARE_SCRIPT", true);
        	            }
        	        }
        	    }
        	}	
            // Same tab rule as showInventory: Admin selects the admin forward and records the tab
            // in the session; anything else selects the configuration forward.
            if(selectedTab != null && selectedTab.equalsIgnoreCase("Admin")){
        		forward = "driverInventory";
        		request.getSession().setAttribute("selectedTab", "Admin");
	            request.setAttribute("selectedTreeElem", "ScriptInv");
        	}
    	    else{
    	        forward = "driverInventoryConfig";
    	        request.getSession().setAttribute("selectedTab", "Configurations");
	            request.setAttribute("selectedTreeElem", "ScriptInv");
    	    }
    	}
        catch (DataAccessException e) {
    	    out.log(Level.WARNING, "Exception while populating bean in Script inventory", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
    	}
    	catch(Exception exp){
    	    out.log(Level.WARNING, "Exception while populating bean of Script Inventory of id :"+SCRIPT_ID+"...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
    	}
       	
    	return mapping.findForward(forward);
    }
    
    
    /**
     * creates a new Script Inventory Row and writes into the database
     * here the script arguments of windows scripts are encrypted before 
     * writing into the database
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward addInventory(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
	
	    // Used by both early error forwards and by the final redirect to keep the user on the tab
	    // they came from.
	    String selectedTab = request.getParameter("selectedTab");
	    try {
	        
	        // Flow: clean the uploaded name, make it unique in the right scope, copy the file,
	        // then insert the ScriptRepo row together with its user mapping and, for a single
	        // customer, its customer relation. Sharing, the session message and the event log
	        // follow only after the insert succeeds.
	        Long customerID = MSPWebClientUtil.getCustomerID(request);
	        out.log(Level.INFO,"addInventory for customerID :{0}",customerID);
	        Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    		DynaActionForm dynaForm = (DynaActionForm) form;
    		FormFile scriptFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "SCRIPT_FILE");
    		String fileName = scriptFile.getFileName();
    		int osVersion = (Integer)dynaForm.get("OS_PLATFORM");
    		String allCustomers = (String) dynaForm.get("ALL_CUSTOMERS");
    		// getSecureFileName drops any client path and returns an empty string when the
    		// extension is not allowed for the chosen OS_PLATFORM; e.g. a.sh with platform 1 gives
    		// an empty name, so the form is shown again with the file_not_found error.
    		fileName = getSecureFileName(fileName, osVersion);
    		if (fileName.equals("")) {
    		    out.log(Level.SEVERE,"addInventory - Invalid File Name");
    		    request.setAttribute("ERROR", I18N.getMsg("dc.admin.ScriptRep.file_not_found", new Object[0]) );
    		    request.setAttribute("action","addInventory");
    		    if(selectedTab != null && selectedTab.equalsIgnoreCase("Admin")){
        	        return mapping.findForward("driverInventory");
    		    }
    		    return mapping.findForward("driverInventoryConfig");
            }
            boolean allCustomer;
            boolean scriptNameValidation;
            // ALL_CUSTOMERS equal to true in any case makes the script global: the name is checked
            // across the whole repository and the file goes to the common directory. Otherwise
            // uniqueness is checked for this customer only and the file goes to that customer's
            // repository home. When a check fails, getValidScriptName supplies the replacement
            // name used for both the file and the row.
            if ("true".equalsIgnoreCase(allCustomers)) {
                allCustomer = true;
                scriptNameValidation = ScriptRepoUtil.validateScriptName(fileName);
                if (!scriptNameValidation) {
                    fileName = ScriptRepoUtil.getValidScriptName(fileName);
                }
            } else {
                allCustomer = false;
                scriptNameValidation = ScriptRepoUtil.validateScriptName(fileName, customerID);
                if (!scriptNameValidation) {
                    fileName = ScriptRepoUtil.getValidScriptName(fileName, customerID);
                }
            }
            String destnDir;
            if(allCustomer)
            {
                destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryDir();
            }
            else
            {
                destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryHome(customerID);
            }
    		// The file is written before any database change, so a failed copy leaves the database
    		// untouched.
    		boolean storeFile = new FileUploadUtil().copyFileToServer(scriptFile.getInputStream(),fileName,destnDir);
	        
    		// Besides a failed copy, this also covers an empty or null name returned by
    		// getValidScriptName.
    		if(fileName == null || fileName.equals("") || !storeFile) {
    		    request.setAttribute("ERROR", I18N.getMsg("dc.admin.ScriptRep.file_not_found", new Object[0]) );
                request.setAttribute("action","addInventory");
    		    if(selectedTab != null && selectedTab.equalsIgnoreCase("Admin")){
        	        return mapping.findForward("driverInventory");
    		    }
                return mapping.findForward("driverInventoryConfig");
    		}
    		
    		DataObject dataObject = DataAccess.constructDataObject();
    		Row row = new Row("ScriptRepo");
    		
    		row.set("SCRIPT_NAME",fileName);
    		row.set("DESCRIPTION",dynaForm.get("DESCRIPTION"));
    		int osPlatform = (Integer)dynaForm.get("OS_PLATFORM");
    		row.set("OS_PLATFORM", Integer.valueOf(osPlatform));
    		String script_arg = dynaForm.get("SCRIPT_ARGS").toString();
    		int encType=0;
    		// Only non-empty arguments on OS_PLATFORM 1 are encrypted, and ENC_TYPE 8 is recorded
    		// so populateBean and getScriptsList know to decrypt them; other platforms keep plain
    		// text with ENC_TYPE 0.
    		if (!script_arg.isEmpty() && osPlatform == 1) {
                script_arg = ApiFactoryProvider.getCryptoAPI().encrypt(script_arg, Integer.valueOf(8));
                encType=8;
            } 
    		row.set("SCRIPT_ARGS",script_arg);
    		// EXIT_CODE is always stored as 0, while SCRIPT_MUL_EXIT_CODE comes from the form.
    		row.set("EXIT_CODE",Integer.valueOf(0));                 
    		row.set("SCRIPT_MUL_EXIT_CODE",dynaForm.get("SCRIPT_MUL_EXIT_CODE"));
    		row.set("CREATED_TIME", Long.valueOf(SyMUtil.getCurrentTime()));
    		row.set("MODIFIED_TIME", Long.valueOf(SyMUtil.getCurrentTime()));
    		// CUSTOMER_ID on the script row is always 0 here; a single-customer script's owner is
    		// recorded in ScriptRepoToCustomerRel, and IS_FOR_ALL_CUSTOMERS is set only for global
    		// scripts.
    		row.set("CUSTOMER_ID", Long.valueOf(0));
    		row.set("ENC_TYPE",Integer.valueOf(encType));
    		if(allCustomer){
    		    row.set("IS_FOR_ALL_CUSTOMERS", Boolean.valueOf(true));
    		}
    		// SCRIPT_TYPE is the text after the last dot, upper-cased, so run.ps1 gives PS1;
    		// saveModifiedFile and showFileDetails branch on this value.
    		String extension = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
            row.set("SCRIPT_TYPE", extension.toUpperCase());
            // A path containing client-data is stored from that folder on, e.g. a base directory
            // ending in client-data/scripts plus run.bat gives client-data/scripts/run.bat;
            // showFileDetails and downloadScriptFromRepo prepend the client-data parent directory
            // when reading it back.
            String fullPath = destnDir+File.separator+fileName;
            if (fullPath.contains("client-data")) {
                fullPath = fullPath.substring(fullPath.indexOf("client-data"));
            }
            row.set("SCRIPT_FILE", fullPath);
    		
    		Row userRow = new Row("DCUsersScriptRepoMapping");
	        userRow.set("CREATED_USER_ID", user_id);
	        userRow.set("MODIFIED_USER_ID", user_id);
	        // SCRIPT_ID is copied from the unsaved row; all rows go into one DataObject so a
	        // single add call stores them together.
	        userRow.set("SCRIPT_ID", row.get("SCRIPT_ID"));
	        
	        dataObject.addRow(row); 
	        dataObject.addRow(userRow);
	        if(!allCustomer){
                Row customerRow = new Row("ScriptRepoToCustomerRel");
                customerRow.set("SCRIPT_ID", row.get("SCRIPT_ID"));
                customerRow.set("CUSTOMER_ID", customerID);
                dataObject.addRow(customerRow);
    		}
    		
    		Boolean shareScript = (Boolean)dynaForm.get("SHARE_SCRIPT");
    		// add returns the stored DataObject, from which the SCRIPT_ID used for sharing is
    		// read.
    		dataObject = SyMUtil.getPersistence().add(dataObject);
    		Long scriptId = (Long) dataObject.getFirstValue("ScriptRepo", "SCRIPT_ID");
    		// The form's SHARE_SCRIPT value is passed through as is, so the sharing state follows
    		// the checkbox.
    		ScriptRepoUtil.shareScript(scriptId, user_id, shareScript);
    		
    		request.getSession().setAttribute("scriptInfoMessage", I18N.getMsg("dc.admin.ScriptRep.added_success",new Object[]{fileName}));
    		DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_CREATED, SYMClientUtil.getUserNameforUserID(user_id), null, "dc.admin.ScriptRep.added_success", fileName, true);
	        // Redirects back to the listing, keeping the Admin tab when the request came from it;
	        // returning null stops Struts from forwarding after the redirect.
	        if(selectedTab != null && selectedTab.equalsIgnoreCase("Admin")) {
	            QuickLoadUtil.redirectURL("/inventoryScript.do?actionToCall=showInventory&selectedTab=Admin",request, response);
	        }
	        else {
	            QuickLoadUtil.redirectURL("/inventoryScript.do?actionToCall=showInventory",request, response);
	        }
	        return null;
	    }
	    catch (IOException e) {
	        out.log(Level.WARNING, "Exception while adding script inventory", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
	    }
	    catch (DataAccessException e) {
	        out.log(Level.WARNING, "Exception while adding script inventory", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
	    }
	    catch (Exception e) {
	        out.log(Level.WARNING, "Exception while adding script inventory", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
    }
    
    /**
     * writes the script text edited in UI into the script file and
     * updates the modified time, modified user, name and path in db.
     * Writes whether the file was written into the response
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward saveModifiedFile(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
    	
        // Answers with a single line true or false in the body instead of a forward; only
        // exceptions go through handleException.
        Long SCRIPT_ID = null;
        boolean isFileWritten = false;
    
        try {
    	    SCRIPT_ID = new Long(request.getParameter("SCRIPT_ID"));
    	    String scriptText = request.getParameter("SCRIPT_TEXT");
            String scriptName = request.getParameter("SCRIPT_NAME");
    	    // Both the script row and its user mapping row are loaded so the edit time and the
    	    // editing user are saved together.
    	    DataObject scriptDO = DBUtil.getDataObjectFromDB("ScriptRepo", "SCRIPT_ID", SCRIPT_ID);
    		DataObject userDO = DBUtil.getDataObjectFromDB("DCUsersScriptRepoMapping", "SCRIPT_ID", SCRIPT_ID);
    		Row scriptRow = scriptDO.getRow("ScriptRepo");
    		Row userRow = userDO.getRow("DCUsersScriptRepoMapping");
    		// An absent or empty SCRIPT_NAME keeps the current name; the name used, supplied or
    		// kept, is checked against the extension list of the stored OS_PLATFORM, and a
    		// rejected one answers false.
    		if (scriptName == null || "".equals(scriptName)) {
                scriptName = (String) scriptRow.get("SCRIPT_NAME");
            }
    		scriptName = getSecureFileName(scriptName, (Integer)scriptRow.get("OS_PLATFORM"));
    		if (scriptName.equals("")) {
    		    out.log(Level.SEVERE,"saveModifiedFile - Invalid File");
                response.getWriter().println(isFileWritten);
                return null;
            }
    		// The directory is chosen as in addInventory: the common repository for global
    		// scripts, otherwise the home of the customer found in ScriptRepoToCustomerRel.
    		boolean allCustomers = (Boolean)scriptRow.get("IS_FOR_ALL_CUSTOMERS");
    		String destnDir;
    		if(allCustomers)
    		{
    		    destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryDir();
    		}
    		else
    		{
    		    Long customerID = (Long) DBUtil.getMaxOfValue("ScriptRepoToCustomerRel", "CUSTOMER_ID", new Criteria(new Column("ScriptRepoToCustomerRel", "SCRIPT_ID"), SCRIPT_ID, QueryConstants.EQUAL));
    		    destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryHome(customerID);
    		}
    		// These changes are only made in memory here; they are stored further down, and only
    		// if the file write succeeds.
    		scriptRow.set("MODIFIED_TIME",Long.valueOf(SyMUtil.getCurrentTime()));
    		Long curr_user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
	        userRow.set("MODIFIED_USER_ID",curr_user_id);
    		String absoluteFilePath = destnDir+File.separator+scriptName;
    		// A rename is refused when a file with the new name already exists in the directory;
    		// keeping the same name, compared ignoring case, skips this check so the file is
    		// overwritten in place.
    		if (!scriptName.equalsIgnoreCase((String) scriptRow.get("SCRIPT_NAME")) && new File(absoluteFilePath).exists()) {
    		    out.log(Level.SEVERE,"saveModifiedFile - Script name already exists");
    		    response.getWriter().println(isFileWritten);
    		    return null;
    		}
    		String scriptType = (String)scriptRow.get("SCRIPT_TYPE");
    		// For SH, PL and PY scripts line endings become LF in two steps: each CR LF pair first
    		// becomes CR, then every CR becomes LF. For example a CR LF b CR c turns into a CR b
    		// CR c, then a LF b LF c; the reverse order would turn each CR LF into two line
    		// breaks.
    		if(scriptType.equalsIgnoreCase("SH") || scriptType.equalsIgnoreCase("PL") || scriptType.equalsIgnoreCase("PY")){
    		    scriptText = scriptText.replaceAll("\r\n", "\r");
    		    scriptText = scriptText.replaceAll("\r", "\n");
    		}
    		// With a new name the text goes to a new file; the file under the old name is not
    		// removed by this method.
    		isFileWritten = setFileContents(absoluteFilePath, scriptText);
    		if(isFileWritten)
    		{
    		    String scriptPath = absoluteFilePath;
    		    if(scriptPath.contains("client-data"))
    		    {
    		        scriptPath = scriptPath.substring(scriptPath.indexOf("client-data"));
    		    }
    		    // Stored only after a successful write: the new name and the path, trimmed to
    		    // start at client-data as in addInventory.
    		    scriptRow.set("SCRIPT_NAME",scriptName);
    		    scriptRow.set("SCRIPT_FILE",scriptPath);
    		    userDO.updateRow(userRow);
    		    scriptDO.updateRow(scriptRow);
    		    
    		    SyMUtil.getPersistence().update(scriptDO);
    		    SyMUtil.getPersistence().update(userDO);
    		}
    		request.setAttribute("isFileWritten", isFileWritten);
    		response.getWriter().println(isFileWritten);
    		return null;
        }
        catch (DataAccessException e) {
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
        catch (Exception e) {
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
    }
    
    /**
     * Reduces a client-supplied name to its last path segment and accepts it only if its
     * extension, compared lower-case, is in the list for the platform: 1 uses the first list, 2
     * the second, 3 the third. Any other platform, a name without a dot or an unlisted extension
     * yields an empty string, which every caller treats as rejection. Example: C:/scripts/run.PS1
     * with platform 1 becomes C:\scripts\run.PS1, then run.PS1; ps1 is listed, so run.PS1 is
     * returned with its case kept.
     */
    private String getSecureFileName(String scriptName, int osVersion)	{
        String fileType = null;
        List<String> allowedTypesWindows = Arrays.asList("vb","js","ps1","cmd","msi","jse","exe","bat","vbe","vbs","wsf","wsc","wsh","reg");
        List<String> allowedTypesMac = Arrays.asList("sh","scpt","pl","py","command");
        List<String> allowedTypesLinux = Arrays.asList("sh","bash","ksh","csh","tcsh","py");
        // Forward slashes are turned into backslashes first so a single lastIndexOf strips both
        // kinds of separator.
        if(scriptName.contains("/")) {
            scriptName = scriptName.replace("/", "\\");
        }
        if (scriptName.contains("\\")) {
            scriptName = scriptName.substring(scriptName.lastIndexOf('\\') + 1);
        }
        // Only the text after the last dot counts, so backup.tar.sh has the extension sh.
        if(scriptName.contains(".")) { 
            fileType = scriptName.substring(scriptName.lastIndexOf('.') + 1);
        }
        if(fileType != null && ((osVersion == 1 && allowedTypesWindows.contains(fileType.toLowerCase())) || (osVersion == 2 && allowedTypesMac.contains(fileType.toLowerCase())) || ((osVersion == 3) && allowedTypesLinux.contains(fileType.toLowerCase())))) {
            return scriptName;
        } else {
            return "";
        }
    }
    
    /**
     * Writes a JSON array of the scripts the request's customer can see, filtered by platform: no
     * formbean parameter means all platforms (0), CUSTOMSCRIPT_OSX gives 2, CUSTOMSCRIPT_LINUX
     * gives 3, and any other value gives 1. An IOException while writing is only logged.
     */
    public ActionForward updateScriptList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String formbean = request.getParameter("formbean");
            int platformID = 1;
            if (formbean == null) {
                platformID = 0 ;
            }else{
                if (formbean.equalsIgnoreCase("CUSTOMSCRIPT_OSX")) {
                    platformID = 2 ;
                } else if (formbean.equalsIgnoreCase("CUSTOMSCRIPT_LINUX")) {
                    platformID = 3 ;
                }
            }
            JSONArray JSONArray = getScriptsList(platformID , customerID);
            response.setContentType("application/json"); 
            response.getWriter().println(JSONArray);
        } catch (IOException ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    
    /**
     * recives a request to modify a Script Inventory of an Id.
     * script arguments of windows scripts are encrypted before saving into db
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward modifyInventory(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
	
	    // SCRIPT_ID comes from the request, while name, platform, arguments, description and
	    // sharing come from the form bean.
	    Long scriptID = null;
	    DataObject dataObject = null;
	    DataObject userDO = null;
        try {
            Long curr_user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    	    scriptID = new Long(request.getParameter("SCRIPT_ID"));
    	    
    		try {
    		    Column column = Column.getColumn("ScriptRepo", "SCRIPT_ID");
                Criteria criteria = new Criteria(column, scriptID, QueryConstants.EQUAL);
                // A lookup failure forwards to configFailure before anything is changed.
                dataObject=SyMUtil.getPersistence().get("ScriptRepo", criteria);
                
                column = Column.getColumn("DCUsersScriptRepoMapping", "SCRIPT_ID");
                criteria = new Criteria(column, scriptID, QueryConstants.EQUAL);
                userDO=SyMUtil.getPersistence().get("DCUsersScriptRepoMapping", criteria);
    	    }
    	    catch (DataAccessException e) {
                out.log(Level.WARNING, "Exception while getting script inventory DO for id "+scriptID+" :", e);
                return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
    	    }
    		
    		DynaActionForm dynaForm = (DynaActionForm) form;
    		DynaClass dynaClass = dynaForm.getDynaClass();
    		dynaClass.getDynaProperties();
    		try {
    		    Row row = dataObject.getFirstRow("ScriptRepo");
    		    out.log(Level.INFO, "row got from DB :"+row);
    		    String scriptName = (String) dynaForm.get("SCRIPT_NAME");
    		    int osPlatform = (Integer)dynaForm.get("OS_PLATFORM");
    		    // The name is checked against the platform chosen in the form, so changing the
    		    // platform can reject a name that was valid before.
    		    scriptName = getSecureFileName(scriptName, osPlatform);
    		    if (scriptName.equals("")) {
    		        out.log(Level.SEVERE,"modifyInventory - Invalid File Name");
    		        return SYMClientUtil.handleException(new SyMException(1002, new Exception()), request, mapping, "configFailure");
    		    }
    		    // The directory follows the stored row's IS_FOR_ALL_CUSTOMERS value, which this
    		    // action never changes.
    		    boolean allCustomers = (Boolean)row.get("IS_FOR_ALL_CUSTOMERS");
                String destnDir;
                if(allCustomers)
                {
                    destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryDir();
                }
                else
                {
                    Long customerID = (Long) DBUtil.getMaxOfValue("ScriptRepoToCustomerRel", "CUSTOMER_ID", new Criteria(new Column("ScriptRepoToCustomerRel", "SCRIPT_ID"), scriptID, QueryConstants.EQUAL));
                    destnDir = DCMetaDataUtil.getInstance().getScriptRepositoryHome(customerID);
                }
                // Only the stored name and path change; this method copies and renames no file on
                // disk.
                String fullPath = destnDir+File.separator+scriptName;
                if (fullPath.contains("client-data")) {
                    fullPath = fullPath.substring(fullPath.indexOf("client-data"));
                }
    		    row.set("SCRIPT_FILE", fullPath);
    		    row.set("SCRIPT_NAME", scriptName);
				// The form holds the plain arguments that populateBean decrypted, so they are
				// encrypted again for platform 1; moving a script off platform 1 stores them in
				// plain text with ENC_TYPE 0.
				String script_arg = dynaForm.get("SCRIPT_ARGS").toString();
				int encType=0;
				if (!script_arg.isEmpty() && osPlatform == 1) {
                    script_arg = ApiFactoryProvider.getCryptoAPI().encrypt(script_arg, Integer.valueOf(8));
                    encType=8;
                }
    		    row.set("SCRIPT_ARGS", script_arg);
				row.set("OS_PLATFORM",Integer.valueOf(osPlatform));
    		    row.set("DESCRIPTION", dynaForm.get("DESCRIPTION"));
    		    row.set("MODIFIED_TIME", Long.valueOf(SyMUtil.getCurrentTime()));
    		    row.set("ENC_TYPE",Integer.valueOf(encType));
    		    row.set("EXIT_CODE",Integer.valueOf(0));
    		    row.set("SCRIPT_MUL_EXIT_CODE", dynaForm.get("SCRIPT_MUL_EXIT_CODE"));
    		    
    		    Row userRow = userDO.getRow("DCUsersScriptRepoMapping");
    		    userRow.set("MODIFIED_USER_ID",curr_user_id);
    		    userDO.updateRow(userRow);
    		    dataObject.updateRow(row);   
    		    
    		    // The user mapping and the script row are stored by two separate update calls,
    		    // user row first.
    		    SyMUtil.getPersistence().update(userDO);
    		    SyMUtil.getPersistence().update(dataObject);
    		    boolean shareScript = (Boolean)dynaForm.get("SHARE_SCRIPT"); 
    		    // Sharing is reset from the checkbox on every save.
    		    ScriptRepoUtil.shareScript(scriptID, curr_user_id, shareScript);
    		    request.getSession().setAttribute("scriptInfoMessage", I18N.getMsg("dc.admin.ScriptRep.modified_success",new Object[]{scriptName}));
    		    DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_MOFIDIED, SYMClientUtil.getUserNameforUserID(curr_user_id), null, "dc.admin.ScriptRep.modified_success", scriptName, true);
    		}
    		catch (DataAccessException e) {
                out.log(Level.WARNING, "Exception while modifying script inventory with id "+scriptID+" :", e);
                return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
            }
    		
		    // On success this always redirects to the listing without the Admin tab parameter,
		    // unlike addInventory and deleteInventory.
		    QuickLoadUtil.redirectURL("/inventoryScript.do?actionToCall=showInventory",request, response);
    		return null;
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exception while modifying script inventory with id "+scriptID+" :", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
		}
    }
    
    
    /**
     * performs delete operation on a Script Inventory Entity 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws IOException
     * @return ActionForward
     */
    public ActionForward deleteInventory(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	throws IOException{
	    
        Long scriptID = null;
        String scriptName = "";
        try {
            Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            scriptID = new Long(request.getParameter("SCRIPT_ID"));
            // ScriptRepoUtil.deleteScript removes the script and returns its name, used for the
            // session message and the event log.
            scriptName = ScriptRepoUtil.deleteScript(scriptID);
            String selectedTab = request.getParameter("selectedTab");
            request.getSession().setAttribute("scriptInfoMessage", I18N.getMsg("dc.admin.ScriptRep.deleted_success",new Object[]{scriptName}));
            String forwardURL = "/inventoryScript.do?actionToCall=showInventory";
            // The Admin tab is kept by appending it to the redirect URL.
            if(selectedTab != null && selectedTab.equalsIgnoreCase("Admin")) {
                forwardURL = forwardURL + "&selectedTab=Admin";
            }
            DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_DELETED, SYMClientUtil.getUserNameforUserID(user_id), null, "dc.admin.ScriptRep.deleted_success", scriptName, true);
            QuickLoadUtil.redirectURL(forwardURL,request, response);
            return null;
        }
        catch (DataAccessException e) {
            out.log(Level.WARNING, "Exception while deleting script inventory with id "+scriptID+" :", e);
    	    // On failure false is written to the body before handleException chooses the
    	    // configFailure forward.
    	    response.getWriter().write("false");
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
    	}
    	catch(Exception e){
    	    out.log(Level.WARNING, "Exception while deleting script inventory with id "+scriptID+" :", e);
    	    response.getWriter().write("false");
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
    	}
    }
    
    
    /** 
     * checks if a Script file can be readable and can be shown in UI
     * else we offer only downloading of the file
     * @param extn :- Script file extention
     * @return boolean	 
     */
    public boolean isReadable(String extn){
        
	    // Extensions are compared ignoring case. Every listed one also appears in one of
	    // getSecureFileName's lists, but not the reverse: MSI, EXE, CMD and SCPT return false
	    // here, so showFileDetails offers those only for download.
	    if(extn.equalsIgnoreCase("BAT")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("VBS")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("VBE")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("WSF")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("JS")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("SH")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("PY")){
	        return true;
	    } 
	    if(extn.equalsIgnoreCase("PL")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("PS1")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("REG")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("VB")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("JSE")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("WSC")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("WSH")){
	        return true;
	    }
	    if(extn.equalsIgnoreCase("BASH")){
	        return true;
	    }
        if(extn.equalsIgnoreCase("KSH")){
            return true;
	    }
        if(extn.equalsIgnoreCase("CSH")){
            return true;
	    }
        if(extn.equalsIgnoreCase("TCSH")){
            return true;
	    }
        if(extn.equalsIgnoreCase("COMMAND")){
            return true;
	    }
	    
    return false;
    }
    
    /**
     * Writes true when the signed-in user created the script or is one of the users whose login
     * holds the Configurations_Admin role, otherwise false. If anything throws, only a log entry
     * is made and the body stays empty.
     */
    public ActionForward checkCreatedUser(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        Long scriptID = null;
        
        try{
            scriptID = new Long(request.getParameter("scriptID"));
            
            Long created_user_id = (Long)DBUtil.getValueFromDB("DCUsersScriptRepoMapping", "SCRIPT_ID", scriptID, "CREATED_USER_ID");
            Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            if( user_id.compareTo(created_user_id) == 0 ) {
                response.getWriter().write("true");
                return null;
            }
            // Each admin login id is turned into a user id so it can be compared with the current
            // user id; the loop stops at the first match.
            ArrayList configadminUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Configurations_Admin");
            Long configAdminLoginID = null;
            Long configAdminUserID = null;
            Iterator iter = configadminUsers.iterator();
            while(iter.hasNext()) {
                configAdminLoginID = (Long)iter.next();
                configAdminUserID = DCCoreUserHandler.getDCUserID(configAdminLoginID);
                if(user_id.compareTo(configAdminUserID) == 0 ) {
                    response.getWriter().write("true");
                    return null;
                }
            }
            response.getWriter().write("false");
            return null;
        }catch(Exception ex){
            out.log(Level.WARNING, "Exception while checking checkCreatedUser", ex);
        }
        return null;
    }
    
    
    /**
     * Tells the UI whether the script is used by a configuration whose collection is not in state
     * 2. The answer is the plain text false, or a localized message: for action delete it names
     * the collections, for any other action it is a generic modify warning.
     */
    public ActionForward checkDeployedConfig(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        Long scriptID = null;
        String action = "";
        String isConfigExists = "false";
        try{
            scriptID = new Long(request.getParameter("scriptID"));
            action = request.getParameter("action");
            SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptFileConfig"));
            // The left joins walk from the script file configuration to the collections that
            // contain it; the Collection criterion below then drops rows whose collection is in
            // state 2.
            query.addJoin(new Join("ScriptFileConfig", "CustomScriptConfig", new String[]
            { "CONFIG_DATA_ID"}, new String[]
            { "CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("CustomScriptConfig", "ConfigData", new String[]
            { "CONFIG_DATA_ID"}, new String[]
            { "CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]
            { "CONFIG_DATA_ID"}, new String[]
            { "CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]
             { "COLLECTION_ID"}, new String[]
             { "COLLECTION_ID"}, Join.LEFT_JOIN));
                
            query.addSelectColumn(new Column(null,"*"));
            Criteria criteria = new Criteria(new Column("ScriptFileConfig","SCRIPT_ID"), scriptID, QueryConstants.EQUAL);
            
            Criteria deleted_cri = new Criteria(new Column("Collection", "COLLECTION_STATE"), Integer.valueOf(2), QueryConstants.NOT_EQUAL);
            criteria = criteria.and(deleted_cri);
            query.setCriteria(criteria);
            DataObject dataObject= SyMUtil.getPersistence().get(query);
            // Any CustomScriptConfig row left in the result means the script is deployed.
            if(dataObject.containsTable("CustomScriptConfig")){
                String collnNamesList = "";
                Iterator iter = dataObject.getRows("Collection");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    String collnName = (String)row.get("COLLECTION_NAME");
                    // Collection names are joined with a comma and a space, e.g. Alpha then Beta
                    // gives Alpha, Beta.
                    if(collnNamesList.equalsIgnoreCase("")){
                        collnNamesList = collnName;
                    }else{
                        collnNamesList = collnNamesList+", "+collnName;
                    }
                }
                if( action.equalsIgnoreCase("delete") ){
                    isConfigExists = I18N.getMsg("dc.admin.ScriptRep.script_deployed", new Object[]{collnNamesList});
                }else{
                    isConfigExists = I18N.getMsg("dc.admin.ScriptRep.deployed_script_modify", new Object[0]);
                }
            }else{
                isConfigExists = "false";
            }
            response.getWriter().write(isConfigExists);
        }catch(Exception exp){
            out.log(Level.WARNING, "Exception while checking for configuration deployed with SCRIPT_ID - "+scriptID, exp);
            // The catch still writes isConfigExists, which is false unless the failure came after
            // a message had been stored in it.
            try {
                response.getWriter().write(isConfigExists);
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while writing in response. ", ex);
            }
        }
        return null;
    }
    
    /**
     * Opens a script either for viewing or for download: readable types put the file's lines into
     * FILE_CONTENT and forward to fileContent, others fill SCRIPT_ID and SCRIPT_NAME in the form
     * and forward to fileChange.
     */
    public ActionForward showFileDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        Long SCRIPT_ID = null;
        String errorMsg = "";
        try {
            SCRIPT_ID = new Long(request.getParameter("SCRIPT_ID"));
            Row row = new Row("ScriptRepo");
            row.set("SCRIPT_ID", SCRIPT_ID);
            // The row acts as a lookup key with only SCRIPT_ID set.
            DataObject scriptDO = SyMUtil.getPersistence().get("ScriptRepo", row);
            row = scriptDO.getRow("ScriptRepo");
            String scriptType = (String)row.get("SCRIPT_TYPE");
            if(isReadable(scriptType))
            {
                if(row != null){
                    String filePath = (String)row.get("SCRIPT_FILE");
                    String directory = DCMetaDataUtil.getInstance().getClientDataParentDir();
                    // SCRIPT_FILE is stored from client-data on by the add and edit actions, so it
                    // is joined to the client-data parent directory here.
                    String absoluteFilePath = directory+File.separator+filePath;
                    request.setAttribute("FILE_CONTENT", getFileContents(absoluteFilePath));
                }
                return mapping.findForward("fileContent");
            }
            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("SCRIPT_ID", row.get("SCRIPT_ID"));
            dynaForm.set("SCRIPT_NAME", row.get("SCRIPT_NAME"));
            return mapping.findForward("fileChange");
        }
        catch (DataAccessException e) {
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
        catch(Exception e){
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
    
    }
    
    /**
     * Previews an uploaded file without adding it to the repository: the file is stored in a
     * temporary folder named by the current time in seconds, its lines are returned as a JSON
     * array of objects with a line key, and the folder is deleted after the response is written.
     * E.g. a two-line file gives two objects; an empty file gives one entry with the text <empty
     * file>.
     */
    public ActionForward showFileContent(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        try{
            DynaActionForm dynaForm = (DynaActionForm) form;
            FormFile formFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "SCRIPT_FILE");
            String fileName = formFile.getFileName();
            Long currentTime = System.currentTimeMillis()/1000;
            String uniqueName = currentTime.toString();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String desnFile="";
            String directory = ConfigurationUtil.getInstance().getFileFolderAbsaluteDir(customerID,uniqueName);
            boolean status = new FileUploadUtil().storeFormFile(formFile,directory);
            if(!status){
                throw new SyMException(1001, "Source File dint upload properly", null);
            }
            desnFile = directory+File.separator+fileName;
            DCActionsUtil.deleteTempFileIfExist(fileName);
            List linesList = getFileContents(desnFile);
            JSONArray ja = new JSONArray();
            for(int i=0;i<linesList.size();i++){
                JSONObject fileContents = new JSONObject();
                fileContents.put("line", linesList.get(i));
                ja.put(fileContents);
            }
            if(linesList.size() < 1){
                JSONObject fileContents = new JSONObject();
                fileContents.put("line", "<empty file>");
                ja.put(fileContents);
            }
            response.getWriter().println(ja);
            new FileUploadUtil().deleteFileFolder(new File(directory));
            return null;
        }
        catch(Exception e){
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
        
    }
    
    
    /**
     * Streams the stored file as an attachment named after SCRIPT_NAME. The local out is the
     * response stream and hides the logger field.
     */
    public ActionForward downloadScriptFromRepo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        OutputStream out = null;
        FileInputStream fileInputStream=null;
        try {
            long scriptID = Long.parseLong(request.getParameter("SCRIPT_ID"));
            Row row = DBUtil.getRowFromDB("ScriptRepo", "SCRIPT_ID", scriptID);
            String filePath = (String)row.get("SCRIPT_FILE");
            String scriptName = (String)row.get("SCRIPT_NAME");
            out = response.getOutputStream();

            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            response.setHeader("Expires", "0");
            response.setHeader("Cache-Control", "public");
            response.setHeader("Content-Description:", "File Transfer");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Transfer-Encoding", "binary");
            response.setHeader("Content-Disposition", "attachment; filename="+scriptName);  

            String parentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            // Same path rule as showFileDetails: the stored relative path is joined to the
            // client-data parent directory.
            filePath = parentDir+File.separator+filePath;
            fileInputStream = new FileInputStream(filePath);
            
            int i;
            // Copies one byte per read call until read returns -1 at end of stream.
            while ((i=fileInputStream.read()) != -1) {
                out.write(i);
            }
            fileInputStream.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "Exception while downloading file");
        }
        finally
        {
        	// The streams are closed again here; a second close is allowed and any error while
        	// closing is ignored.
        	try
        	{
        		if(fileInputStream!=null)
        		{
        			fileInputStream.close();
        		}
        		if(out!=null)
        		{
        			out.close();
        		}
        	}
        	catch(Exception ex)
    		{
    			//Ignore
    		}
        }
        return null;
    }
    
    
    /**
     * Imports one template into the repository for the current user and answers with JSON: status
     * 3 with a success message whose link switches to the repository tab when downloadScript
     * returns true, otherwise status 4 with a failure message. The template name is HTML-encoded
     * before it goes into either message.
     */
    public ActionForward addScriptToRepository(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        try {
            String selectedTab = request.getParameter("selectedTab");
            if (selectedTab == null) {
                selectedTab = "";
            }
            long scriptTemplateID = Long.parseLong(request.getParameter("scriptTemplateID"));
            long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            boolean status = ScriptRepoUtil.downloadScript(scriptTemplateID, userID);
            String scriptName = (String)DBUtil.getMaxOfValue("ScriptTemplate", "SCRIPT_NAME", new Criteria(new Column("ScriptTemplate", "SCRIPT_TEMPLATE_ID"), (Object)scriptTemplateID, QueryConstants.EQUAL));
            JSONObject statusObj = new JSONObject();
            if (status) {
                String scriptLink = "<a href=\"javascript:void\" onclick=\"toggleScriptTab('repositoryTab')\" style=\"cusror:pointer\">"+DMIAMEncoder.encodeHTML(scriptName)+"</a>";
                String remarks = I18N.getMsg("dc.admin.ScriptRep.repo_added_success", new Object[]{scriptLink});
                statusObj.put("status", 3);
                statusObj.put("remarks", remarks);
            } else {
                statusObj.put("status", 4);
                statusObj.put("remarks", I18N.getMsg("dc.admin.ScriptRep.repo_addition_failure", new Object[]{DMIAMEncoder.encodeHTML(scriptName)}));
            }
            response.getWriter().println(statusObj);
            return null;
        }
        catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "Server Error while adding script to repository");
        }
    }
    /**
     * Imports each id in the comma-separated templateIDStr in order, e.g. 12,15 imports 12 then
     * 15. Results are not checked and nothing is written to the body; an id that does not parse
     * ends the loop, so for 12,x,15 only 12 is imported before the error forward.
     */
    public ActionForward addMultipleScriptsToRepository(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String selectedTab = request.getParameter("selectedTab");
            if (selectedTab == null) {
                selectedTab = "";
            }
            long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String templateIDStr = request.getParameter("templateIDStr");
            String[] templateIDArray = templateIDStr.split(",");
            for (int i = 0; i < templateIDArray.length; ++i) {
                Long scriptTemplateID = Long.parseLong(templateIDArray[i]);
                ScriptRepoUtil.downloadScript(scriptTemplateID, userID);
            }
            return null;
        }
        catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "Server Error while adding script to repository");
        }
    }

    /**
     * Polling endpoint for template imports. Any template with CREATION_STATUS 2 takes precedence
     * and is reported as status 2 with its name and id. Otherwise, for the requested
     * in_progress_script_id, status 3 or 4 is reported with the same messages as
     * addScriptToRepository; any other status, or no parameter, gives an empty JSON object.
     */
    public ActionForward isScriptCreationInProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String scriptTemplateIDStr = request.getParameter("in_progress_script_id");
            Long scriptTemplateID = null;
            if (scriptTemplateIDStr != null) {
                scriptTemplateID = Long.parseLong(scriptTemplateIDStr);
            }
            JSONObject statusObj = new JSONObject();
            Criteria inprogressCriteria = new Criteria(new Column("ScriptTemplateCreationSummary", "CREATION_STATUS"), (Object)2, QueryConstants.EQUAL);
            Criteria templateIDCriteria = new Criteria(new Column("ScriptTemplateCreationSummary", "SCRIPT_TEMPLATE_ID"), (Object)scriptTemplateID, QueryConstants.EQUAL);
            // getMaxOfValue returns the highest template id among rows in status 2, so with
            // several in progress only that one is reported.
            Long inProgressID = (Long)DBUtil.getMaxOfValue("ScriptTemplateCreationSummary", "SCRIPT_TEMPLATE_ID", inprogressCriteria);
            if (inProgressID != null) {
                String scriptName = (String)DBUtil.getMaxOfValue("ScriptTemplate", "SCRIPT_NAME", new Criteria(new Column("ScriptTemplate", "SCRIPT_TEMPLATE_ID"), (Object)inProgressID, QueryConstants.EQUAL));
                statusObj.put("status", 2);
                statusObj.put("script_name", scriptName);
                statusObj.put("script_id", (Object)inProgressID);
            } else if (scriptTemplateID != null) {
                String scriptName = (String)DBUtil.getMaxOfValue("ScriptTemplate", "SCRIPT_NAME", new Criteria(new Column("ScriptTemplate", "SCRIPT_TEMPLATE_ID"), (Object)scriptTemplateID, QueryConstants.EQUAL));
                // As with inProgressID, the status is the maximum over this template's summary
                // rows.
                Integer status = (Integer)DBUtil.getMaxOfValue("ScriptTemplateCreationSummary", "CREATION_STATUS", templateIDCriteria);
                if (status != null) {
                    if (status == 3) {
                        statusObj.put("status", status);
                        String scriptLink = "<a href=\"javascript:void\" onclick=\"toggleScriptTab('repositoryTab')\" style=\"cusror:pointer\">"+DMIAMEncoder.encodeHTML(scriptName)+"</a>";
                        String remarks = I18N.getMsg("dc.admin.ScriptRep.repo_added_success", new Object[]{scriptLink});
                        statusObj.put("remarks", remarks);
                    } else if (status == 4) {
                        statusObj.put("status", status);
                        statusObj.put("remarks", I18N.getMsg("dc.admin.ScriptRep.repo_addition_failure", new Object[]{DMIAMEncoder.encodeHTML(scriptName)}));
                    }
                }
            }
            response.getWriter().println(statusObj);
            return null;
        }
        catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "Server Error while adding script to repository");
        }
    }


    /**
     * It is responsible for get the all line content of the particular given file
     * @param file:- file absolute path.
     * @return a list with all line available in the given file.
     * @throws Exception 
     */
    private List getFileContents(String file) throws Exception {
        // Reads every line through the file access API; the stream and reader are closed in
        // finally even when reading fails, and the exception is rethrown after logging.
        InputStream is = null;
        BufferedReader reader=null;
        List list = new ArrayList();
        String str = null;
        try {
            is = ApiFactory.getFileAccessAPI().readFile(file);
            reader = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators, so callers receive bare lines.
            while ((str = reader.readLine()) != null) {
                list.add(str);
            }
        }
        catch(Exception e) {
            out.log(Level.WARNING, "Exception while getting file contents");
            throw e;
        }
        finally {
            if(is!=null) {
                is.close();
            }
            if(reader!=null) {
                reader.close();
            }
        }
        return list;
    }
    
    /**
     * Writes the whole text to the path, replacing earlier contents. Opening the PrintWriter
     * creates or empties the file, and canWrite is checked only after that. A missing directory
     * gives FileNotFoundException, which is logged and returns false. The local out hides the
     * logger field.
     */
    private boolean setFileContents(String absoluteFilePath, String scriptText) {
        PrintWriter out = null;
        try {            
            out = new PrintWriter(absoluteFilePath);
            File file = new File(absoluteFilePath);
            if(file.canWrite()) {
                out.print(scriptText);
                return true;
            }else{
                return false;
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } finally{
            if(out!= null) {
                out.close();
            }
        }
    }
    /**
     * Returns the customer's scripts plus every global script, optionally limited to one platform,
     * sorted by name ascending: the criteria read (global OR customer) AND platform when
     * platformID is not 0. Arguments are decrypted under the same three conditions as in
     * populateBean. On a DataAccessException or JSONException the array built so far is returned,
     * possibly empty.
     */
    private JSONArray getScriptsList(int platformID , Long customerID){
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptRepo"));
            // The left join keeps global scripts that have no customer relation row.
            query.addJoin(new Join("ScriptRepo", "ScriptRepoToCustomerRel", new String[] { "SCRIPT_ID" },
            new String[] { "SCRIPT_ID" }, Join.LEFT_JOIN));
            query.addSelectColumn(new Column("ScriptRepo", "SCRIPT_ID"));
            query.addSelectColumn(new Column("ScriptRepo", "SCRIPT_NAME"));
            query.addSelectColumn(new Column("ScriptRepo", "SCRIPT_ARGS"));
            query.addSelectColumn(new Column("ScriptRepo", "EXIT_CODE"));
            query.addSelectColumn(new Column("ScriptRepo", "DESCRIPTION"));
            query.addSelectColumn(new Column("ScriptRepo", "OS_PLATFORM"));
            query.addSelectColumn(new Column("ScriptRepo", "ENC_TYPE"));
            query.addSelectColumn(new Column("ScriptRepo", "SCRIPT_MUL_EXIT_CODE"));
            query.addSelectColumn(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"));
            query.addSortColumn(new SortColumn(new Column("ScriptRepo", "SCRIPT_NAME"),true));
            Criteria allCustomerCriteria = new Criteria(new Column("ScriptRepo", "IS_FOR_ALL_CUSTOMERS"),Boolean.TRUE,QueryConstants.EQUAL);
            Criteria customerCriteria = new Criteria(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria criteria = allCustomerCriteria.or(customerCriteria);
            if (platformID != 0) {
                criteria = criteria.and(new Criteria(new Column("ScriptRepo", "OS_PLATFORM"),Integer.valueOf(platformID),QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("ScriptRepo");
            while (iterator.hasNext()){
                Row row = (Row) iterator.next();
                JSONObject jo = new JSONObject();
                jo.put("SCRIPT_NAME", row.get("SCRIPT_NAME"));
                jo.put("SCRIPT_ID", row.get("SCRIPT_ID"));
                String scriptArg = row.get("SCRIPT_ARGS").toString();
                int enc_type = Integer.parseInt(row.get("ENC_TYPE").toString());
                if (!scriptArg.isEmpty() && ((Integer) row.get("OS_PLATFORM")) == 1 && enc_type == 8) {
                        scriptArg = ApiFactoryProvider.getCryptoAPI().decrypt(scriptArg, (Integer)row.get("ENC_TYPE"));
                }
                jo.put("SCRIPT_ARGS", scriptArg);
                jo.put("EXIT_CODE", row.get("EXIT_CODE"));
                jo.put("SCRIPT_MUL_EXIT_CODE", row.get("SCRIPT_MUL_EXIT_CODE"));
                jo.put("DESCRIPTION", row.get("DESCRIPTION"));
                jsonArray.put(jo);
            }
            out.log(Level.FINEST,"Script names fetched...{0}",jsonArray.toString());	            
        } catch (DataAccessException ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return jsonArray;
    }
    
    /**
     * Starts the template catalog sync unless one is running: the task is scheduled asynchronously
     * in syncPool with the caller's login name, SCRIPT_REPO_LAST_SYNC is set to waiting and the
     * body is started; otherwise the body is Already running. Errors are only logged and leave the
     * body empty.
     */
    public ActionForward updateScriptRepo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        try {
            new ScriptRepoCRSSyncTask();
            boolean isUpdating = ScriptRepoCRSSyncTask.isUpdateRunning();
            if(!isUpdating) {
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "ScriptRepoCRSSyncTemplate");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "syncPool");
                Properties userProps = new Properties();
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                userProps.put("LOGIN_NAME", loginName);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.config.ScriptRepoCRSSyncTask", taskInfoMap, userProps);
                // Setting waiting right after scheduling lets checkScriptRepoSyncStatus answer
                // true before the task reports itself as running, and makes showInventory hide its
                // sync message.
                DBSyncHandler.updateCrawlerParam("SCRIPT_REPO_LAST_SYNC", "waiting");
                response.getWriter().write("started");
            } else {
                response.getWriter().write("Already running");
            }
        } catch (Exception ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Answers true while the sync runs or is still waiting, a failure icon and text when the last
     * sync recorded failure, and otherwise the localized last update label with ScriptRepoUtil's
     * template sync time. Errors are only logged.
     */
    public ActionForward checkScriptRepoSyncStatus(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        try {
            new ScriptRepoCRSSyncTask();
            boolean isUpdating= ScriptRepoCRSSyncTask.isUpdateRunning();
            String responseText = "";
            if(isUpdating) {
                responseText = "true";
            } else {
                String lastSync = DBSyncHandler.getCrawlerParam("SCRIPT_REPO_LAST_SYNC");
                if("failure".equals(lastSync)) {
                    responseText = "<img src=\"images/failureicon.gif\" align=\"absmiddle\" hspace=\"2\" style=\"margin-top:-2px\">"+I18N.getMsg("dc.patch.updatedb.Failed_to_Connect_to_central", new Object[0]);
                } else if("waiting".equals(lastSync)) {
                    responseText = "true";
                } else {
                    responseText = "<b>"+I18N.getMsg("dc.common.LAST_UPDATE_TIME", new Object[0])+":</b> "+ScriptRepoUtil.getTemplateSyncTime();
                }
            }
            response.getWriter().write(responseText);
        } catch (Exception ex) {
            Logger.getLogger(DriverInventoryAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
