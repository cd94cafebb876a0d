/*
 * Serves the admin pages for AD report settings and user logon report settings, and saves what
 * those pages post back. showSettingsPage and showUserLogonSettingsPage read the stored
 * configuration into the form and request attributes and pick a forward. saveScheduledValues and
 * saveUserLogonValues write the posted values to the database, scheduler and agent settings, then
 * forward back to the matching show method through the actionToCall path. The AD scheduler flag is
 * kept in ADSchedulersettings and is read before it is overwritten, so an event is logged only
 * when the state really changes.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;

import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import org.json.JSONObject;

/**
 * Struts dispatch action; each public method with the action signature is a page operation, and
 * the save methods return to the show methods through the actionToCall parameter in their forward
 * paths.
 */
public class ReportSettingsAction extends DispatchAction {
	private static Logger logger = Logger.getLogger(ReportSettingsAction.class.getName());
	PatchUtil patchUtil = PatchUtil.getInstance();
	/**
	 * Fills the AD report settings page in one pass: domain scope, update type, logon report
	 * values, scheduler state, the reports chosen for email and the email details. Any exception
	 * goes to the configFailure handling instead of the reportSettings forward.
	 */
	public ActionForward showSettingsPage(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		logger.log(Level.FINEST, "Inside showSettingsPage .. ");
		DynaActionForm dynaForm = (DynaActionForm)actionform;
		Connection conn = null;
		try{
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			// Lists every AD update scope entry for the customer, while the scheduled list below
			// comes only from entries marked true.
			List domainList =com.adventnet.sym.server.activedir.ADUpdateScopeProvider.getInstance().getOnlyADUpdateScopeProps(customerID);
			request.setAttribute("domainList", domainList); 
			SchedulerUtil util =new SchedulerUtil();			
			List scheduledDomainList = ADUpdateScopeProvider.getInstance().getDomainNamesFromADUpdateScope(true);
			System.out.println("Scheduled Domain List  " +scheduledDomainList);
			// Each scheduled domain gets a ";" in front of it, so ["a","b"] becomes ";a;b". If the
			// list is null the attribute is never set.
			if(scheduledDomainList != null){
				int listSize = scheduledDomainList.size();
				String scheduledDomains = "" ;
				for(int i=0 ; i< listSize ; i++){
					scheduledDomains += (";"+(String) scheduledDomainList.get(i));
				}
				request.setAttribute("scheduledDomains",scheduledDomains);
			}
			// A stored 5000 means a complete update and shows as false. Any other stored value
			// shows as true, meaning only modified entries; saveScheduledValues writes 5001 for
			// that case. A null type keeps the complete default.
			Integer reportUpdateType = ADUpdateScopeProvider.getInstance().getReportUpdateType();
			boolean updateType = false; //by default compete updatetype;
			if(reportUpdateType != null){
			  if(reportUpdateType.intValue() == 5000){
				  updateType = false;
			  }
			  else{
				  updateType = true;  //only modified update.
			  }
			}
			request.setAttribute("updateType",updateType);
			boolean isUserLogonEnabled = UserLogonUtil.getInstance().isUserLogonEnabled(customerID);
			int historyPeriod = UserLogonUtil.getInstance().getUserLogonHistory(customerID);
			dynaForm.set("ENABLE_USER_LOGON_REPORT", isUserLogonEnabled);
			dynaForm.set("USER_LOGON_HISTORY_PERIOD", historyPeriod);
            
			request.getSession().setAttribute("selectedTab", "Admin");
			request.setAttribute("selectedTreeElem", "adreportSettings");
			
		    	// A missing scheduler flag is first stored as false and then read again, so later
		    	// reads and saves find a row. An existing flag is written back unchanged.
		    	Boolean adSchedulerStatus = false;
                        adSchedulerStatus = SyMUtil.getADSchedulersettings("IS_SCHEDULER_ENABLE");
                        if(adSchedulerStatus == null)
                        {
                            SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE",false);
                            adSchedulerStatus = SyMUtil.getADSchedulersettings("IS_SCHEDULER_ENABLE");

                        }
                        else
                        {    
                        SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE",adSchedulerStatus);
                        }
			request.setAttribute("enableADScheduler",adSchedulerStatus);
			
			// to set the values of the scheduler suppose its set. 
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson("ADUpdateScheduler", request, false, false, false);
			
			// Inner joins through ViewParams, ReportSubCategory and ReportCategory, so a report
			// queued for email shows up only if it has a title, a subcategory and a category.
			SelectQuery query = new SelectQueryImpl(Table.getTable("ReportsToEmail"));
			Column c1 = Column.getColumn("ReportsToEmail", "VIEW_ID");
			Column c2 = Column.getColumn("ViewParams", "TITLE");
			Column c3 = Column.getColumn("ReportCategory", "CATEGORY_NAME");
			Column c4 = Column.getColumn("ViewParams", "VIEW_ID");
			Column c5 = Column.getColumn("ReportCategory", "CATEGORY_ID");
			ArrayList colList = new ArrayList();
			colList.add(c1);
			colList.add(c2);
			colList.add(c3);
			colList.add(c4);
			colList.add(c5);
			query.addSelectColumns(colList);
			Join join = new Join ("ReportsToEmail","ViewParams",new String []{"VIEW_ID"},new String []{"VIEW_ID"},Join.INNER_JOIN);
			query.addJoin(join);
			query.addJoin( new Join("ViewParams","ReportSubCategory",new String []{"SUB_CATEGORY_ID"},new String []{"SUB_CATEGORY_ID"},Join.INNER_JOIN));
			query.addJoin(new  Join("ReportSubCategory","ReportCategory",new String []{"CATEGORY_ID"},new String []{"CATEGORY_ID"},Join.INNER_JOIN));
			
			List viewId = new ArrayList();
			List viewname = new ArrayList();
			List categoryname = new ArrayList();
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			// The three lists are filled in step, so the same index gives one report's id, title
			// and category on the page.
			while(ds.next()){
		    Integer vid = (Integer)ds.getValue("VIEW_ID");
			String viewid = vid.toString();
			String title= (String)ds.getValue("TITLE");
			String categname = (String)ds.getValue("CATEGORY_NAME");
			viewId.add(viewid);
			viewname.add(title);
			categoryname.add(categname);
			}
			request.setAttribute("reportname",viewname);
			request.setAttribute("categoryname",categoryname);
			request.setAttribute("reportid",viewId);
			ds.close();
			// ******	// to show values in email tab **********
			SelectQuery emailquery = new SelectQueryImpl(Table.getTable("ReportsToEmailDetails"));
			// Reads the stored email details. saveScheduledValues keeps this table to a single
			// row, and if several rows exist the loop keeps the last one. With no rows all four
			// values stay empty strings.
			Column col1 = Column.getColumn("ReportsToEmailDetails", "TOADDRESSES");
			Column col2 = Column.getColumn("ReportsToEmailDetails", "SUBJECT");
			Column col3 = Column.getColumn("ReportsToEmailDetails", "DESCDETAIL");
			Column col4 = Column.getColumn("ReportsToEmailDetails", "FROMADDRESS");
			ArrayList emailcolList = new ArrayList();
			emailcolList.add(col1);
			emailcolList.add(col2);
			emailcolList.add(col3);
			emailcolList.add(col4);
			emailquery.addSelectColumns(emailcolList);
			ds = relapi.executeQuery(emailquery, conn);
			String eid="";
			String sub="";
			String desc="";
			String fromadd="";
			Boolean showEmailTab = false;
			while(ds.next()){
			eid = (String)ds.getValue("TOADDRESSES");
			sub= (String)ds.getValue("SUBJECT");
			desc = (String)ds.getValue("DESCDETAIL");
			fromadd = (String)ds.getValue("FROMADDRESS");
			}
			 // The email option comes from the first ADSchedulersettings row. If that table is
			 // empty, showEmailTab stays false.
			 SelectQuery  enableEmailSettingQuery = new SelectQueryImpl(Table.getTable("ADSchedulersettings"));
			 enableEmailSettingQuery.addSelectColumn(new Column(null, "*"));
			 DataObject EmailSettingDO = SyMUtil.getPersistence().get(enableEmailSettingQuery);
			 if(!EmailSettingDO.isEmpty()) {
				 showEmailTab = (Boolean)EmailSettingDO.getFirstValue("ADSchedulersettings", "IS_REPORT_EMAIL_ENABLE");
			 }
	
			// The email fields go into the form only when email is on. A blank sender falls back
			// to a fixed default address, and a blank subject falls back to a fixed summary title.
			if(showEmailTab){
			if((fromadd!=null) && (!(fromadd.equals("")))){
				dynaForm.set("FROMADDRESS", fromadd);
			}
			else{
				fromadd = "noreply@domainname.com";
				dynaForm.set("FROMADDRESS", fromadd);
			}
			dynaForm.set("EMAILID_LIST", eid);
			if((sub!=null) && (!(sub.equals("")))){
				dynaForm.set("SUBJECT_INFO",(sub));
			}
			else{
				dynaForm.set("SUBJECT_INFO", "ADReports Update Summary");
			}
			dynaForm.set("DESCRIPTION_INFO", (desc));
	
			dynaForm.set("ISSHOWEMAILTAB", showEmailTab);
	
			}
			ds.close();

		} 
		catch (Exception e) {
			logger.log(Level.WARNING,"Exception while loading personalise page",e);
			return SYMClientUtil.handleException(new SyMException(1002, e),request, actionmapping, "configFailure");
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				logger.log(Level.WARNING,"Could not Close the Connection... ",e);
			}
		}
		return actionmapping.findForward("reportSettings");
	}
	
	/**
	 * Shows the user logon and power report settings. The page is reached from the Admin tab by
	 * default, or from the Reports tab when fromTab is "Report" as a parameter or a request
	 * attribute. The tab changes the selected tab, the breadcrumb link and the forward name.
	 */
	public ActionForward showUserLogonSettingsPage(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		String forwardURl = "userlogonReportSettings"; 
		try{
			DynaActionForm dynaForm = (DynaActionForm)actionform;
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			boolean isUserLogonEnabled = UserLogonUtil.getInstance().isUserLogonEnabled(customerId);
			int historyPeriod = UserLogonUtil.getInstance().getUserLogonHistory(customerId);
			dynaForm.set("ENABLE_USER_LOGON_REPORT", isUserLogonEnabled);
			dynaForm.set("USER_LOGON_HISTORY_PERIOD", historyPeriod);
            dynaForm.set("ENABLE_POWER_REPORT", SYMReportUtil.isPowerReportEnabled(customerId));
            String breadCrumbLink = "/adminPage.do?actionToCall=showAdminTab";
			request.getSession().setAttribute("selectedTab", "Admin");
            // The attribute check covers the forward from saveUserLogonValues, which sets fromTab
            // on the same request instead of sending a new parameter.
            if("Report".equals(request.getParameter("fromTab")) || "Report".equals(request.getAttribute("fromTab"))) {
                request.getSession().setAttribute("selectedTab", "Reports");
                breadCrumbLink = "/reportTab.do?actionToCall=showReportTab";
            	forwardURl = "userlogonReportSettings1";
            }
			request.setAttribute("selectedTreeElem", "userlogonSettings");
            request.setAttribute("breadCrumbLink", breadCrumbLink);
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"Exception while loading personalise page",e);
			return SYMClientUtil.handleException(new SyMException(1002, e),request, actionmapping, "configFailure");
		}
		return actionmapping.findForward(forwardURl);
	}
	
	/**
	 * Saves the logon report option, its history period and the power report option for the
	 * current customer. It creates or updates that customer's ADUserLogonConfig row, starts or
	 * stops tracking when the option flips, trims history when the period shrinks, and updates
	 * agent settings. Errors are reported through the Message attribute, and control always
	 * returns to showUserLogonSettingsPage.
	 */
	public ActionForward saveUserLogonValues(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
	{
		request.getSession().setAttribute("selectedTab", "Admin");
		try{
			DynaActionForm dynaForm = (DynaActionForm)actionform;
			Boolean userLogonOption = (Boolean)dynaForm.get("ENABLE_USER_LOGON_REPORT");
			Integer historyPeriod = (Integer)dynaForm.get("USER_LOGON_HISTORY_PERIOD");
            Boolean powerOption = (Boolean)dynaForm.get("ENABLE_POWER_REPORT");
			Long currentTime = System.currentTimeMillis();
			String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			Long customerId = MSPWebClientUtil.getCustomerID(request);
            
            // The power report toggle is saved before the logon config, so it takes effect even if
            // a later step fails.
            SYMReportUtil.togglePowerReport(powerOption, userName, customerId);
			Persistence persistence = SyMUtil.getPersistence();
			// Each customer has at most the one config row that this criteria finds.
			Criteria custCriteria = new Criteria(Column.getColumn("ADUserLogonConfig", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("ADUserLogonConfig", custCriteria);
			// There is no config row for this customer yet, so a new one is created with the
			// tracking start time set to now and tracking is enabled only when the submitted
			// option is on.
			if(dataObject.isEmpty()){
				Row userlogonconfigrow = new Row("ADUserLogonConfig");
				userlogonconfigrow.set("IS_ENABLED", userLogonOption);
				userlogonconfigrow.set("USER_LOGON_HISTORY", historyPeriod);
				userlogonconfigrow.set("LOGON_TRACKING_START_TIME", currentTime);
				userlogonconfigrow.set("CUSTOMER_ID", customerId);
				dataObject.addRow(userlogonconfigrow);
				persistence.add(dataObject);
				if(userLogonOption){
					UserLogonUtil.getInstance().enableUserLogonTracking(customerId);
				}
			}
			
			else {
				// Keeps the stored values before overwriting them; the steps below compare old
				// against new.
				Row userlogonconfigrow = dataObject.getRow("ADUserLogonConfig");
				Boolean existingUserLogonOption = (Boolean) userlogonconfigrow.get("IS_ENABLED");
				Integer existingUserLogonHistory = (Integer) userlogonconfigrow.get("USER_LOGON_HISTORY");
				userlogonconfigrow.set("IS_ENABLED", userLogonOption);
				userlogonconfigrow.set("USER_LOGON_HISTORY", historyPeriod);
				// XOR is true only when the option changes. The start time is reset only on a
				// change from off to on, so saving again while enabled keeps the original tracking
				// start.
				if(existingUserLogonOption ^ userLogonOption){
					//to change the time only once when we enabling User Logon Report
					if(userLogonOption ){
						userlogonconfigrow.set("LOGON_TRACKING_START_TIME", currentTime);
						UserLogonUtil.getInstance().enableUserLogonTracking(customerId);
					}
				}
				// The row is saved before the disable cleanup and message changes, so those steps
				// run against the new setting.
				dataObject.updateRow(userlogonconfigrow);
				persistence.update(dataObject);
				if(existingUserLogonOption ^ userLogonOption){
					// Turning the report off stops tracking, clears history up to now, shows the
					// "not enabled" message again, and removes old history.
					if(!userLogonOption){
						UserLogonUtil.getInstance().disableUserLogonTracking(customerId);
						UserLogonUtil.getInstance().cleanUserLogonHistory(customerId, Long.valueOf(System.currentTimeMillis()));
						UserLogonUtil.getInstance().cleanOldUserLogonHistory(customerId, System.currentTimeMillis());
						MessageProvider.getInstance().unhideMessage("USER_LOGON_REP_NOT_ENABLE",customerId);
					}
					else {
						MessageProvider.getInstance().hideMessage("USER_LOGON_REP_NOT_ENABLE",customerId);
						// Turning it on hides the "not enabled" message. The workgroup message is
						// shown or hidden from what userlogonRepCheck returns for the customer.
						Boolean isOldRepHandlingReqd = SYMReportUtil.userlogonRepCheck(customerId);
						if(isOldRepHandlingReqd){
							MessageProvider.getInstance().unhideMessage("USER_LOGON_REP_FOR_WORKGROUP",customerId);
						}
						else {
							MessageProvider.getInstance().hideMessage("USER_LOGON_REP_FOR_WORKGROUP",customerId);
						}
					}
				}
				// History is trimmed only when the period gets shorter. For example, changing from
				// 30 to 7 cleans with 7, while changing from 7 to 30 does nothing.
				if(existingUserLogonHistory.intValue() > historyPeriod.intValue()){
					UserLogonUtil.getInstance().cleanUserLogonHistory(customerId, historyPeriod.intValue());
				}
				
				String userLogonReportEnabledI18N = "dc.reports.userLogon_reports_enabled";
				String userLogonReportDisabledI18N = "dc.reports.userLogon_reports_disabled";
				// An event is logged only on a real change, off to on or on to off. Saving the
				// same state logs nothing.
				if(!existingUserLogonOption && userLogonOption){
					DCEventLogUtil.getInstance().addEvent(EventConstant.USERLOGON_REPORT_ENABLED, userName, null, userLogonReportEnabledI18N, "", true, customerId);
				}
				else if(existingUserLogonOption && !userLogonOption){
					DCEventLogUtil.getInstance().addEvent(EventConstant.USERLOGON_REPORT_DISABLED, userName, null, userLogonReportDisabledI18N, "", true, customerId);
				}
			}
            
            // When the page was opened from the Reports tab, this sets the fromTab attribute that
            // showUserLogonSettingsPage reads after the forward.
            String breadcrum = request.getParameter("breadcrum");
            if(breadcrum.contains("showReportTab")){
                request.setAttribute("fromTab","Report");
             }
			
			// The agent-side menu flag follows the logon option on every save, whether or not the
			// option changed.
			Properties props = new Properties();
			props.setProperty("SHOW_USER_LOGON_MENU", userLogonOption.toString());
			props.put("CUSTOMER_ID", customerId);
			AgentSettingsUtil.addOrUpdateAgentSettings(props); 
			logger.log(Level.INFO,"customerId :"+customerId);
			request.setAttribute("Message",I18N.getMsg("dc.admin.userlogon_saved_success", new Object[0]));
		} 
		catch(Exception e){
			logger.log(Level.WARNING,"Failure while saving Reports Settings",e);
			request.setAttribute("Message","Failure while saving Reports Settings");	
		}
		return new ActionForward("/reportSettings.do?actionToCall=showUserLogonSettingsPage");
	}
	
	
        /**
         * Saves the AD report settings. It adds and removes domains in the update scope, enables
         * or disables the AD update scheduler and stores its flag, logs scheduler state changes,
         * replaces the email details row, and rebuilds ReportsToEmail from ReportsToEmailTemp. The
         * email and report-list steps each catch their own errors, so a failure there does not
         * stop the other steps or change the success message.
         */
        public ActionForward saveScheduledValues(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		request.getSession().setAttribute("selectedTab", "Admin");
		try {
		SchedulerUtil utilforRep = new SchedulerUtil();
		String workflowName = null;
		String schedulerName = null;
		String workEngineId = null;
		DynaActionForm dynaForm = (DynaActionForm)form; 
		logger.log(Level.FINEST,"Inside saveScheduledValues dynaForm : "+dynaForm);	
		Long customerID = MSPWebClientUtil.getCustomerID(request);

                workflowName = "ADUpdateTask";

		schedulerName = "ADUpdateScheduler";
		workEngineId = "DesktopCentral";
				
				String email = null;
				Long taskId = null;
				String operationType = String.valueOf(50);
				String jsonString="";
				
//				For setting the report update type
				int updateType = 0;
				// The checkbox becomes the stored update type that showSettingsPage reads back:
				// 5001 when checked, 5000 when not.
				Boolean updateOnlyModified = (Boolean)dynaForm.get("UPDATE_ONLY_MODIFIED");
				if(updateOnlyModified){
					updateType = 5001;
				}
				else{
					updateType = 5000;
				}
				
//				updating domains into ADUpdateScope table.
				Boolean enableAD = false;
				// DOMAINS_TO_ADD and DOMAINS_TO_REMOVE are ";"-separated names. Both use the same
				// update type, and an empty or null value skips that step.
				String domains = (String)dynaForm.get("DOMAINS_TO_ADD");
				if(domains != null && !(domains.equals(""))){
					updateDomainsToDB(domains,"Add",updateType);
					enableAD = true;
				}
				domains = (String)dynaForm.get("DOMAINS_TO_REMOVE");
				if(domains != null && !(domains.equals(""))){
					updateDomainsToDB(domains,"Remove",updateType);
				}
				// Only the exact string "true" enables the scheduler and builds a schedule. Any
				// other value disables it and shows the not-scheduled message.
				String adSchedulerStatus =(String) dynaForm.get("ENABLEADSCHEDULER");
				schedulerName = "ADUpdateScheduler";
				if (adSchedulerStatus.equals("true"))
				{
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
				// The schedule arrives URL-encoded in the scheduleJsonObj request parameter, not
				// in the form, and is decoded as UTF-8 before it is parsed.
				if(request.getParameter("scheduleJsonObj")!=null){
					jsonString = request.getParameter("scheduleJsonObj");
					jsonString = URLDecoder.decode(jsonString,"UTF-8");						
					logger.log(Level.INFO, "jsonString is : "+jsonString);
				 }
				JSONObject scheduledValues = new JSONObject(jsonString);
				ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(scheduledValues,operationType,"ADUpdateTask","ADUpdateScheduler", workEngineId, workflowName, "com.adventnet.sym.server.activedir.task.ADUpdateTask", null, email, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), customerID, null);
				MessageProvider.getInstance().hideMessage("ADSYNC_NOT_SCHEDULE");
				}
				else
				{
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
				MessageProvider.getInstance().unhideMessage("ADSYNC_NOT_SCHEDULE");
                                }
				Boolean adSchedulerState = Boolean.valueOf(adSchedulerStatus);
				System.out.println("adSchedulerState  "+adSchedulerState);
				// The previous flag is read before the new one is stored, so the event log below
				// can tell a real change from a repeat save.
				Boolean prevState= SyMUtil.getADSchedulersettings("IS_SCHEDULER_ENABLE");
				SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE",adSchedulerState); 
	
			request.setAttribute("Message",I18N.getMsg("dc.admin.ADRep.report_saved_success", new Object[0]));
			String adSchedulerEnabledI18N = "dc.reports.adScheduler_enabled";
			String adSchedulerDisabledI18N = "dc.reports.adScheduler_disabled";
	
			String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			if(adSchedulerState && !prevState){
				DCEventLogUtil.getInstance().addEvent(EventConstant.AD_REPORT_SCHEDULER_ENABLED, owner, null, adSchedulerEnabledI18N, "", true, customerID);
			}
			else if(!adSchedulerState && prevState){
				DCEventLogUtil.getInstance().addEvent(EventConstant.AD_REPORT_SCHEDULER_DISABLED, owner, null, adSchedulerDisabledI18N, "", true, customerID);
			}
			
			// to add table "ReportsToEmailDetails"
			try {
				// Deletes every ReportsToEmailDetails row and then adds one new row, so the table
				// always holds the latest details only.
				Persistence per = (Persistence)BeanUtil.lookup("Persistence");
				DataObject d = per.get("ReportsToEmailDetails", (Criteria)null);
				d.deleteRows("ReportsToEmailDetails", (Criteria)null);
				  per.update(d);
				String description = (String)dynaForm.get("DESCRIPTION_INFO");
				String subj = (String)dynaForm.get("SUBJECT_INFO");
				String toaddr = (String)dynaForm.get("EMAILID_LIST");
				String fromadd = (String)dynaForm.get("FROMADDRESS");
				System.out.println("From ADDRESS "+fromadd);
				Boolean isshowEmailTab = (Boolean)dynaForm.get("ISSHOWEMAILTAB");
				System.out.println("Status : "+isshowEmailTab+"  ");
				// Null description, subject and recipient values are stored as empty strings. The
				// sender is stored as posted.
				if(description==null){
					description = "";
				}
				if(subj==null){
					subj="";
				}
				if(toaddr==null){
					toaddr="";
				}
				Row r= new Row("ReportsToEmailDetails");
				r.set("TOADDRESSES",toaddr);
				r.set("SUBJECT",subj);
				r.set("DESCDETAIL",description);
				r.set("FROMADDRESS",fromadd);
				d.addRow(r);
				per.update(d);
				// The email-enabled flag is saved with the details, and showSettingsPage uses it
				// to decide whether to fill the email fields.
				SyMUtil.updateADSchedulersettings("IS_REPORT_EMAIL_ENABLE",isshowEmailTab);
			}
			catch(Exception ee){
				logger.log(Level.WARNING,"Error -- to add values in ReportsToEmailDetails", ee);
			}
			
			// to retrieve values from "ReportsToEmailTemp" and copy it to "ReportsToEmail"
			List list = null; 
			Integer view_id= null;
			try
			{	
			// Collects the view ids staged in ReportsToEmailTemp. If this read fails, the list
			// stays empty and the rebuild below leaves ReportsToEmail with no rows.
			list = new ArrayList();
			SelectQuery query = new SelectQueryImpl(Table.getTable("ReportsToEmailTemp"));
			query.addSelectColumn(Column.getColumn("ReportsToEmailTemp", "*")); 
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			if(!dataObject.isEmpty())
			{	
			Iterator it = dataObject.getRows("ReportsToEmailTemp");
			while(it.hasNext())
			{
			Row row = (Row)it.next();
			if(row!=null)
			view_id = (Integer)row.get("VIEW_ID");
			list.add(view_id);
			}	
			}	
			}
			catch(Exception ee){
			logger.log(Level.WARNING,"Error in Retrieving data from ReportsToEmailTemp to ReportsToEmail ", ee);
			}
			
			DataObject d = null;
			try
			{
			Persistence per = (Persistence)BeanUtil.lookup("Persistence");
			// Clears ReportsToEmail and inserts one row for each staged id, saving after each
			// insert.
			d = per.get("ReportsToEmail", (Criteria)null);
			d.deleteRows("ReportsToEmail", (Criteria)null);
			per.update(d);
			for(int i=0;i<list.size();i++){
					Row r= new Row("ReportsToEmail");
					r.set("VIEW_ID", list.get(i));
					d.addRow(r);
					per.update(d);
			}
			}
			catch(Exception ee)
			{
			logger.log(Level.WARNING,"Error in saveSelectedReports methods", ee);

			}
			
			String i18n = "dc.server.activedir.AD_Reports_scheduler_settings"; 
			String s = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()+"@@@"+SyMUtil.getDate(System.currentTimeMillis());
			} catch(Exception e){
			logger.log(Level.WARNING,"Failure while saving Reports Settings",e);
			request.setAttribute("Message","Failure while saving Reports Settings");	
		}
			// Whatever the outcome, control returns to showSettingsPage with the Message attribute
			// set.
			return new ActionForward("/reportSettings.do?actionToCall=showSettingsPage");

	}
	
	/**
	 * Drops the settings form from the session so the next visit starts with fresh values.
	 * Returning null tells Struts that no forward is needed.
	 */
	public ActionForward clearParams(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		try{
			DynaActionForm form  = (DynaActionForm)request.getSession().getAttribute("reportSettingsForm");
			request.getSession().removeAttribute("reportSettingsForm");
		}catch (Exception e) {
			logger.log(Level.WARNING,"Exception while clearing session parameters",e);
		}
		
		return null;
	}
	 
	/**
	 * Copies the domain names into a list and builds XML from them. The HTML step runs only when
	 * generateXML returns 1, and sendEmail is called either way. Errors are logged and not
	 * rethrown.
	 */
	public void sendEmailReports(Iterator domainnames){
		try{
	ArrayList emaildomainlist = new ArrayList();
	while (domainnames.hasNext()){
		emaildomainlist.add(domainnames.next());
	}
	int status = ADReportEmailHandler.generateXML(emaildomainlist);
	if(status==1){
		ADReportEmailHandler.generateXMLToHTML();
	}
	ADReportEmailHandler.sendEmail();
	}
	catch(Exception ee){
		logger.log(Level.WARNING,"Error is    ", ee);
	} 
	}
	
	/**
	 * Splits the ";"-separated names and calls addOrUpdateADUpdateScope once per name, with true
	 * for "Add" and false for any other operation. For example, "a;b" with "Remove" makes two
	 * calls, each with false.
	 */
	private void updateDomainsToDB(String domains,String operationType,int updateType) throws SyMException{
		logger.log(Level.FINEST,"Inside updateDomainsToDB method.., Domains :"+domains);
		String [] domainNames = domains.split(";");
		if(operationType.equals("Add")){
			for (int i = 0; i < domainNames.length; i++) {
				ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainNames[i],updateType, true);
			}
		}
		else{
			for (int i = 0; i < domainNames.length; i++) {
				ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainNames[i],updateType, false);
			}
		}
	}
}
