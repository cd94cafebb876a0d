/*
 * Struts dispatch handlers for scheduled reports. They load the schedule form, answer the form's
 * background requests with plain-text report lists, and save a schedule with its reports, criteria
 * and filters to the database. They also remove schedules, run them on demand and store the
 * history period. Each handler reads request parameters and either sets request attributes and
 * returns a forward, or writes straight to the response and returns null. The only shared state is
 * the static logger. Editing, removing or running an existing task goes ahead only if the user is
 * an admin or DCScheduleReportUtil.taskBelongsToUser accepts the task.
 */
package com.adventnet.sym.webclient.reports.schedulereport;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.devicemanagement.framework.webclient.settings.SettingsUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleReportAction extends DispatchAction
{
	/**
	 * Shared logger for all handlers. Some handlers declare a local PrintWriter also named out
	 * inside their try block; their catch blocks fall outside that scope and so log through this
	 * logger.
	 */
	private static Logger out = Logger.getLogger("ScheduleReportLogger"); //No I18N
	public ScheduleReportAction(){
		super();
	}
	

	/**
	 * Prepares the empty schedule form. It always returns the showScheduleReport forward, even
	 * when a step throws, so the page may render with only the attributes set before the failure.
	 */
	public ActionForward showScheduleReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
	try {
		out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.showScheduleReport()"); //No I18N
		request.setAttribute("isedit",Boolean.valueOf(false)); //No I18N
		// Query reports are offered to every user outside MSP mode, but only to admins in MSP
		// mode.
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(isMSP){
			if((SYMClientUtil.getInstance().isUserInAdminRole(request))){
				request.setAttribute("SHOW_QUERY_REPORT", "true");//No I18N
			}
		}else{
			request.setAttribute("SHOW_QUERY_REPORT", "true");//No I18N
		}
		int exportType = ExportSettingsUtil.getScheduleExportRedactType();//No I18N
		request.setAttribute("ExportType", exportType);//No I18N
		request.setAttribute("isPasswordMandatory",ExportSettingsUtil.isPasswordMandatory());//No I18N
		request.setAttribute("isAdmin",SYMClientUtil.isUserInAdminRole(request));//No I18N
		// Export type 4 lets the user choose the redact type, so the page also gets the
		// admin-allowed choices and the user's previous choice.
		if(exportType == 4)
		{
			request.setAttribute("possibleTypes",ExportSettingsUtil.getAdminSelectedScheduleReportRedactTypeForUser());//No I18N
			request.setAttribute("previousSelectedType",ExportSettingsUtil.getUserSpecifiedRedactType(SYMClientUtil.getCurrentlyLoggedInUserID(request)));//No I18N
		}
		if(SettingsUtil.isNATConfigured()){
			request.setAttribute("NATConfigured", "true"); //No I18N
	    	}
		// Passes a null schedule name because no schedule exists yet for a new form.
		ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null,request,Boolean.valueOf(true),Boolean.valueOf(false),Boolean.valueOf(true));
		request.setAttribute("selectedTab", "Reports"); //No I18N
		
		}catch (Exception ex) {
				out.log(Level.WARNING,"Exception while showing ScheduleReport Page",ex);//No I18N
		}		
			return mapping.findForward("showScheduleReport");		//No I18N
		}

		/**
		 * Checks whether a one-time run moment is still in the future and writes the text true or
		 * false as the whole response.
		 */
		public ActionForward isTime(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		try {
			out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.isTime()"); //No I18N
			String isCorrectTime = "true";//No I18N 
			String onceTime = request.getParameter("onceTime"); //No I18N
			// The form sends the value as MM/dd/yyyy, HH:mm. Dropping the comma and adding ":00"
			// makes it match the parse pattern MM/dd/yyyy HH:mm:ss.
			onceTime = onceTime.replace(",", ""); //No I18N
			onceTime = onceTime+":"+"00"; //No I18N

			long time = DateTimeUtil.dateInLong(onceTime,"MM/dd/yyyy HH:mm:ss"); //No I18N
			long currentTime = ApiFactoryProvider.getAuthUtilAccessAPI().getCurrentServerTime();

			// Compares against server time, not the browser's clock. A moment equal to now still
			// counts as correct, and only a strictly past moment gives false.
			if(currentTime > time) {
				isCorrectTime = "false"; //No I18N
				// Incorrect Time
			}//No I18N

			PrintWriter output = response.getWriter();
			output.print(isCorrectTime); //No I18N
		}catch (Exception ex) {
				out.log(Level.WARNING,"Exception in showing schedule report page",ex); //No I18N
		}
			return null;
		}

		/**
		 * Builds the comma-separated list of predefined reports for one category. The form script
		 * splits the result on "," and "::".
		 */
		public ActionForward getReportList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		try {
			out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.getReportList()"); //No I18N
			 String reportList = "";
			 String report = request.getParameter("reportCategory"); //No I18N
			 String selectedRep = request.getParameter("selectedReports"); //No I18N
			 // These are the view IDs that must not be offered for scheduling.
			 ArrayList excludedReports = (new ScheduleReportUtil()).getReportList();
			 out.log(Level.INFO,"report:"+excludedReports); //No I18N
 			 String edit = request.getParameter("isedit"); //No I18N
	                 out.log(Level.INFO,"Edit Type:"+edit); //No I18N
			 // reportCategory must be numeric. Otherwise parseInt throws and nothing is written.
			 int reportId = Integer.parseInt(report);
			 SelectQuery query = SYMReportUtil.getViewQuery(null); //Obtaining the view query.
			 String listName = SYMReportUtil.viewListWithSubCategoryName(); //Obtaining the display name based on the subcategory
			 // The map groups report rows by subcategory. Each value is a list of Hashtables that
			 // carry at least VIEW_ID and TITLE.
			 LinkedHashMap list1 = SYMReportUtil.getViewList(Integer.valueOf(reportId),null,listName,query);
			 	 
			 Iterator itr = list1.keySet().iterator();
			 while(itr.hasNext()){
				 ArrayList repList = (ArrayList) list1.get(itr.next());
				 for(int j=0;j<repList.size();j++){				 	
					 Hashtable reports = (Hashtable) repList.get(j); 
					 Integer Id = (Integer)reports.get("VIEW_ID");
					 // The criteria flag is appended to each entry so the form knows whether
					 // criteria can be set for that report.
					 boolean isCriApplicable = ReportCriteriaUtil.getInstance().isCriteriaApplicable(Id);
					 // excluded reports are not offered for scheduling
					 if(!(excludedReports.contains(Id))){
						 String viewId = Id.toString();
						 String name = (String)reports.get("TITLE");  //No I18N
						 // Each kept report adds viewId::title::flag followed by a comma. Titles
						 // containing "," or "::" would shift the fields when the client splits
						 // them.
						 reportList = reportList+viewId+ "::" +name+"::"+isCriApplicable+",";
					 }
				 }
			 }
			// Last entry marks the list as predefined reports, followed by the edit flag and the selected reports
			 reportList  = reportList+"predefined,"+"%,"+edit+","+selectedRep;  
			 out.log(Level.INFO,"Report List for response is generated:"+reportList); //No I18N
			 // From here to the end of the try block, out is this writer and no longer the logger.
			 PrintWriter out = response.getWriter();
			 response.setContentType("text/plain");
			 out.println(reportList);
		}catch (Exception ex) {
				out.log(Level.WARNING,"Exception in retriving Reports for predefined Reports",ex); //No I18N
		}
			 return null;
		}
		    
		 
			/**
			 * Saves a new or edited schedule. It reads all form fields, creates a scheduler entry,
			 * and writes the ScheduleRepTask row and one ScheduleRepToReportRel row per chosen
			 * report, plus criteria and filter rows. It then logs events and redirects to the
			 * schedule tab. Any exception is only logged, and the method then returns null without
			 * redirecting.
			 */
			public ActionForward executeScheduleReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws DataAccessException,Exception{
			 try{
				 		out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.executeScheduleReport()"); //No I18N
						Long taskId = null;
						// reportname, description, content and criteriaColsList must be present,
						// because a null value throws on trim or isEmpty and aborts the save.
						String reportName = request.getParameter("reportname").trim(); //No I18N
						String description = request.getParameter("description").trim(); //No I18N
						description = description.replace("\r",""); //No I18N
						String reportFormat = request.getParameter("reportformat"); //No I18N
						String attachFormat = request.getParameter("attachformat"); //No I18N
						String isEmailConfigured = request.getParameter("isEmailConfigured"); //No I18N
						String repList  = request.getParameter("selectedColList"); //No I18N
						String exportTypeString = request.getParameter("exportType"); //No I18N
						String useNATString = request.getParameter("useNAT"); //No I18N
						// selectedColList is split into report tokens.
						// DCScheduleReportUtil.getviewID and getType decode each token into a view
						// ID and a report type.
						String[] reportList  = repList.split(",");
						String sender  = request.getParameter("toaddress"); //No I18N
						String subject  = request.getParameter("subject"); //No I18N
						String content  = request.getParameter("content").trim(); //No I18N
						// reportformat, attachformat, attachlimit and exportType must be integers.
						// A NumberFormatException aborts the whole save.
						int repFormat = Integer.parseInt(reportFormat);
						int delFormat = Integer.parseInt(attachFormat);						
						String attLimit = request.getParameter("attachlimit"); //No I18N
						int attachLimit = Integer.parseInt(attLimit);
						String reportFilterList = request.getParameter("reportFilterList"); //No I18N
						int exportType = Integer.parseInt(exportTypeString);
						HashMap<Long, ArrayList<HashMap<String,String>>> criteriaColumnMap = new HashMap<Long, ArrayList<HashMap<String,String>>>();						
						String attachLimitFlag = request.getParameter("attachlimitflag"); //No I18N
						Boolean useNAT = false;														
						Long customerID = MSPWebClientUtil.getCustomerID(request);
						JSONObject filterDetails = null;
						out.log(Level.INFO, "Criteria '" + request.getParameter("criteriaColsList") + "'");//No I18N
                      					// An empty string means no criteria, and the criteria map
                      					// then stays empty.
                      					if(!(request.getParameter("criteriaColsList").isEmpty()))
                                        {
                                                JSONArray criteriaColDetails = new JSONArray(request.getParameter("criteriaColsList"));//No I18N
                                                if(criteriaColDetails != null)
                                                {                                                
                                                        // The resulting map is keyed by view ID. Each value
                                                        // is a list of criteria maps with COLUMN_ID,
                                                        // SEARCH_VALUE, SEARCH_VALUE_2, COMPARATOR,
                                                        // CRITERIA_ORDER and an optional LOGICAL_OPERATOR.
                                                        criteriaColumnMap = ReportCriteriaUtil.getInstance().convertCriteriaJsonToHash(criteriaColDetails);
                                                        out.log(Level.INFO, "Criteria set for schedule report is {0}", criteriaColumnMap);//No I18N
                                                }
                                                else
                                                {
                                                        out.log(Level.INFO, "No criteria set by user for scheduled report");//No I18N
                                                }
                                        }
					if(useNATString != null){
					 	// A checkbox that is checked posts "on". When the parameter is absent,
					 	// useNAT stays false.
					 	useNAT = useNATString.equalsIgnoreCase("on");
					}
					if(reportFilterList != null ){
					  		// The filter JSON is keyed by view ID as a string, and each value
					  		// holds a filterId.
					  		filterDetails = new JSONObject(reportFilterList);
							if(filterDetails.length() != 0 ){
								out.log(Level.INFO, "Filter set for schedule report is {0}", reportFilterList); //No I18N
							} else {
								out.log(Level.INFO, "No Filter set by the user for schedule report");//No I18N
							}
					}					
					 String taskIdStr = request.getParameter("taskID"); //No I18N
					 // Both "" and "-1" mean a new schedule, so taskId stays null and the create
					 // event is logged later.
					 if(taskIdStr != null && !"".equals(taskIdStr) && !"-1".equals(taskIdStr))//No I18N
					 {
					 	taskId = new Long(taskIdStr);									
					 }
					 // To delete the old schedule for edit report
					 if(taskId != null) {
								   boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
								   if(isAdmin || DCScheduleReportUtil.taskBelongsToUser( taskId) ){
									SchedulerInfo.getInstance().removeScheduleForTask(taskId);
									}								     
								   out.log(Level.FINE, "Successfully removed schedule for task : "+taskId);//No I18N
					}
					String workEngineId = "DesktopCentral"; //No I18N
					String workflowName = "DCScheduleReport"; //No I18N
					// The current time in milliseconds makes the schedule name unique per request.
					// The task shown to users is named after reportName.
					String scheduleName = "scheduleShutdown_"+System.currentTimeMillis(); //No I18N
					String jsonString = "";
					if (request.getParameter("scheduleJsonObj") != null) {
						 jsonString = request.getParameter("scheduleJsonObj");
						 // The schedule JSON arrives URL-encoded. If the parameter is missing, the
						 // empty string cannot be parsed as a JSONObject, and the save stops here.
						 jsonString = URLDecoder.decode(jsonString,"UTF-8");
					}
					JSONObject schedulerJson = new JSONObject(jsonString);
					String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();				
						if(CustomerInfoUtil.getInstance().isSAS()){
							 loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
						} 				                                
						// Registers ScheduleReportTask as the class the scheduler runs. The
						// returned ID is the key for every row written below.
						Long task_id = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, "2", reportName, scheduleName, workEngineId, workflowName, "com.adventnet.sym.webclient.reports.schedulereport.ScheduleReportTask", null, null, loginName, CustomerInfoUtil.getInstance().getCustomerId(), null, Boolean.TRUE);

					 Persistence dbpersistence = SyMUtil.getPersistence();
					 // Under export type 4 the stored redact type is the user's radio choice, so
					 // exportRadioBtn must then hold an integer.
					 if (exportType == 4) {
						 exportType = Integer.parseInt(request.getParameter("exportRadioBtn"));//No I18N
					 }
					 DataObject dbDO = dbpersistence.constructDataObject();
					 Row scheduleRepTask = new Row("ScheduleRepTask");
					 scheduleRepTask.set("TASK_ID",task_id);
					 scheduleRepTask.set("CUSTOMER_ID",customerID);
					 scheduleRepTask.set("REPORT_FORMAT",Integer.valueOf(repFormat));
					 scheduleRepTask.set("DELIVERY_FORMAT",Integer.valueOf(delFormat));
					 scheduleRepTask.set("EMAIL_ADDRESS",sender);
					 scheduleRepTask.set("SUBJECT",subject);
					 scheduleRepTask.set("CONTENT",content);
					 scheduleRepTask.set("DESCRIPTION",description); //No I18N
					 scheduleRepTask.set("ATTACHMENT_LIMIT",Integer.valueOf(attachLimit));
					 scheduleRepTask.set("DELIVERY_FLAG",Boolean.valueOf(attachLimitFlag));			 
					 scheduleRepTask.set("DELIVERY_FLAG",Boolean.valueOf(attachLimitFlag));
					 scheduleRepTask.set("REDACT_TYPE", Integer.valueOf(exportType));
					 scheduleRepTask.set("USE_NAT_LINK",useNAT); //No I18N
					 dbDO.addRow(scheduleRepTask);
					 // The task row is saved first, before any report rows reference its TASK_ID.
					 dbpersistence.update(dbDO);
					 DCScheduleReportUtil dcScheduleReportUtil = new DCScheduleReportUtil();				
					 out.log(Level.FINE,"Data object scheduleRepTask "+dbDO); //No I18N
					// For each selected report, the loop adds its relation row, its criteria rows
					// and its filter link to the same data object, then saves.
					for(int i=0;i<reportList.length;i++)
					{
						Row scheduleRep = new Row("ScheduleRepToReportRel"); //No I18N
						long view_id = dcScheduleReportUtil.getviewID(reportList[i]);
						long reportType = dcScheduleReportUtil.getType(reportList[i]);
						scheduleRep.set("REPORT_ID",Long.valueOf(view_id));
						scheduleRep.set("TASK_ID",task_id);
						scheduleRep.set("REPORT_TYPE",Integer.valueOf((int)reportType));
						dbDO.addRow(scheduleRep);
						if(!criteriaColumnMap.isEmpty()){
						// Criteria are looked up by the decoded view ID. Reports with no entry in
						// the map get no criteria rows.
						ArrayList<HashMap<String, String>> criteriaList = criteriaColumnMap.get(view_id);
						if(criteriaList != null){
										for(int j=0;j<criteriaList.size(); j++){
												HashMap<String, String> critValues = criteriaList.get(j);
												// Each criterion gets a CriteriaColumnDetails row
												// and an SRToCriteriaRel row. The relation row takes
												// its IDs from the report row and the criteria row,
												// both of which are already part of the data object.
												Row criteriaDetails = new Row("CriteriaColumnDetails");
												Row scheduleCriteria = new Row("SRToCriteriaRel"); //No I18N
												scheduleCriteria.set("SCHEDULE_REP_ID", scheduleRep.get("SCHEDULE_REP_ID"));
												scheduleCriteria.set("CRITERIA_COLUMN_ID",criteriaDetails.get("CRITERIA_COLUMN_ID"));
												criteriaDetails.set("COLUMN_ID", critValues.get("COLUMN_ID"));
												criteriaDetails.set("SEARCH_VALUE", critValues.get("SEARCH_VALUE"));
						 						criteriaDetails.set("SEARCH_VALUE_2", critValues.get("SEARCH_VALUE_2")); //No I18N
												criteriaDetails.set("COMPARATOR", critValues.get("COMPARATOR"));
												// Criteria saved here are never negated.
												criteriaDetails.set("IS_NEGATED","false"); //No I18N
												criteriaDetails.set("CRITERIA_ORDER", critValues.get("CRITERIA_ORDER")); //No I18N
												// LOGICAL_OPERATOR is set only when the form sent
												// one, so that column is otherwise left unset.
												if (critValues.get("LOGICAL_OPERATOR") != null) {
													criteriaDetails.set("LOGICAL_OPERATOR", critValues.get("LOGICAL_OPERATOR")); //No I18N
												}
												dbDO.addRow(criteriaDetails);
												dbDO.addRow(scheduleCriteria);
									}
							   }
						}
						if(filterDetails != null && filterDetails.length() != 0  && filterDetails.has(String.valueOf(view_id))){
							JSONObject scheduleRepFilterDetails = (JSONObject)filterDetails.get(String.valueOf(view_id));
							// The cast requires org.json to hold filterId as an Integer, and the
							// value is then widened to Long for the FILTER_ID column.
							Long  filterId = Long.valueOf(((Integer)scheduleRepFilterDetails.get("filterId")).intValue());
 							Row filterSRRel = new Row("SRToFilterRel");
 							filterSRRel.set("FILTER_ID", filterId);
 							filterSRRel.set("SCHEDULE_REP_ID", scheduleRep.get("SCHEDULE_REP_ID"));
 							dbDO.addRow(filterSRRel);
						}
						//saving the datatobe added
						dbpersistence.update(dbDO);
					}
					out.log(Level.INFO,"Successfully added schedule details in db for taskid  : {0}",task_id); //No I18N
					String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					String i18n = "dc.rep.scheduleReport.schedule_created"; //No I18N
					String scheduleReportScheduledI18N = "dc.reports.schedule_report_scheduled"; //No I18N
					String scheduleReportModifiedI18N = "dc.reports.schedule_report_modified"; //No I18N
					// Event 121 is logged for every save. A second event then records either
					// creation or modification, depending on whether a task ID was posted.
					DCEventLogUtil.getInstance().addEvent(121,owner,null,i18n,"",true,customerID); //No I18N
					if(taskId==null){
						DCEventLogUtil.getInstance().addEvent(EventConstant.SCHEDULE_REPORT_CREATE,owner,null,scheduleReportScheduledI18N,reportName,true,customerID); //No I18N
					}
					else{
						DCEventLogUtil.getInstance().addEvent(EventConstant.SCHEDULE_REPORT_MODIFY,owner,null,scheduleReportModifiedI18N,reportName,true,customerID); //No I18N
					}					
					// The isEmailConfigured value received from the form is passed on unchanged in
					// the redirect URL.
					String fwdString = "/reportTab.do?actionToCall=showReportTab&showReportType=schedule&isEmailConifigured="+isEmailConfigured; //No I18N
					QuickLoadUtil.redirectURL(fwdString, request, response);
			 		
					 }catch (Exception ex) {
						out.log(Level.WARNING,"Exception in showing schedule report page",ex); //No I18N
				 	}
					return null;
			                }

					/**
					 * Writes true or false to tell the form whether a scheduled report with this
					 * name already exists.
					 */
					public ActionForward reportNameExist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
					try {
						out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.reportNameExist()"); //No I18N
						Boolean nameExist = false;
						String reportName = request.getParameter("reportName"); //No I18N
						nameExist = ScheduleReportUtil.getInstance().isReportNameExist(reportName);
						response.setContentType("text/html"); //No I18N
						PrintWriter output = response.getWriter();
						output.print(nameExist);
					}catch (Exception ex) {
						out.log(Level.WARNING,"Exception in showing schedule report page",ex); //No I18N
					}
					         return null;
					}

		            
                        /**
                        * This method will load the edit Scheduled task form.
                        */
                        
			public ActionForward editSchTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)throws ArrayStoreException
			{
  				// Loads the schedule form, filled in from an existing task when the user may see
  				// it. Otherwise it loads a blank new form.
  				try
 				{
 					out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.editSchTask()"); //No I18N
					boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
				 	// This is the same rule as in showScheduleReport: query reports for non-MSP
				 	// users, or for MSP admins.
				 	if(!isMSP || isAdmin){
    						request.setAttribute("SHOW_QUERY_REPORT", "true");// NO I18N
    					}
				
					if(SettingsUtil.isNATConfigured()){
						request.setAttribute("NATConfigured", "true"); //No I18N
				    	}
					request.setAttribute("selectedTab", "Reports"); //No I18N
					request.setAttribute("currentTime",Utils.getTime(Long.valueOf(System.currentTimeMillis())));
					String taskIDStr = request.getParameter("taskID"); //No I18N
					int exportType = ExportSettingsUtil.getScheduleExportRedactType();//No I18N
					request.setAttribute("ExportType", exportType);//No I18N
					request.setAttribute("isPasswordMandatory",ExportSettingsUtil.isPasswordMandatory());//No I18N
					request.setAttribute("isAdmin",SYMClientUtil.isUserInAdminRole(request));//No I18N			
					if(exportType == 4)
					{
						request.setAttribute("possibleTypes",ExportSettingsUtil.getAdminSelectedScheduleReportRedactTypeForUser());//No I18N
						// On edit, the previously chosen redact type comes from the stored task
						// rather than from the user's settings.
						request.setAttribute("previousSelectedType",ScheduleReportUtil.getRedactTypeFromTaskId(taskIDStr));//No I18N
					}
					if(taskIDStr != null && !"".equals(taskIDStr)) 
					{
						// A non-numeric taskID throws here, and the catch then forwards to the
						// configFailure page.
						Long taskID = new Long(taskIDStr);
						out.log(Level.INFO,"task ID is "+taskID+".  Request for edit task");//No I18N
						DCScheduleReportUtil dcScheduleReportUtil = new DCScheduleReportUtil();
						String scheduleName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskID);
						// A user who neither is an admin nor owns the task gets a blank form and
						// sees none of the task's details.
						if (isAdmin || DCScheduleReportUtil.taskBelongsToUser( taskID))
						{
							dcScheduleReportUtil.getTaskDetailsAndPopulateForm(request, taskID);							
							// The schedule fields are filled from the existing schedule name. The
							// flags differ from the ones used for the new-schedule page.
							ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName, request,true,false,false);
						}else{
							DCScheduleReportUtil.initialiseNewScheduleReport(request);
						}
					}
					else
					{
						DCScheduleReportUtil.initialiseNewScheduleReport(request);
					}
  				  return mapping.findForward("showScheduleReport");
  				}
 			catch (Exception exp)
			{
   				out.log(Level.WARNING,"Caught exception while loading schedule report page "+exp);//No I18N
				// Wraps the error as a SyMException with code 1002 and lets SYMClientUtil choose
				// the page to show for the configFailure mapping.
				return(SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure")); //No i18N
			}
		}

                /**
                * This method is called When Remove scheduled Task.
                */
                public ActionForward removeScheduledTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
                {
                // Removes one or more schedules and logs a delete event for each removal.
                // ScheduleReportUtil.getList turns the tasksToRemove parameter into a list of Long
                // task IDs.
                try {
		out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.removeScheduledTask()"); //No I18N
                 String tasksToRemove = request.getParameter("tasksToRemove"); //No I18N
		 boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
                 if(tasksToRemove != null && !"".equals(tasksToRemove))//No I18N
                 {	
                     List removeList  = ScheduleReportUtil.getInstance().getList(tasksToRemove);
                     out.log(Level.INFO,"Going to delete tasks {0}",removeList);//No I18N
                     String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                     Long customerID=MSPWebClientUtil.getCustomerID(request);
                     for(int index=0;index<removeList.size();index++)
                     {
                         Long taskID = (Long) removeList.get(index);
                         // The task name is read before the ownership check because the delete
                         // event needs it.
                         Row taskDetails = ScheduleReportUtil.getInstance().getTaskDetailsProperties(taskID);
                         String taskName=(String)taskDetails.get("TASKNAME");	
                         // Tasks are checked one at a time. The first task the user may not remove
                         // stops the loop and forwards to notAuthorized, and tasks earlier in the
                         // list stay removed.
                         if (isAdmin || DCScheduleReportUtil.taskBelongsToUser( taskID))
                         {
                             SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                             String scheduleReportDeletedI18N = "dc.reports.schedule_report_deleted";//No I18N
                             DCEventLogUtil.getInstance().addEvent(EventConstant.SCHEDULE_REPORT_DELETE,owner,null,scheduleReportDeletedI18N,taskName,true,customerID);
                         }
                         else
                         {
				request.setAttribute("setFooter", "false"); //NO I18N
				return mapping.findForward("notAuthorized");
                         }
                     }
                 }
                  out.log(Level.INFO,"successfully deleted tasks");//No I18N
                } catch (Exception exp) {
			out.log(Level.WARNING,"Caught exception while deleting scheduled report task {0}",exp);//No I18N
                }
                    // A successful removal writes no body and returns null, so the caller sees an
                    // empty response.
                    return null;
                }
                
                /**
                 * Starts an existing scheduled task right away, outside its schedule, for an admin
                 * or the task's owner.
                 */
                public ActionForward executeScheduledTaskNow(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response){
                try{
				out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.executeScheduledTaskNow()"); //No I18N
                 String taskIDStr = request.getParameter("TASK_ID"); //No I18N
                 String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                 Long customerID=MSPWebClientUtil.getCustomerID(request);
		 boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
                 // A missing TASK_ID returns null at once, with no response body and no event.
                 if(taskIDStr == null)
                     {
                             return null;
                     }
                 Long taskID = new Long(taskIDStr);
                 Properties shutdownProp = new Properties();
                  // The executor receives the task ID and ONDEMAND set to false.
                  shutdownProp.put("ONDEMAND",false); //No I18N
                  shutdownProp.put("TASK_ID",taskID); //No I18N
                 if (isAdmin || DCScheduleReportUtil.taskBelongsToUser( taskID) )
		 {
                  ScheduleReportTaskExecutor.executeTaskNow(shutdownProp);
                  out.log(Level.INFO,"Schedule Reports Task {0} has been initiated",taskID);//No I18N
                  // The task name for the execute event is read only after the run has been
                  // started.
                  Row taskDetails = ScheduleReportUtil.getInstance().getTaskDetailsProperties(taskID); 
                  String taskName=(String)taskDetails.get("TASKNAME");
                  String scheduleReportExecutedI18N = "dc.reports.schedule_report_executed";//No I18N
                  DCEventLogUtil.getInstance().addEvent(EventConstant.SCHEDULE_REPORT_EXECUTE,owner,null,scheduleReportExecutedI18N,taskName,true,customerID);
		 }
		 else
		 {
			request.setAttribute("setFooter", "false"); //NO I18N
 			return mapping.findForward("notAuthorized");
		 }
                 }catch (Exception exp) {
			 out.log(Level.WARNING,"Caught exception in executeScheduledTaskNow {0}",exp); //No I18N
                 }
                return null;
                }


		/**
		 * Maps the chosen report type to the value the form uses to request a report list. Type 1
		 * gives the numeric predefined category for the subcategory, type 2 gives custom and type
		 * 3 gives query. Any other type writes an empty string.
		 */
		public ActionForward getReportId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		Integer category_id = null;
		 String cat_id = "";
		try {
			out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.getReportId()"); //No I18N
			String subcatid = request.getParameter("subcategoryid"); //No I18N
			String reportType = request.getParameter("reportType"); //No I18N
			
			out.log(Level.INFO,"Schedule Reports Task for{0} has been initiated",reportType);//No I18N
			if(reportType.equalsIgnoreCase("1")){ // To get the report in the case of predefined report
			category_id = ScheduleReportUtil.getInstance().getScheduleReportId(subcatid);			
			// If no category is found for the subcategory, toString on null throws and nothing is
			// written.
			cat_id = category_id.toString();
			}else if(reportType.equalsIgnoreCase("2")) // In the case of Custom (Save report view)
			{
			cat_id = "custom"; //No I18N
			}else if(reportType.equalsIgnoreCase("3")) //In the case of Query report (Save report Query)
			{
			cat_id = "query"; //No I18N
			}
			// This local writer shadows the logger, but the catch block below still logs through
			// the logger.
			PrintWriter out = response.getWriter();
			response.setContentType("text/plain");//No I18N
			out.print(cat_id);  
			 }catch (Exception ex) {
				out.log(Level.WARNING,"Caught exception while getting category id {0}",ex); //No I18N
			}
			 return null;
			}
			
			
			/**
			 * Builds the list for saved custom views or query reports. Every entry is read, and
			 * then only one of the two lists is returned, depending on reportCategory.
			 */
			public ActionForward getReportListForQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
			try {
				out.log(Level.INFO,"Schedule Report :Entered into ScheduleReportAction.getReportListForQuery()"); //No I18N
				String selectedRep = request.getParameter("selectedReports"); //No I18N
				String reportID = request.getParameter("reportCategory"); //No I18N
				String edit = request.getParameter("isedit"); //No I18N
				LinkedHashMap list1 = SYMReportUtil.getCRViewList(request);
				 String queryList = "";
				 String customList = "";
				 String reportList = "";
				Iterator itr = list1.keySet().iterator();
				while(itr.hasNext()){
					ArrayList repList = (ArrayList) list1.get(itr.next());
					for(int j=0;j<repList.size();j++){				 	
						Hashtable reports = (Hashtable) repList.get(j);
						String query  = (String)reports.get("QUERY");
						// A non-empty QUERY marks a query report, which is keyed by CRVIEW_ID.
						// Otherwise the entry is a custom view keyed by VIEW_ID. A null QUERY
						// throws and nothing is written.
						if(!(query.equalsIgnoreCase(""))){
							out.log(Level.INFO,"Getting reportlist for query report"); //No I18N
							Long Id = (Long)reports.get("CRVIEW_ID");
							String viewId = Id.toString();
							String nameforQuery = (String)reports.get("DISPLAYVIEWNAME");  //No I18N
							queryList = queryList+viewId+ "::" +nameforQuery+",";
						} else {
							out.log(Level.INFO,"Getting reportlist for custom report"); //No I18N
							Long Id = (Long)reports.get("VIEW_ID");
							String viewId = Id.toString();
							String nameForCustom = (String)reports.get("DISPLAYVIEWNAME");  //No I18N
							customList = customList+viewId+ "::" +nameForCustom+",";
						}
					}
				}
				// Any reportCategory other than query gets the custom list.
				if(reportID.equalsIgnoreCase("query")){ //No I18N
					reportList = queryList + "query,";
				} else {
					reportList = customList +"custom,";
				}
				
			 	// The result has the same shape as in getReportList. For example, query report 7
			 	// named Q1, with isedit true and selectedReports 7, gives 7::Q1,query,%,true,7.
			 	reportList = reportList +"%,"+edit+","+selectedRep; 
			 	PrintWriter out = response.getWriter();
			 	response.setContentType("text/plain");//No I18N
                	 	out.println(reportList);
				}catch (Exception ex) {
				out.log(Level.WARNING,"Caught exception while getting ReportList For Query or custom report {0}",ex); //No I18N
			}
			 return null;
			}
			
			/**
			 * Loads the history setting for the backup settings page. The history attribute is set
			 * only when saved backup details exist.
			 */
			public ActionForward editBackupSchedule(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
				try {
					out.log(Level.INFO,"Entered editBackupSchedule method");
					Properties properties = ScheduleReportUtil.getScheduleBackupDetails();
					if(! properties.isEmpty()){
					request.setAttribute("history", properties.getProperty("historyPeriod")); //No I18N
					  	}
				}catch (Exception ex) {
					out.log(Level.WARNING,"Exception while showing ScheduleReport Page",ex);//No I18N
				}		
     					return mapping.findForward("editBackupdetails");		//No I18N
                                  } 
                                  
                          /**
                           * Saves the number of days of schedule history to keep. The backup flag
                           * passed along is always the constant false.
                           */
                          public ActionForward saveScheduleHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
			try {
				out.log(Level.INFO,"Entered saveScheduleHistory().ScheduleReportAction"); //No I18N
				String enableBackup = "false";//No I18N
				String historyDays = request.getParameter("daystomaintain"); //No I18N
				ScheduleReportUtil.getInstance().saveScheduleHistory(enableBackup,historyDays);
			}catch (Exception ex) {
				out.log(Level.WARNING,"Exception while showing ScheduleReport Page",ex);//No I18N
			}		
     					return null;
                                  }        
                                  
                         
        	/**
        	 * Returns the browse values for one criteria column as a JSON array. It writes nothing
        	 * when columnId is missing or the lookup throws.
        	 */
        	public ActionForward getColumnBrowseValues(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
        	{
        		try
        		{
        			String columnID = request.getParameter("columnId");//No I18N
				if(columnID != null)
				{
        			   JSONArray searchValues = ReportCriteriaUtil.getInstance().getColumnBrowseValues(columnID);
        			   response.setContentType("application/json");
        			   response.getWriter().println(searchValues);        			
				}
        		}
        		catch(Exception ex)
        		{
        			out.log(Level.WARNING,"Exception while getColumnBrowseValues",ex);//No I18N
        		}
        		return null;
        	}                            		
}
