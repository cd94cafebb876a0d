/*
 * Struts dispatch action behind the support troubleshooting page, where each public method taking
 * a mapping, form, request and response is one operation chosen by the request's dispatch
 * parameter. Most of them mark the Support tab in the session, call a server utility (backup,
 * restore, GPO removal, patch scans, database grants, log levels, test mode), and return to the
 * troubleshooting view, sending exceptions through SYMClientUtil.handleException to the
 * configFailure forward. The larger flows are generateTemplate, which copies a collection into a
 * new collection with a template and exports it as XML; generateInventoryReports, which builds
 * inventory for each computer row from XML files under conf/demo; and createDemoUser, which resets
 * users and adds one per role and locale. The class keeps no state besides the static file
 * separator and logger.
 */
package com.me.dconpremise.webclient.support;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.activedir.task.ADUpdateTaskExecutor;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.inventory.InvDataPopulator;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMBackupUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.winutil.AgentUnInstall;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.PgsqlHbaConfUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.JFileChooser;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class TroubleShootAction extends DispatchAction
{
    /**
     * Platform path separator, used to build the bin and logs folders under server.home in
     * copyLogsUnderBin.
     */
    private static String fs = File.separator;
    /**
     * Shared class logger; inside the loop of the private setLogLevel a local variable of the same
     * name shadows it.
     */
    private static Logger logger = Logger.getLogger(TroubleShootAction.class.getName());

    /**
     * Access depends on the developer_mode parameter: a null value or "false" in any case forwards
     * to notAuthorized with the footer hidden, while any other value, such as "true" or "yes",
     * shows the page.
     */
    public ActionForward showTroubleShootPage(ActionMapping mapping, ActionForm form, 
        HttpServletRequest request, HttpServletResponse response) 
    {
        // Marks the Support tab as selected in the session; most actions in this class set the
        // same value before doing their work.
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            String isDeveloper = SyMUtil.getSyMParameter("developer_mode");
            if (isDeveloper == null || isDeveloper.equalsIgnoreCase("false"))
            {
                request.setAttribute("setFooter", "false");
                return mapping.findForward("notAuthorized");
            }

            // When a backup file name is known it is kept in the session so the page can show it;
            // with no backup the existing session attribute is left as it was.
            String backupFile = SyMBackupUtil.getBackupFileName();
            if (backupFile != null)
            {
                request.getSession().setAttribute("backupFile",backupFile);
            }
            // Fills the request with the template tag list the view needs; generateTemplate calls
            // the same helper before its own forward.
            TemplateAction.getTemplateTagList(request);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception while getting trouble shooting info ", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure"); 
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Starts an on-demand patch scan for one resource. A missing or non-numeric resourceID makes
     * Long.valueOf throw; that exception is only logged and printed, and the method still returns
     * the forward looked up for a null name.
     */
    public ActionForward initiatePatchScan(ActionMapping mapping, ActionForm form, 
        HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            Long resourceID = Long.valueOf(request.getParameter("resourceID"));
            // The instance returned here is discarded; only the static initiateOnDemandScan call
            // below carries the resource id.
            PatchSummaryUtil.getInstance();
            PatchSummaryUtil.initiateOnDemandScan(resourceID);
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Exception while initiating Patch Scan ", ex);
            ex.printStackTrace();
        }
        return mapping.findForward(null);
    }


    /**
     * Changes logging verbosity from the level parameter; with no parameter the page is simply
     * shown again. The value must be a name or number that Level.parse accepts, such as INFO, FINE
     * or 800, otherwise the parse inside the private helper throws and the request ends on
     * configFailure.
     */
    public ActionForward setLogLevel(ActionMapping mapping, ActionForm form, 
        HttpServletRequest request, HttpServletResponse response)
    {
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            String level = request.getParameter("level");
            if (level != null)
            {
                logger.log(Level.INFO, "Log Level going to be set to: "+level);
                // The FINEST copy of the message only appears when this logger already admits
                // FINEST records.
                logger.log(Level.FINEST, "Log Level going to be set to: "+level);
                setLogLevel(level);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while setting log level.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Loads only branch offices whose HAS_MASTERAGENT is true and splits them into those with
     * ENABLE_DS_ROUTE true and the rest, each entry being a map with name and id keys. If the
     * query fails both lists stay empty, yet their sizes are still set and the enableDS view is
     * shown.
     */
    public ActionForward enableDsRoute(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response){ 
            logger.logp(Level.INFO, "TroubleShootAction", "enableDsRoute", "Start of Enable ds route method"); 
            request.getSession().setAttribute("selectedTab", "Support"); 
    		ArrayList DS_Enabled_Branch = new ArrayList();
    		ArrayList DS_Disabled_Branch = new ArrayList();
    		try{
    			Criteria has_masteragent = new Criteria(new Column("BranchOfficeDetails",
                        "HAS_MASTERAGENT"), Boolean.TRUE,
    	                QueryConstants.EQUAL);
    			Criteria is_enabled = new Criteria(new Column("BranchOfficeDetails",
    					"ENABLE_DS_ROUTE"), Boolean.TRUE,
    	                QueryConstants.EQUAL);
    			
    			// One database load with the master-agent filter; the two getRows calls below
    			// filter this DataObject in memory instead of querying again.
    			DataObject dataObject = BranchOfficeUtil.createBODataObject(has_masteragent);
    			Iterator iter = dataObject.getRows("BranchOfficeDetails", is_enabled);
    			while(iter.hasNext()){
    				Row row = (Row) iter.next();
    				HashMap branchHash = new HashMap();
    				branchHash.put("name", row.get("BRANCH_OFFICE_NAME"));
    				branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
    				DS_Enabled_Branch.add(branchHash);
    			}
    			
    			// The negated criterion picks the loaded rows that is_enabled does not match, so
    			// this second list is built from the same DataObject as the first.
    			Iterator iter1 = dataObject.getRows("BranchOfficeDetails", is_enabled.negate());
    			while(iter1.hasNext()){
    				Row row = (Row) iter1.next();
    				HashMap branchHash = new HashMap();
    				branchHash.put("name", row.get("BRANCH_OFFICE_NAME"));
    				branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
    				DS_Disabled_Branch.add(branchHash);
    			}
    		}
    		catch(Exception ex){
    			logger.logp(Level.SEVERE, "TroubleShootAction", "enableDs", "Caught exception while getting Remote office for enabling DS", ex);
    		}
    		
    		request.setAttribute("EnabledBranchDetails", DS_Enabled_Branch);
    		request.setAttribute("EnabledBranchSize",DS_Enabled_Branch.size());
    		request.setAttribute("DisabledBranchDetails", DS_Disabled_Branch);
    		request.setAttribute("DisabledBranchSize",DS_Disabled_Branch.size());
    		return mapping.findForward("enableDS");
    }
    
    
    /**
     * Sets ENABLE_DS_ROUTE on the branch offices listed in remoteIdList and then regenerates their
     * XML. isEnable is true only for the exact string "true"; anything else, including a missing
     * value, disables. Returning null means Struts renders no forward after this call.
     */
    public ActionForward enableDs(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		logger.logp(Level.INFO, "TroubleShootAction", "enableDs", "Start of Enable ds route method");
		String remoteList = request.getParameter("remoteIdList");
		String is_enable = request.getParameter("isEnable");
		// Example: "3,7" splits into two parts that become ids 3 and 7; a non-numeric part makes
		// parseLong throw, the error is logged below, and no row is changed.
		String[] remoteIdList = remoteList.split(",");
		try{
			Long[] remote_id = new Long[remoteIdList.length];            
			for(int i=0;i<remoteIdList.length;i++)
			{
				remote_id[i] = Long.parseLong(remoteIdList[i]);
			}
			
			if(remote_id.length != 0){
				Boolean isEnable = Boolean.FALSE;
				if("true".equals(is_enable)){
					isEnable = Boolean.TRUE;
				}
				// An IN criterion loads all listed offices in one query; listed ids with no
				// matching row are simply not updated.
				Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remote_id, QueryConstants.IN);
				DataObject dataObject = BranchOfficeUtil.createBODataObject(criteria);
				Iterator iter = dataObject.getRows("BranchOfficeDetails");
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					row.set("ENABLE_DS_ROUTE", isEnable);
					dataObject.updateRow(row);
				}	
				// The row changes wait in the DataObject until this single update writes them all;
				// the XML is generated only after that write returns.
				SyMUtil.getPersistence().update(dataObject);
				logger.logp(Level.INFO, "TroubleShootAction", "enableDs", "In enable or disable method called successfully");
				BranchOfficeUtil.generateXmlForBranchOffice(remote_id, isEnable);
				logger.logp(Level.INFO, "TroubleShootAction", "enableDs", "XML generated sucessfully");
			}
		}catch(Exception e){
			logger.logp(Level.SEVERE, "TroubleShootAction", "enableDs", "Caught exception while enabling Ds for remote office", e);
		}
		logger.logp(Level.INFO, "TroubleShootAction", "enableDs", "End of Enable ds route method");
		return null;
	}
	

    /**
     * Sets the log level for the loggers of the modules Active Directory Updates, Configurations and Status Updates.
     * @param level - Log level to be set for these modules.
     */

    private void setLogLevel(String level){
        // Collects the logger names to change: com.adventnet.sym first, then the config and filter
        // packages, the status package and the activedir package for the three listed modules.
        // Because the module list is fixed, the result is these five names in that order on every
        // call.
        String[] moduleNames = new String[]{"Configurations", "Status Updates", "Active Directory Updates"};

        List loggerNames = new ArrayList();      
        int moduleLen = moduleNames.length;
        loggerNames.add("com.adventnet.sym");
        for (int s = 0; s < moduleLen; s++)
        {
            String modName = moduleNames[s];
            if (modName.equalsIgnoreCase("Configurations"))
            {
                loggerNames.add("com.adventnet.sym.server.config");
                loggerNames.add("com.adventnet.sym.server.filter");
            }                

            if (modName.equalsIgnoreCase("Status Updates"))
            {
                loggerNames.add("com.adventnet.sym.server.status");
            }

            if (modName.equalsIgnoreCase("Active Directory Updates"))
            {
                loggerNames.add("com.adventnet.sym.server.activedir");
            }
                }

        logger.log(Level.INFO, "Log Level: "+level);
        String changedLoggers = "";
        // Each logger gets the new level on its handlers, on itself and on its existing children.
        // A failure on one logger is printed and the loop goes on to the next name, while a bad
        // level string fails at Level.parse before any logger is touched.
        if(loggerNames != null && level != null)
        {
            Level l = Level.parse(level);
            int lsize = loggerNames.size();
            for (int j=0; j<lsize; j++)
            {
                String loggerName = (String) loggerNames.get(j);

                try
                {                
                    // This local Logger shadows the class field for the rest of the loop body.
                    Logger logger = Logger.getLogger(loggerName);
                    Handler[] handlers = logger.getHandlers();
                    if(handlers != null){
                        for(int i =0; i<handlers.length;i++){
                            Handler temp = handlers[i];
                            // Handler levels are set too, since a handler left at a coarser level
                            // would still drop records the logger now lets through.
                            temp.setLevel(l);
                        }
                    }
                    logger.setLevel(Level.parse(level));
                                
                    // Reads the JDK Logger's private kids list by reflection to reach child
                    // loggers already created under this name, so children holding an explicit
                    // level of their own also take the new one. If the field cannot be read, the
                    // exception is caught below and the handler step after this block is skipped
                    // for that logger.
                    Field field = Logger.class.getDeclaredField("kids");
                    field.setAccessible(true);
                    // The list holds WeakReferences, so each entry is dereferenced before use.
                    ArrayList list = (ArrayList)field.get(logger);
                    if(list != null){                        
                        Iterator iter = list.iterator();
                        while(iter.hasNext()){
                            WeakReference ref = (WeakReference)iter.next();
                            Logger kid = (Logger)ref.get();
                            // child loggers may already have been garbage collected
                            if(kid != null){
                                kid.setLevel(l);
                            }
                        }
                    }
                    // A logger with no handlers of its own gets the root logger's first handler,
                    // set to the new level, and stops using parent handlers so each record goes
                    // out once through that handler. This expects the root logger to have at least
                    // one handler.
                    if(handlers.length ==0){
                        Logger.getLogger("").getHandlers()[0].setLevel(l);
                        logger.addHandler(Logger.getLogger("").getHandlers()[0]);
                        logger.setUseParentHandlers(false);
                    }
                }
                catch(Exception exp)
                {
                    exp.printStackTrace();
                }
                                
                // Builds a <br>-separated list of changed names, e.g.
                // "com.adventnet.sym<br>com.adventnet.sym.server.config" after the first two
                // loggers.
                if (j != 0)
                    changedLoggers += "<br>" + loggerName;
                else
                    changedLoggers = loggerName;
            }
        }                
    }

    
    public ActionForward setDBMode(ActionMapping mapping, ActionForm form, 
        HttpServletRequest request, HttpServletResponse response) 
    {
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            String flushStmt = "flush privileges";
            String mode = request.getParameter("mode");
            String dbHome = System.getProperty("db.home");
            HttpSession session = request.getSession();
            session.getServletContext();
            String dbName = DBUtil.getActiveDBName();
            if (mode != null && mode.equalsIgnoreCase("r"))
            {
                if(dbName.equals("mysql"))
                {
                    String sqlStmt = "GRANT SELECT ON *.* TO `root`@`%`";
                    RelationalAPI.getInstance().execute(sqlStmt);
                    // flush privileges follows each GRANT or REVOKE so the server reloads its
                    // privilege tables.
                    RelationalAPI.getInstance().execute(flushStmt);
                }
                else if(dbName.equals("postgres")) 
                {
                    // The conf path joins db.home with data\pg_hba.conf using backslash
                    // separators.
                    PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+"\\data\\pg_hba.conf");
                    // The read mode passes the extra "medc" argument to grantAccessForHost, while
                    // rw passes only the address range.
                    util.grantAccessForHost("0.0.0.0/0","medc");
                }
            }//end of read
            else if (mode != null && mode.equalsIgnoreCase("rw"))
            {
                if(dbName.equals("mysql"))
                {
                    String sqlStmt = "GRANT ALL ON *.* TO `root`@`%`";                    
                    RelationalAPI.getInstance().execute(sqlStmt);
                    RelationalAPI.getInstance().execute(flushStmt);
                }//end of MYSQL
                else if(dbName.equals("postgres"))
                {
                    PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+"\\data\\pg_hba.conf");
                    util.grantAccessForHost("0.0.0.0/0");                        
                }
            }//end of write
            else if (mode != null && mode.equalsIgnoreCase("reset"))
            {
                if (dbName.equals("mysql"))
                {
                    String sqlStmt = "REVOKE ALL PRIVILEGES, GRANT OPTION FROM `root`@`%`";
                    RelationalAPI.getInstance().execute(sqlStmt);
                    RelationalAPI.getInstance().execute(flushStmt);
                }
                else if (dbName.equals("postgres"))
                {    
                    PgsqlHbaConfUtil util = new PgsqlHbaConfUtil(dbHome+"\\data\\pg_hba.conf");
                    util.revokeAccessForHost("0.0.0.0/0"); 
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while setting db mode.", ex);    
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }  
        return mapping.findForward("troubleShootView");
    }
    
    /**
     * Backs up every collection only when the count for this user is at least one; with zero
     * nothing is written and a localized message is put in returnMessage for the view.
     */
    public ActionForward backupAll(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "backupAll() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            // configProps is passed as null, so only the user properties taken from the request
            // shape the count.
            Properties configProps = null;
            Properties userProps = SYMConfigUtil.getUserProperties(request);
            int collectionCount = ViewDataProvider.getCollectionCount(null, configProps, userProps);
            if (collectionCount > 0)
            {
                SyMBackupUtil.backupAllCollections();
            }
            else
            {
                logger.log(Level.WARNING, "Cannot backup data. No configuration exists in database.");
                request.setAttribute("returnMessage", I18N.getMsg("dc.support.cannot_backup_data", new Object[0]));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while backup the configurations", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Mirror of backupAll with the opposite guard: restore runs only when the count is zero, so
     * restored data is never laid over existing configurations; otherwise returnMessage explains
     * why nothing happened.
     */
    public ActionForward restoreAll(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "restoreAll() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            Properties configProps = null;
            Properties userProps = SYMConfigUtil.getUserProperties(request);
            int collectionCount = ViewDataProvider.getCollectionCount(null, configProps, userProps);
            if (collectionCount > 0)
            {
                logger.log(Level.WARNING, "Cannot perform restore of data. Make sure no configuration exists in DB before invoking this operation.");
                request.setAttribute("returnMessage", I18N.getMsg("dc.support.cannot_restore_data", new Object[0]));
            }
            else
            {
                SyMBackupUtil.restoreCollections();
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while restoring configurations from backup.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Unlike backupAll and restoreAll, no collection count is checked before deploying.
     */
    public ActionForward deployAll(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "deployAll() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            SyMBackupUtil.deployAllCollections();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while deploying all configurations which are in Draft state.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Removes the configuration GPOs through the AgentUnInstall singleton; the boolean result is
     * ignored here, unlike in unInstallAgents.
     */
    public ActionForward deleteGPOs(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "deleteGPOs() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            AgentUnInstall agentUnInstall = AgentUnInstall.getInstance();
            agentUnInstall.removeConfigGpo();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while deleting GPOs which are created by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    public ActionForward unInstallAgents(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "unInstallAgents() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            AgentUnInstall agentUnInstall = AgentUnInstall.getInstance();
            // The uninstall GPO is created only after the configuration GPOs were removed; if
            // removal returns false nothing more happens and the normal view is still shown.
            if (agentUnInstall.removeConfigGpo())
            {
                agentUnInstall.createUnInstallGpo(null,null);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while creating GPO for uninstalling agents which are installed by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Clears the AD update executor's task list in one static call; any failure goes to
     * configFailure.
     */
    public ActionForward clearADUpdateTasks(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "clearADUpdateTasks() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            ADUpdateTaskExecutor.clearTaskList();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Copies the entries directly inside server.home/bin into server.home/logs under the same
     * names, keeping only those copyFile recognises as text or log files. If bin cannot be listed,
     * list returns null and the resulting exception sends the request to configFailure.
     */
    public ActionForward copyLogsUnderBin(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        logger.log(Level.INFO, "copyLogsUnderBin() invoked...");
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            File srcDir = new File(System.getProperty("server.home") + fs + "bin");
            File dstDir = new File(System.getProperty("server.home") + fs + "logs");
            String subdirectory[] = srcDir.list();
            for (int i = 0; i < subdirectory.length; i++) {
            copyFile(new File(srcDir, subdirectory[i]), new File(dstDir, subdirectory[i]));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Recomputes patch status as the system user with IS_FULL_SUMMARY set to "true".
     */
    public ActionForward generatePatchReports(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            PatchReportHandler reportHandler = new PatchReportHandler();
            Properties prop = new Properties();
            prop.put("userName", "DC-SYSTEM-USER");
            prop.put("IS_FULL_SUMMARY", "true");
            reportHandler.updatePatchStatus(prop);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

    /**
     * Creates a TaskDetails row to obtain a TASK_ID and hands that id, with isLocalDBUpdate set to
     * "true", to a new DCTaskExecutor that runs the task at once. It also selects the PatchMgmt
     * tab and clears the selected tree element. Errors are only printed, so the view is shown even
     * when the task did not start.
     */
    public ActionForward updateDBWithLocalData(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        PatchUtil.getInstance();
        try
        {
            request.getSession().setAttribute("selectedTab", "PatchMgmt");
            request.getSession().setAttribute("selectedTreeElem", "");
            final Long taskID;
            final String userName = "DC-SYSTEM-USER";
            final String initType = new String(Integer.toString(5));
            final Properties properties = new Properties();
            properties.put("operationType", new Integer(5));
            properties.put("userName", userName);
            // The task row must exist before execution, because the executor receives its TASK_ID
            // through the same properties object that created the row.
            DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails");
            taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            properties.put("isLocalDBUpdate", "true");
            final DCTaskExecutor taskScheduler = new DCTaskExecutor();
            taskScheduler.executeNow(properties);
        }
        catch(Exception excep)
        {
                excep.printStackTrace();
        }
        return mapping.findForward("troubleShootView");
    }
    // Copies src to dst if src is a text document or log file.
    // If the dst file does not exist, it is created
    public static void copyFile(File src, File dst)
        throws IOException {
        // The file kind comes from JFileChooser.getTypeDescription, which depends on the installed
        // look and feel and platform; only the exact descriptions "Text Document" and "Log File"
        // qualify, and every other file is skipped silently.
        JFileChooser chooser = new JFileChooser();
        String fileTypeName = chooser.getTypeDescription(src);
        if (fileTypeName.equals("Text Document") || fileTypeName.equals("Log File")){
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
        
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1; each write uses the real chunk
            // length, so a short last chunk is copied exactly.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }
    
    /**
     * Turns an existing collection into a template. It reloads the collection with its version,
     * status, tools and configuration rows, rebuilds them with constructDO and adds them as a
     * collection with fresh times and status 9, then adds a DCTemplate row linked to it and one
     * tag row per name in tag_name. The whole DataObject is written to XML in the templatework
     * folder, read back over HTTP and added so unique values are regenerated, and the final file
     * is written without ConfFile and UVHValues rows. Every failure is only logged and the
     * template list is shown.
     */
    public ActionForward generateTemplate(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response)
    {
            try
            {
                logger.log(Level.INFO, "Template generation started -> for collection Id : " + request.getParameter("collectionID"));
                Long collectionID  = new Long(request.getParameter("collectionID"));
                // The tools flag is read first, because the ToolsCollection row of the copy is
                // only relinked further down when this is true.
                boolean isToolsCollection = CollectionUtil.isToolsCollection(new Long(collectionID.longValue()));
                DataObject collectionDO = getCollection(collectionID);
                String collectionName = "";
                String description = "--";
                // With no matching collection the name stays empty and the description stays "--".
                if (!collectionDO.isEmpty()) 
                {
                  collectionName = (String) collectionDO.getFirstValue("Collection", "COLLECTION_NAME");
                  description = (String) collectionDO.getFirstValue("Collection", "DESCRIPTION");
                }
                List configDOs = new ArrayList();
                configDOs = ConfigUtil.getConfigurations(collectionID);
                int configType = 0;
                // Each configuration DataObject is merged into the collection DataObject;
                // configType ends as the CONFIG_TYPE of the last non-empty one, e.g.
                // configurations of types 1 then 3 give 3.
                for (int i = 0; i < configDOs.size(); i++) {
                  DataObject configDO = (DataObject) configDOs.get(i);
                  if (!configDO.isEmpty()) 
                  {
                    configType = ((Integer) configDO.getFirstValue("ConfigData", "CONFIG_TYPE")).intValue();
                  }
                  collectionDO.merge(configDO);
                }
                // The join records how Collection relates to CfgDataToCollection in the merged
                // DataObject before PersistenceUtil.constructDO builds the new DataObject from it.
                Join join = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
                collectionDO.addJoin(join);
                collectionDO = PersistenceUtil.constructDO(collectionDO);
                // Creation and modification times get the same moment, and the version and status
                // rows are pointed at the Collection row's COLLECTION_ID so they stay attached to
                // it in the copy.
                long time = System.currentTimeMillis();
                Row collectionRow = collectionDO.getRow("Collection");
                collectionRow.set("CREATION_TIME", new Long(time));
                collectionRow.set("MODIFIED_TIME", new Long(time));
                Row collectionVersion = collectionDO.getRow("CollectionVersion");
                collectionVersion.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
                int status = 9;
                Row collectionStatus = collectionDO.getRow("CollectionStatus");
                collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
                // The copy's status is set to 9 in CollectionStatus regardless of the source
                // collection's status.
                collectionStatus.set("STATUS", new Integer(status));
                collectionDO.updateRow(collectionRow);
                collectionDO.updateRow(collectionVersion);
                collectionDO.updateRow(collectionStatus);
        if (isToolsCollection) 
        {
                Row collntools = collectionDO.getRow("ToolsCollection");
                collntools.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
                collectionDO.updateRow(collntools);
        }
        // add returns the stored DataObject; the COLLECTION_ID read from it, not the one from the
        // request, is the id the template row links to.
        collectionDO = SyMUtil.getPersistence().add(collectionDO);
        if (!collectionDO.isEmpty()) 
        {
               collectionID  = (Long)collectionDO.getFirstValue("Collection","COLLECTION_ID");
        }
        // configType becomes TEMPLATE_TYPE; it stays 0 when no configuration DataObject was
        // non-empty.
        DataObject templateDO = getTemplateDO(collectionID,collectionName,configType,description);
        templateDO = SyMUtil.getPersistence().add(templateDO);
        collectionDO.merge(templateDO);
        Long templateID = 0L;
        if (!templateDO.isEmpty()) 
        {
               templateID  = (Long)templateDO.getFirstValue("DCTemplate","TEMPLATE_ID");
        }
        
        // Tags arrive as a comma list: " net, db,,ops " trims to "net, db,,ops", splits into four
        // parts, skips the empty one and adds "net", "db" and "ops". A part made only of spaces is
        // not equal to the empty string, so it is trimmed and added as an empty tag name.
        String tagNames = request.getParameter("tag_name");
        tagNames = tagNames.trim();
        String[] tagNameArr = tagNames.split(",");
        for(int i=0;i<tagNameArr.length;i++)
        {    
          if(!tagNameArr[i].equals("")){
        
          String tagName = tagNameArr[i].trim();
          getTemplateTagRelDO(templateID,tagName);
        
          }
        }
        
        // After the tag rows are stored, the template and its tags are read back with a left join
        // and merged in so the exported XML carries them.
        DataObject tagDO = getTemplateAndTagDO(templateID);
        collectionDO.merge(tagDO);
        ((WritableDataObject)collectionDO).clearOperations();
        
        // do1 is the merged DataObject after clearOperations dropped its pending operation
        // records, so only its rows are exported.
        DataObject do1 = collectionDO;
        
            String serverDir = System.getProperty("server.home");
            String templateWorkDir = serverDir+"\\webapps\\DesktopCentral\\templatework\\";
            File dir = new File(templateWorkDir);
            // mkdir creates only the last folder and returns false when it already exists; a
            // folder that still does not exist afterwards is only logged.
            dir.mkdir();
            if(!dir.exists())
            {
                logger.log(Level.INFO,"templatework folder doesnot exist!!");
            }
            String tempPath = dir.getAbsolutePath();
            // Spaces in the name become underscores for the file names, e.g. "Office Apps" gives
            // Office_Apps_temp.xml and later Office_Apps.xml.
            collectionName = getFileName(collectionName);
            String tempFileName = collectionName+"_temp.xml";
            String tempFileLocation = new File(tempPath, tempFileName).toString();
            Do2XmlConverter.transform(do1,tempFileLocation, false);
            String serverName = InetAddress.getLocalHost().getHostName();
            
            String webserverPort = String.valueOf(SyMUtil.getWebServerPort());
            // The temporary XML is read back through the local web server by host name and port,
            // so the templatework folder must be served under /templatework/ by that server.
            URL url = new URL( "http://"+serverName+":"+webserverPort+"/templatework/"+collectionName + "_temp.xml");
            DataObject doWithUVH  = Xml2DoConverter.transform(url);
            // Adding the parsed DataObject stores it again; the returned DataObject is expected to
            // carry the UVHValues rows that the loop below reads.
            DataObject uvhPopulatedDO = SyMUtil.getPersistence().add(doWithUVH);
            File tempFile = new File(templateWorkDir+tempFileName);
            // The temporary file is deleted once its content has been added; the final XML is
            // written under a different name further down.
            tempFile.delete();
            Map uvhMap = new HashMap();
            if (!uvhPopulatedDO.isEmpty()) 
            {
                Iterator it = uvhPopulatedDO.getRows("UVHValues");
                Long currentTime = System.currentTimeMillis();
                while(it.hasNext())
                {
                    Row row = (Row)it.next();  
                    String pattern = (String) row.get("PATTERN");
                    // Each PATTERN is split on colons and needs at least two parts. The key pairs
                    // the first part with the generated value, and the new pattern keeps the first
                    // two parts plus a timestamp raised by one per row so no two rows share it.
                    // Example: PATTERN "a:b:x", GENVALUES 42 and a start time of 1000 give key
                    // "a:42" mapped to "a:b:1001".
                    String[] p = pattern.split(":");
                    String key = p[0] + ":" + row.get("GENVALUES");
                    currentTime = currentTime + 1;
                    String newPattern = p[0] + ":" + p[1] + ":" + currentTime;
                    
                    uvhMap.put(key, newPattern);
                }
            }
            
            //remove conf file and UVH value rows from DO, final template should not have those.
            uvhPopulatedDO.deleteRows("ConfFile",(Criteria) null);
            uvhPopulatedDO.deleteRows("UVHValues",(Criteria) null);
            
            tempFileName = "\\"+collectionName + ".xml";
            tempFileLocation = new File(tempPath, tempFileName).toString();
            // The final XML is written with uvhMap passed to the converter, which receives each
            // generated-value key and its new pattern.
            Do2XmlConverter.transform(uvhPopulatedDO,tempFileLocation, false, uvhMap, false);
            request.getSession().setAttribute("selectedTab", "Configurations");
            request.setAttribute("selectedTreeElem", "Template");
            }
            catch(Do2XmlConverterException ex){
            logger.log(Level.WARNING, "Exception occured during XML transformation ", ex);
            }
            catch (Exception exp) 
            {
                logger.log(Level.WARNING, "Exception while viewing collection...", exp);        
            }
                // Runs after success and after any caught failure, so the template list page
                // always gets its tag list.
                TemplateAction.getTemplateTagList(request);
                return mapping.findForward("templateList"); 
            }
           
    /**
     * Example: "  My Set 1 " trims to "My Set 1" and becomes "My_Set_1"; only spaces are replaced,
     * other characters stay as they are.
     */
    private String getFileName(String collectionName) 
    {
        String fileName = collectionName.trim();
        fileName = fileName.replaceAll(" ", "_");
        return fileName;
    }
    
    /**
     * Reads one template with its tags; the left join keeps the DCTemplate row even when it has no
     * tags. Any failure is logged and null is returned, which the caller then passes to merge.
     */
    private DataObject  getTemplateAndTagDO (long templateID)
    {
            DataObject templateTagDO = null;
			try{
			String baseTableName = "DCTemplate";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "DCTemplateTag", new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));
            Column dcTemplate = Column.getColumn("DCTemplate","TEMPLATE_ID");
	 		Criteria cri = new Criteria(dcTemplate,templateID,QueryConstants.EQUAL);
			query.setCriteria(cri);
            query.addSelectColumn(Column.getColumn(null, "*"));
            templateTagDO = SyMUtil.getPersistence().get(query);
            }
            catch(DataAccessException exp){
            logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);        
            }catch (Exception exp) 
            {
                logger.log(Level.WARNING, "Exception while viewing collection...", exp);        
            }
            return templateTagDO;
        }
    /**
     * Stores a single DCTemplateTag row for the given template id and name at once through the
     * persistence add. Duplicate names are not checked here; on failure the error is logged and
     * either null or the unsaved DataObject is returned.
     */
    private DataObject getTemplateTagRelDO(long templateID, String templateTagName) {
    DataObject templateTagDO = null;
    try{
        
        templateTagDO = DataAccess.constructDataObject();
        Row dcTemplateRow = new Row("DCTemplateTag");
        dcTemplateRow.set("TEMPLATE_ID",templateID);
        dcTemplateRow.set("TAG_NAME",templateTagName);
        templateTagDO.addRow(dcTemplateRow);
       
        templateTagDO = SyMUtil.getPersistence().add(templateTagDO);
    
    }
    catch(DataAccessException exp){
        logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);        
    }catch (Exception exp) 
    {
        logger.log(Level.WARNING, "Exception while viewing collection...", exp);        
    }
    return templateTagDO;
    }
                
    /**
     * Loads a collection with its version and status rows, which the inner joins require, and its
     * ToolsCollection row when one exists through the left join. An id lacking a required row
     * yields an empty DataObject, and query errors are rethrown as SyMException 1001.
     */
    private DataObject getCollection(Long collectionId) throws SyMException {
            DataObject collDO = null;
            try{
                String baseTableName = "Collection";
                Table baseTable = Table.getTable(baseTableName);
                SelectQuery query = new SelectQueryImpl(baseTable);
                query.addJoin(new Join(baseTableName, "CollectionVersion", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("CollectionVersion", "CollectionStatus", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("CollectionStatus", "ToolsCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
                Column resCol = Column.getColumn("Collection","COLLECTION_ID");
                Criteria cri = new Criteria(resCol,collectionId,QueryConstants.EQUAL);
                query.setCriteria(cri);
                query.addSelectColumn(Column.getColumn(null, "*"));
                collDO = SyMUtil.getPersistence().get(query);
                return collDO;
            } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex);
                    throw new SyMException(1001, ex);
            } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex);
                    throw new SyMException(1001, ex);
            }
        }
        /**
         * Builds, without saving, a DCTemplate row and a CollectionTemplate row; the link row
         * copies whatever TEMPLATE_ID value the new template row holds, so the two stay tied when
         * the caller adds the DataObject. Errors are logged and null or the partly built
         * DataObject is returned.
         */
        private DataObject getTemplateDO(Long collectionID,String collectionName,int configType,String description) {
            DataObject templateDO = null;
            try{
            
                templateDO = DataAccess.constructDataObject();
                Row dcTemplateRow = new Row("DCTemplate");
                dcTemplateRow.set("TEMPLATE_NAME",collectionName);
                dcTemplateRow.set("TEMPLATE_DESC",description);
                dcTemplateRow.set("TEMPLATE_TYPE",configType);
                templateDO.addRow(dcTemplateRow);
                Row collectionTemplateRow = new Row("CollectionTemplate");
                collectionTemplateRow.set("TEMPLATE_ID",dcTemplateRow.get("TEMPLATE_ID"));
                collectionTemplateRow.set("COLLECTION_ID",collectionID);
                templateDO.addRow(collectionTemplateRow);
            
            }
            catch(DataAccessException exp){
                logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);        
            }catch (Exception exp) 
            {
                logger.log(Level.WARNING, "Exception while viewing collection...", exp);        
            }
            return templateDO;
        }
   
    
    /**
     * Loads Computer joined with Resource and, for each Computer row, finds the Resource row with
     * the same RESOURCE_ID in that DataObject before populating inventory. The first failure stops
     * the loop and is rethrown as SyMException instead of going through handleException like the
     * other actions.
     */
    public ActionForward generateInventoryReports(ActionMapping mapping, ActionForm form,
                            HttpServletRequest request, HttpServletResponse response) throws SyMException
    {
    try{
        DataObject dobj = getComputers();
        if(! dobj.isEmpty() )
        {
            Iterator iter = dobj.getRows("Computer");
            while(iter.hasNext())
            {
                Row adCompRow = (Row) iter.next();
                Long resID = (Long) adCompRow.get("RESOURCE_ID");
                Column col = Column.getColumn("Resource","RESOURCE_ID");
                Criteria crit = new Criteria(col, resID, QueryConstants.EQUAL);
                // The lookup is done in memory; a computer without a Resource row is skipped.
                Row adResRow = dobj.getRow("Resource", crit);
                if (adResRow != null) 
                {
                    logger.log(Level.INFO, "Poulating Inventory data for computer : "+ (String) adResRow.get("NAME"));
                    populateInventoryData(adCompRow, adResRow);
                }
            }
        }
    } catch (Exception ex) {
        logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
        throw new SyMException(1002, ex);
    }
    return mapping.findForward("troubleShootView");
    }
    
     /**
      * Resets users to a demo set. It deletes all RetiredComputer rows and every AaaUser whose
      * FIRST_NAME is not one of four fixed names, then adds one user per role and per locale key
      * from the locales properties. Login name and password are both the role's base name plus the
      * lowercased locale key, e.g. base "auditor" and key "en_US" give "auditor_en_us". The
      * response writer gets one line per user added or failed.
      */
     public ActionForward createDemoUser(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            //add AppManager and ProfileManager Role  
        	if(DMApplicationHandler.isMdmProduct())
            {            
                // For MDM products the two extra roles are added first, so the UMRole load below
                // already contains them.
                new RoleHandler().addRole("Profile Manager","dc.admin.uac.default_mdm_profile_manager","DC-SYSTEM-USER",new String[] {"38","37"});
                new RoleHandler().addRole("App Manager","dc.admin.uac.default_mdm_app_manager","DC-SYSTEM-USER",new String[] {"35","34"});
            } 
            
            // All UMRole rows are loaded once; each role name in userList must match a
            // UM_ROLE_NAME here for the role lookup inside the loop.
            DataObject dobj = getRoleID();
            List userList = new ArrayList();
            Properties userProp = new Properties();
            //deletion RetiredComputer table
            DeleteQuery deleteQuery = new DeleteQueryImpl("RetiredComputer");
            SyMUtil.getPersistence().delete(deleteQuery);

            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

            //deleting aaauser except the static users.
            String[] staticUsersNotToDelete = {"admin","DC-SYSTEM-USER","SDP-SYSTEM-USER","dummy"} ;
            Criteria criteria1 = new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), staticUsersNotToDelete,QueryConstants.NOT_IN);
            // Deleting by criterion removes the matching AaaUser rows; the four names in
            // staticUsersNotToDelete are kept.
            SyMUtil.getPersistence().delete(criteria1);

            if(DMApplicationHandler.isMdmProduct())
            {
                userList.add("Administrator");
                userList.add("IT Asset Manager");
                userList.add("Technician");
                userList.add("Profile Manager");
                userList.add("App Manager");
				
                userProp.setProperty("Administrator","admin");
                userProp.setProperty("IT Asset Manager","assetmanager");
                userProp.setProperty("Technician","technician");
                userProp.setProperty("Profile Manager","profilemanager");
                userProp.setProperty("App Manager","appmanager");
				
            }
            else if(isMSP)
            {
                // MSP setups give Administrator and Technician the full comma list of created
                // customer ids and give Guest only the first one, e.g. "4,9" gives Guest 4.
                String sCustomerIDs = CustomerInfoUtil.getInstance().getCreatedCustomerIdsAsString();
                String[] sCustomerIDArray = sCustomerIDs.split(",");
                userList.add("Administrator");
                userList.add("Technician");
                userList.add("Guest");

                userProp.setProperty("Administrator","admin");
                userProp.setProperty("Administrator_Cust_Id",sCustomerIDs);
                
                userProp.setProperty("Technician","technician");
                userProp.setProperty("Technician_Cust_Id",sCustomerIDs);
                
                userProp.setProperty("Guest","customer");
                if(sCustomerIDArray.length > 0 ){
                    userProp.setProperty("Guest_Cust_Id",sCustomerIDArray[0]);
                }
            }
            else
            {    
                userList.add("Administrator");
                userList.add("Patch Manager"); 
                userList.add("Auditor");
                userList.add("Remote Desktop Viewer"); 
                userList.add("IT Asset Manager");
                userList.add("Mobile Device Manager");
                userList.add("OS Deployer");
                
                userProp.setProperty("Administrator","admin");
                userProp.setProperty("Patch Manager","patchmanager"); 
                userProp.setProperty("Auditor","auditor");
                userProp.setProperty("Remote Desktop Viewer","remotedesktopviewer");
                userProp.setProperty("IT Asset Manager","assetmanager");
                userProp.setProperty("Mobile Device Manager","mdmmanager");
                userProp.setProperty("OS Deployer","osdeployer");
            }

            // The nested loops create roles times locales users: five roles and three locale keys
            // mean fifteen addUser calls.
            Properties localeProp = SyMUtil.getLocalesProperties();
            for(int i =0;i<userList.size();i++)
            {
                String roleName = userList.get(i)+"";
                String userName = userProp.getProperty(roleName);
                for(String key: localeProp.stringPropertyNames())
                {
                    // Each locale key is expected in language_country form, whose two parts become
                    // the profile's language and country. A key without an underscore throws at
                    // the profile update, after that user was added, outside the inner catch, so
                    // the whole run ends on the failure forward.
                    String[] langCountry = key.split("_");
                    String userName_Locale = userName.trim() + "_"+ key ;
                    userName_Locale = userName_Locale.toLowerCase();
                    String password = userName_Locale;

                    Row r = dobj.getRow("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName,QueryConstants.EQUAL));
                    String role_ID = r.getOriginalValue("UM_ROLE_ID")+"" ;
                    Properties contactInfoProp = new Properties();
                    contactInfoProp.put("USER_EMAIL_ID", "");
                    contactInfoProp.put("USER_PH_NO", "");
                    contactInfoProp.put("USER_LOCALE", key);
                   
                    // Only MSP roles have a _Cust_Id entry; for the others this is null and
                    // org.json leaves the key out of addUserObj on put.
                    String sCustomerIDs = userProp.getProperty(roleName+"_Cust_Id");
                    
                    JSONObject addUserObj = new JSONObject();
                    addUserObj.put("userName", userName_Locale);
                    addUserObj.put("loginName", userName_Locale);
                    addUserObj.put("password", password);
                    addUserObj.put("role_ID", role_ID);
                    addUserObj.put("isDCUser", true);
                    addUserObj.put("USER_LOCALE", key);
                    addUserObj.put("sCustomerIDs", sCustomerIDs);
                    addUserObj.put("mdmScope", 0);
                    addUserObj.put("scope", 0);
                    // Besides the role's own entries each user gets the two All_Managed groups,
                    // the edition and enterprise roles, and RESTRICT_USER_TASKS when
                    // ENABLE_TASK_SHARING is set to anything but "true"; an unset parameter adds
                    // nothing.
                    List roleNameList = new ArrayList();
                    roleNameList.add("All_Managed_Computer");
        			roleNameList.add("All_Managed_Mobile_Devices");
        			
        			List<String> editionAndEnterpriseRoles = DCUserHandler.getEditionAndEnterpriseRoles();
        			roleNameList.addAll(editionAndEnterpriseRoles);
        			
        			String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
        			if (enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true"))
        			{
        				roleNameList.add("RESTRICT_USER_TASKS");
        			}
        			List<Long> list = DCUserHandler.getRoleList(role_ID);
        			List<Long> roleIdsList = DCUserHandler.getRoleIdsFromRoleName(roleNameList);
        			roleIdsList.addAll(list);
        			addUserObj.put("roleIdsList", roleIdsList);
        			Object summaryGroupID = DCUserHandler.getSummaryGroupID(role_ID);
        			addUserObj.put("summaryGroupID", summaryGroupID);
                    try
                    {
                        // addUser returns an id that getDCUserID maps to the user id for the
                        // profile update, which sets language, country and the default time zone.
                        Long id = DCUserHandler.getInstance().addUser(addUserObj);
						Long userID = DCUserHandler.getDCUserID(id);
    					String defaultTimeZoneID = SyMUtil.getDefaultTimeZoneID();
    					DMOnPremiseUserUtil.changeAAAProfile(userID, langCountry[0], langCountry[1], defaultTimeZoneID);
                        response.getWriter().println(I18N.getMsg("dc.support.USER_ADDED", new Object[]{userName}));
                        DCEventLogUtil.getInstance().addEvent(701, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null,"dc.support.USER_ADDED",userName,true);
                    }
                    catch(SyMException ex)
                    {

                        // Only a SyMException from these steps is reported per user; the loop then
                        // continues with the next locale key.
                        String errorMessage = ex.getMessage();
                        response.getWriter().println("Error :"+errorMessage);
                        logger.log(Level.SEVERE, "Error occured  addUser method ", ex);
                    }
                }
            }
            // Runs once after all users are created: two-factor is marked disabled and the
            // authType and otp parameters are removed.
            TwoFactorAction.UpdateTwoFactorDiabledDetails();
            UserMgmtUtil.deleteUserMgmtParameter(new String[]{"authType","otp"});
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while createDemoUser for Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping,"CreateDemoUser Failed");
        }
        return mapping.findForward("troubleShootView");
    }

    
    /**
     * Loads every Computer row joined to its Resource row with all columns; the DataObject holds
     * both tables, which generateInventoryReports pairs up by RESOURCE_ID.
     */
    public DataObject getComputers() throws DataAccessException, Exception {
        DataObject dobj = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
        query.addJoin(new Join("Computer", "Resource", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        logger.log(Level.INFO, "Query to fetch Computers : " + query);
        dobj = SyMUtil.getPersistence().get(query);
        logger.log(Level.FINE, "Computers dataobject : "+dobj);
        return dobj;
    }
    
    /**
     * Adds the Resource row to the DataObject built from XML and hands it to InvDataPopulator; a
     * null or empty DataObject, as when no XML path matches the OS name, is skipped without error.
     */
    public void populateInventoryData(Row adCompRow, Row adResRow) throws SyMException {
        try {
            
            DataObject dobj = getDataObject(adCompRow, adResRow);
            if (dobj != null && !dobj.isEmpty()) {
                dobj.addRow(adResRow);
                InvDataPopulator.populateInventoryDetails(dobj, false);
            }
            logger.log(Level.FINE, "Inventory dataobject : "+dobj);
        } catch (Exception ex) {
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Requires both rows, loads the demo XML chosen by the computer's OS_NAME, and overwrites its
     * OS and name values with the computer's own. Every error, including the null checks and the
     * 1001 errors from getDOFromXML, surfaces wrapped in SyMException 1002.
     */
    public DataObject getDataObject(Row adCompRow, Row adResRow) throws SyMException {
        try {
            if (adCompRow == null) {
                throw new SyMException(1002, new Exception("Computer row is null!!"));
            }
            if (adResRow == null) {
                throw new SyMException(1002, new Exception("Resource row is null!!"));
            }
            DataObject dobj = getDOFromXML(adCompRow);
            logger.log(Level.FINE, "Inventory dataobject from XML without alteration in OS info : "+dobj);
            if (dobj != null && !dobj.isEmpty()) {
                dobj = alterOSInfo(dobj, adCompRow, adResRow);
            }
            logger.log(Level.FINE, "Inventory dataobject from XML after altering OS info : "+dobj);
            return dobj;
        } catch (Exception ex) {
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Overwrites five WMIFetchedValue rows picked by PROPERTY_ID: 101, 102 and 103 take the
     * computer's OS_NAME, OS_VERSION and SERVICE_PACK, while 2002 and 2009 both take the resource
     * NAME. Each of these rows must be in the loaded XML; otherwise the set call fails and is
     * rethrown as SyMException 1002.
     */
    public DataObject alterOSInfo(DataObject dobj, Row adCompRow, Row adResRow) throws SyMException {
        try {
            Column col1 = Column.getColumn("WMIFetchedValue","PROPERTY_ID");
            Criteria crit1 = new Criteria(col1, new Integer(101), QueryConstants.EQUAL);
            Row osNameRow = dobj.getRow("WMIFetchedValue", crit1);
            osNameRow.set("PROPERTY_VALUE", adCompRow.get("OS_NAME"));
            dobj.updateRow(osNameRow);
            
            Column col2 = Column.getColumn("WMIFetchedValue","PROPERTY_ID");
            Criteria crit2 = new Criteria(col2, new Integer(102), QueryConstants.EQUAL);
            Row osVersion = dobj.getRow("WMIFetchedValue", crit2);
            osVersion.set("PROPERTY_VALUE", adCompRow.get("OS_VERSION"));
            dobj.updateRow(osVersion);
            
            Column col3 = Column.getColumn("WMIFetchedValue","PROPERTY_ID");
            Criteria crit3 = new Criteria(col3, new Integer(103), QueryConstants.EQUAL);
            Row osSP = dobj.getRow("WMIFetchedValue", crit3);
            osSP.set("PROPERTY_VALUE", adCompRow.get("SERVICE_PACK"));
            dobj.updateRow(osSP);
            
            Column col4 = Column.getColumn("WMIFetchedValue","PROPERTY_ID");
            Criteria crit4 = new Criteria(col4, new Integer(2002), QueryConstants.EQUAL);
            Row sysName1 = dobj.getRow("WMIFetchedValue", crit4);
            sysName1.set("PROPERTY_VALUE", adResRow.get("NAME"));
            dobj.updateRow(sysName1);
            
            Column col5 = Column.getColumn("WMIFetchedValue","PROPERTY_ID");
            Criteria crit5 = new Criteria(col5, new Integer(2009), QueryConstants.EQUAL);
            Row sysName2 = dobj.getRow("WMIFetchedValue", crit5);
            sysName2.set("PROPERTY_VALUE", adResRow.get("NAME"));
            dobj.updateRow(sysName2);
            
            return dobj;
        } catch (Exception ex) {
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Reads the whole file chosen by getXMLFilePath into a string and parses it with
     * Xml2DoConverter. No matching path returns null; read and parse errors become SyMException
     * 1001.
     */
    public DataObject getDOFromXML(Row adCompRow) throws SyMException {
        try {
            String strPath = getXMLFilePath((String) adCompRow.get("OS_NAME"));
            if (strPath == null) {
                logger.log(Level.WARNING, "Return Path to load XML is null");
                return null;
            }
            logger.log(Level.INFO, "xml file going to load "+strPath);
            Reader reader = new FileReader(strPath);
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            // read returns -1 at end of file, which ends the loop; every chunk of up to 500
            // characters is appended by its real length.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
            String strXml = strBuilder.toString();
            if (strXml == null) {
                throw new SyMException(1001, new Exception("XML string formed is null!!"));
            }
            InputSource ipSource = new InputSource(new StringReader(strXml));
            if (ipSource == null) {
                return null;
            }
            try {
                DataObject doXml = Xml2DoConverter.transform(ipSource);
                return doXml;
            } catch (Exception ex) {
                throw new SyMException(1001, ex);
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Any case-variant listed for Server gives server.xml; otherwise a Professional name with " xp
     * " or " XP " gives winxp.xml, one with 2000 gives win2000.xml, and one with neither gives
     * null, while any other name gives computer.xml. Only the listed spellings are checked, so a
     * form such as "SerVer" does not match.
     */
    public String getXMLFilePath(String strOSName) throws SyMException {
        try {
            String strPath = null;
            if (!strOSName.contains("Server") && !strOSName.contains("SERVER") && !strOSName.contains("server")) {
                if (strOSName.contains("professional") || strOSName.contains("Professional") || strOSName.contains("PROFESSIONAL")) {
                    if (strOSName.contains(" xp ") || strOSName.contains(" XP ")) {
                        strPath = "\\conf\\demo\\winxp.xml";
                    } else if (strOSName.contains("2000")) {
                        strPath = "\\conf\\demo\\win2000.xml";
                    }
                } else {
                    strPath = "\\conf\\demo\\computer.xml";
                }
            } else {
                strPath = "\\conf\\demo\\server.xml";
            }

            if (strPath == null) {
                return null;
            }
            // The path replaces \bin in the working directory, e.g. C:\app\bin becomes
            // C:\app\conf\demo\server.xml. String.replace changes every occurrence, and a working
            // directory without \bin is returned unchanged.
            String strWorkingDir = System.getProperty("user.dir");
            strWorkingDir = strWorkingDir.replace("\\bin", strPath);
            return strWorkingDir;
        } catch (Exception ex) {
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Loads every UMRole row with all columns; createDemoUser looks up role ids in it by
     * UM_ROLE_NAME.
     */
    public DataObject getRoleID() throws DataAccessException, Exception {
        DataObject dobj = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("UMRole"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        logger.log(Level.INFO, "Query to fetch Computers : " + query);
        dobj = SyMUtil.getPersistence().get(query);
        logger.log(Level.FINE, "Role  dataobject : "+dobj);
        return dobj;
    }
    

    /**
     * Stores testingMode as the IS_TESTING_MODE parameter, applies it in memory with setTestMode,
     * and copies the resulting isTestMode flag into the session. A missing value leaves all three
     * untouched.
     */
    public ActionForward setTestMode(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
    {
        request.getSession().setAttribute("selectedTab", "Support");
        try
        {
            String mode = request.getParameter("testingMode");
            logger.log(Level.INFO, "Going to set Testing Mode="+mode);
            if (mode != null)
            {
                SyMUtil.updateSyMParameter("IS_TESTING_MODE", mode);
                SyMUtil.setTestMode(mode);
                request.getSession().setAttribute("isTestMode", SyMUtil.isTestMode());
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception while setting Test Mode.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("troubleShootView");
    }

}
