package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeploymentTemplateHandler{
	
	private Logger logger = Logger.getLogger(DeploymentTemplateHandler.class.getName());
	// IS_REBOOT_WINDOW value that marks a reboot window row
	private static Integer rebootWindow = 1;
	
	/**
	 * This method is used to set the template details to the {@link DynaActionForm}
	 * @param tempId templateId 
	 * @param templateForm {@link DynaActionForm} to set
	 */
	public void setTemplateDetailsInForm(Long tempId, DynaActionForm templateForm){
		try
		{
			DataObject templateDetailsDO = this.getTemplateDetailsDO(tempId);
			// getTemplateDetailsDO returns null when the query fails. The NullPointerException
			// that follows is caught below, so the form is left unchanged.
			if(!templateDetailsDO.isEmpty())
			{
				Row templateRow = templateDetailsDO.getRow("DeploymentTemplates");
				templateForm.set("TEMPLATE_ID", (Long) templateRow.get("TEMPLATE_ID"));
				templateForm.set("TEMPLATE_NAME", templateRow.get("TEMPLATE_NAME"));
				templateForm.set("TEMPLATE_DESCRIPTION", templateRow.get("TEMPLATE_DESCRIPTION"));
				templateForm.set("INSTALL_OPTION", (Integer) templateRow.get("INSTALL_OPTION"));
				int weekType = (Integer) templateRow.get("WEEK_TYPE");
				Integer notify = 0;
				// ENABLE_PRE_NOTIFY, ENABLE_STAGING and ENABLE_WOL are stored as Booleans but the
				// form expects 1 or 0.
				if((Boolean)templateRow.get("ENABLE_PRE_NOTIFY")){
					notify = 1;
				}
				templateForm.set("ENABLE_PRE_NOTIFY", notify);
				templateForm.set("SKIP_DEPLOYMENT", (Integer) templateRow.get("SKIP_DEPLOYMENT"));
				templateForm.set("INSTALL_TITLE", templateRow.get("INSTALL_TITLE"));
				templateForm.set("INSTALL_MESSAGE", templateRow.get("INSTALL_MESSAGE"));
				templateForm.set("DEPLOY_SKIP_TIMEOUT", (Integer) templateRow.get("DEPLOY_SKIP_TIMEOUT"));
				templateForm.set("FORCE_DEPLOY_AFTER", (Integer) templateRow.get("FORCE_DEPLOY_AFTER"));
				templateForm.set("IDLE_TIMEOUT", (Integer) templateRow.get("IDLE_TIMEOUT"));
				templateForm.set("SHOW_PROGRESS", (Integer) templateRow.get("SHOW_PROGRESS"));
				templateForm.set("REBOOT_DURING_AWAKE", (Boolean) templateRow.get("REBOOT_DURING_AWAKE"));
				templateForm.set("RESTART_AND_SHUTDOWN", (Boolean) templateRow.get("RESTART_AND_SHUTDOWN"));
				Integer rebOption = (Integer) templateRow.get("REBOOT_OPTION");
				Integer rebootOption = rebOption;
				Integer rebootType = 0;
				Integer rebootScheduleType = 0;
				// Stored REBOOT_OPTION packs two flags into one number: 1-2 are plain options, 3-4
				// set the reboot/shutdown type and map back to 1-2, 5-6 set the scheduled type and
				// map back to 1-2. For example, 4 gives REBOOT_OPTION 2 with REBOOT_SHUTDOWN_TYPE
				// 1, and 6 gives REBOOT_OPTION 2 with REBOOT_SCHEDULE_TYPE 1. Any other value
				// passes through unchanged with both type flags 0.
				if(rebOption > 2 && rebOption < 5){
					rebootOption = rebOption - 2;
					rebootType = 1;
				}
				if(rebOption > 4){
					rebootOption = rebOption - 4;
					rebootScheduleType = 1;
				}
				templateForm.set("REBOOT_OPTION", rebootOption);
				templateForm.set("REBOOT_SHUTDOWN_TYPE", rebootType);
				templateForm.set("REBOOT_SCHEDULE_TYPE", rebootScheduleType);
				// Reboot windows are only loaded for the scheduled options (stored value above 4).
				// They are handed to the form as a JSON string, not as nested forms.
				if(rebOption > 4) {
					JSONArray jsonArray = getRebootWindowDetails(tempId);
					String scheduleRebootValues = jsonArray.toString();
					templateForm.set("SCHEDULE_REBOOT_VALUES", scheduleRebootValues);
				}
				templateForm.set("EXCLUDE_SERVER", (Integer) templateRow.get("EXCLUDE_SERVER"));
				templateForm.set("REBOOT_TITLE", templateRow.get("REBOOT_TITLE"));
				templateForm.set("REBOOT_MESSAGE", templateRow.get("REBOOT_MESSAGE"));
				// REBOOT_TIMEOUT goes into a different form field depending on the stored option:
				// POSTPONE_REBOOT_TIMEOUT for 3-4, REBOOT_TIMEOUT for 1, 2, 5 and 6. Any other
				// option leaves both fields unset.
				if(rebOption == 3 || rebOption == 4){
					templateForm.set("POSTPONE_REBOOT_TIMEOUT", (Integer) templateRow.get("REBOOT_TIMEOUT"));
				}else if(rebOption == 1 || rebOption == 2 || rebOption == 5 || rebOption == 6){
					templateForm.set("REBOOT_TIMEOUT", (Integer) templateRow.get("REBOOT_TIMEOUT"));
				}
				templateForm.set("SKIP_IF_NOT_REQ", (Integer) templateRow.get("SKIP_REBOOT"));
				templateForm.set("SCHEDULED_WEEK_TYPE", (Integer) templateRow.get("WEEK_TYPE"));
				
				Integer staging = 0;
				if((Boolean)templateRow.get("ENABLE_STAGING")){	
					staging = 1;
				}
				templateForm.set("ENABLE_STAGING", staging);
				
				Integer wol = 0;
				if((Boolean)templateRow.get("ENABLE_WOL")){	
					wol = 1;
				}
				templateForm.set("ENABLE_WOL", wol);
				
				// PostponeRebootOptions is a joined table and may have no row for this template,
				// so these fields are only set when the row exists.
				Row posRow = templateDetailsDO.getRow("PostponeRebootOptions");
				if(posRow != null){
					templateForm.set("FORCE_REBOOT_AFTER", (Integer) posRow.get("FORCE_REBOOT_AFTER"));
					String prompt = (String) posRow.get("REBOOT_PROMPT_TIME");
					// "--" is the stored marker for an unset prompt time or day. It is shown to
					// the form as an empty string.
					if(prompt.equals("--")){
						prompt="";
					}
					
					templateForm.set("REBOOT_PROMPT_TIME",prompt);
					String day = (String) posRow.get("REBOOT_PROMPT_DAY");
					if(day.equals("--")){
						day="";
					}
					
					templateForm.set("REBOOT_PROMPT_DAY", day);
					templateForm.set("ALERT_FORCE_REBOOT", (Integer) posRow.get("ALERT_FORCE_REBOOT"));
					templateForm.set("ALLOWED_POSTPONE_INTERVALS", (String) posRow.get("ALLOWED_POSTPONE_INTERVALS"));
				}
				templateDetailsDO = this.getDepWindowDO(tempId);
				Iterator windIt = templateDetailsDO.getRows("DepTemplateToExecWindow");
				DynaActionForm[] formArray;
				// Slot 0 holds a blank DEPLOYMENT_WINDOW form and the real windows start at index
				// 1, so the array has one extra slot. Reboot-window rows are skipped in the loop
				// below, so trailing slots can stay null; DEPLOYMENT_WINDOW_COUNT counts only the
				// filled ones.
				formArray = new DynaActionForm[templateDetailsDO.size("DepTemplateToExecWindow")+1];
				DynaActionForm temp = SYMConfigUtil.getDynaActionForm("DEPLOYMENT_WINDOW");
				formArray[0] = temp;
				int i = 1;
				while(windIt.hasNext()){
					DynaActionForm tmp = 
					SYMConfigUtil.getDynaActionForm("DEPLOYMENT_WINDOW");
					Row windowRow=(Row) windIt.next();
					Integer isDepWindow = (Integer) windowRow.get("IS_REBOOT_WINDOW");
					// Only rows with IS_REBOOT_WINDOW 0 are deployment windows. Rows marked with
					// rebootWindow are returned by getRebootWindowDetails instead.
					if(isDepWindow == 0){
						tmp.set("WINDOW_WEEKS", windowRow.get("WINDOW_WEEK_OF_MONTH"));
						tmp.set("WINDOW_DAYS", windowRow.get("WINDOW_DAY_OF_WEEK"));
						tmp.set("WINDOW_START_TIME", windowRow.get("WINDOW_START_TIME"));
						tmp.set("WINDOW_STOP_TIME", windowRow.get("WINDOW_END_TIME"));
						String weeks = (String) windowRow.get("WINDOW_WEEK_OF_MONTH");
						String days = (String) windowRow.get("WINDOW_DAY_OF_WEEK");
						tmp.set("SCHEDULE_TEXT", getSchedulerText(weeks, days, weekType));
						formArray[i] = tmp;
						i++;
					}
				}
				templateForm.set("DEPLOYMENT_WINDOW_COUNT", i-1);
				templateForm.set("DEPLOYMENT_WINDOW", formArray);
			}
		}
		catch (Exception ee){
			// Any failure is only printed. The form may be left partly filled up to the failing
			// field.
			ee.printStackTrace();
		}		
	}
	
	/**
	 * This method is used to get the scheduler display text.
	 * @param weeks scheduled weeks
	 * @param days scheduled days
	 * @param weekType week type value
	 * @return sch text
	 * @throws Exception
	 */
	public String getSchedulerText(String weeks, String days, int weekType) throws Exception 
	{
		String schText = " ";
		weeks = getWeeksString(weeks, weekType);
		int pos = 0;
		// The full week "1,2,3,4,5,6,7" shows as a single localized "all days" label and does not
		// go through getDaysString. The string must match exactly, so the same days in another
		// order or with spaces get spelled out.
		if(days.equals("1,2,3,4,5,6,7")){
			days = I18N.getMsg("dc.rep.powerreport.all_days");
		}
		else
		{
			days = SchedulerUtil.getInstance().getDaysString(days);
			// The last comma in each list becomes " & ". For example, "Mon,Tue,Wed" becomes
			// "Mon,Tue & Wed".
			if (days.contains(",")){
				pos = days.lastIndexOf(',');
				days = days.substring(0, pos)+" & "+days.substring(pos+1);
			}
		}
		if (weeks.contains(",")){
			pos = weeks.lastIndexOf(',');
			weeks = weeks.substring(0, pos)+" & "+weeks.substring(pos+1);
		}
		
		// The result has the form "<weeks>-<days>".
		schText = weeks+"-"+days;
		return schText;
	}
	
	/**
	 * This method is used to get the template details DataObject from DB.
	 * @param tempId templateId value
	 * @return {@link DataObject}, or null if the retrieval from db fails
	 */
	private DataObject getTemplateDetailsDO(Long tempId){
		DataObject templateDetailsDO = null;
		try{
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			// The join to DepTemplateToExecWindow uses type 2 and the join to
			// PostponeRebootOptions uses type 1. The caller checks the PostponeRebootOptions row
			// for null before reading it.
			Join Join1 = new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String [] {"TEMPLATE_ID"} , new String[] {"TEMPLATE_ID"}, 2);
			Join Join2 = new Join("DeploymentTemplates", "PostponeRebootOptions", new String [] {"TEMPLATE_ID"} , new String[] {"TEMPLATE_ID"}, 1);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column templatescols = Column.getColumn("DeploymentTemplates", "*");
			Column windowscols = Column.getColumn("DepTemplateToExecWindow", "*");
			Column postponecols = Column.getColumn("PostponeRebootOptions", "*");
			selectQuery.addSelectColumn(templatescols);
			selectQuery.addSelectColumn(windowscols);
			selectQuery.addSelectColumn(postponecols);
			Column criteriaColumn = Column.getColumn("DeploymentTemplates", "TEMPLATE_ID");
			// Criteria comparator 0 is used for an equality match on TEMPLATE_ID throughout this
			// class.
			Criteria criteria =  new Criteria(criteriaColumn, tempId, 0);
			selectQuery.setCriteria(criteria);
			templateDetailsDO = persistence.get(selectQuery);

		}catch(Exception ee){
			ee.printStackTrace();
		}
		return templateDetailsDO;
	}	
	
	/**
	 * Returns deployment template name for given template id
	 * @param tempId templateId
	 * @return template name
	 */
	public String getTemplateName(Long tempId){
		// Returns "" if the template is missing or the lookup fails.
		String tempName = "";
		try{
			DataObject tempDO = this.getDeploymentTemplateDO(tempId);
			if(!tempDO.isEmpty())
			{
				Row tempRow  = tempDO.getRow("DeploymentTemplates");
				tempName = (String) tempRow.get("TEMPLATE_NAME");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
		return tempName;
	}
	
	/**
	 * Returns the user id associated with the given template id
	 * @param tempId template id
	 * @return userId
	 */
	public Long getTemplateUser(Long tempId){
		// -1 is returned when no user mapping exists or the lookup fails.
		Long userId = -1L;
		try{
			DataObject tempDO = this.getDeploymentTemplateUSERDO(tempId);
			if(!tempDO.isEmpty())
			{
				Row tempRow  = tempDO.getRow("UserToDeployTemplateRel");
				userId = (Long) tempRow.get("DC_USER_ID");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return userId;
	}
	
	/**
	 * This method is used to add or update the collection to template mapping
	 * for the given Collection
	 * @param collectionProps {@link Properties} to add or update
	 * @return {@link DataObject} after addOrUpdate action
	 * @throws {@link SyMException}
	 */
	public DataObject addOrUpdateCollectionToTemplate(Properties collectionProps) throws SyMException
	  {
	    Long collectionId = (Long)collectionProps.get("collectionId");
	    DataObject collToTemplateDO = null;
	    try
	    {
	      Long templateId = (Long)collectionProps.get("templateId");
	      // A templateId of -1 means no template was chosen. In that case nothing is written and
	      // null is returned.
	      if(templateId != -1L){
		      collToTemplateDO = getCollectionToTemplateDO(collectionId);
		      // Each collection has at most one CollnToDeployTemplate row: one is inserted if none
		      // exists, otherwise the existing row is repointed to the new template.
		      if(collToTemplateDO.isEmpty()){
		    	  collToTemplateDO = SyMUtil.getPersistence().constructDataObject();
		    	  Row deployTemplateRow = new Row("CollnToDeployTemplate");
		    	  deployTemplateRow.set("TEMPLATE_ID", templateId);
		    	  deployTemplateRow.set("COLLECTION_ID", collectionId);
		    	  collToTemplateDO.addRow(deployTemplateRow);
		    	  collToTemplateDO = SyMUtil.getPersistence().add(collToTemplateDO);
		      }else{
		    	  Row deployTemplateRow = collToTemplateDO.getRow("CollnToDeployTemplate");
		    	  deployTemplateRow.set("TEMPLATE_ID", templateId);
		    	  collToTemplateDO.updateRow(deployTemplateRow);
		    	  collToTemplateDO = SyMUtil.getPersistence().update(collToTemplateDO);
		      }
	      }
	    }catch (Exception ex) {
	      logger.log(Level.WARNING, "Exception occurred in updating RebootPolicy for collection id: " + collectionId, ex);
	      // The exception is logged, then rethrown as SyMException code 1002.
	      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	    }
	    return collToTemplateDO;
	  }
	
	/**
	 * Checks whether the given deployment template has reboot option 3 or 4.
	 * @param templateId template id
	 * @return true if the reboot option is 3 or 4
	 */
	public boolean getSkipRebootValue(Long templateId){
		boolean skipreboot=false;
		try{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
		
		// Only the TEMPLATE_ID and REBOOT_OPTION columns are fetched. Any failure yields false.
		Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, 0,false);
		
		selectQuery.addSelectColumn(new Column("DeploymentTemplates", "TEMPLATE_ID"));
		selectQuery.addSelectColumn(new Column("DeploymentTemplates", "REBOOT_OPTION"));

		selectQuery.setCriteria(criteria);
		
		DataObject templateDetailsDO = SyMUtil.getPersistence().get(selectQuery);
		
		if(!templateDetailsDO.isEmpty()){
			Iterator iterator = templateDetailsDO.getRows("DeploymentTemplates");
        	while(iterator.hasNext()){
        		Row row = (Row) iterator.next();
        		int reboot = (Integer)row.get("REBOOT_OPTION");
        		// Stored options 3 and 4 are the postpone-style options that
        		// setTemplateDetailsInForm decodes with REBOOT_SHUTDOWN_TYPE 1.
        		if(reboot==3||reboot==4)
        			skipreboot=true;
        	}
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return skipreboot;
		
	}
	
	/**
	 * This method is used to add or update the reboot policy
	 * for the given Collection
	 * @param collectionProps {@link Properties} to add or update
	 * @return {@link DataObject} after addOrUpdate action
	 * @throws {@link SyMException}
	 */
	public DataObject addOrUpdateRebootPolicy(Properties collectionProps)throws SyMException
	  {
	    Long collectionId = (Long)collectionProps.get("collectionId");
	    DataObject rebootDO = null;
	    try
	    {
	      Integer rebootValue = (Integer)collectionProps.get("rebootValue");
	      // Defaults are used for any missing key: excludeServer 0, rebootTimeOut -1,
	      // rebootMessage "". rebootValue has no default and is stored as given, even if null.
	      Integer excludeServer = new Integer(0);
	      if (collectionProps.containsKey("excludeServer")) {
	        excludeServer = (Integer)collectionProps.get("excludeServer");
	      }
	      int rebootTimeOut = -1;
	      if (collectionProps.containsKey("rebootTimeOut")) {
	        rebootTimeOut = ((Integer)collectionProps.get("rebootTimeOut")).intValue();
	      }
	      String rebootMessage = "";
	      if (collectionProps.containsKey("rebootMessage")) {
	        rebootMessage = (String)collectionProps.get("rebootMessage");
	      }
	      rebootDO = getRebootDO(collectionId);
	      // Each collection has one RebootPolicy row: it is inserted if absent and overwritten in
	      // full otherwise, so optional keys that are missing reset the stored value to the
	      // defaults above.
	      if (rebootDO.isEmpty())
	      {
	    	  rebootDO = SyMUtil.getPersistence().constructDataObject();
	          Row rebootPolicy = new Row("RebootPolicy");
	          rebootPolicy.set("REBOOT", rebootValue);
	          rebootPolicy.set("EXCLUDE_SERVER", excludeServer);
	          rebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
	          rebootPolicy.set("MESSAGE", rebootMessage);
	          rebootPolicy.set("COLLECTION_ID", collectionId);
	          rebootDO.addRow(rebootPolicy);
	          rebootDO = SyMUtil.getPersistence().add(rebootDO);
	      }
	      else
	      {
	        Row rebootPolicy = rebootDO.getRow("RebootPolicy");
	        rebootPolicy.set("REBOOT", rebootValue);
	        rebootPolicy.set("EXCLUDE_SERVER", new Integer(excludeServer.intValue()));
	        rebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
	        rebootPolicy.set("MESSAGE", rebootMessage);
	        rebootDO.updateRow(rebootPolicy);
	        rebootDO = SyMUtil.getPersistence().update(rebootDO);
	      }
	    }
	    catch (Exception ex)
	    {
	      logger.log(Level.WARNING, "Exception occurred in updating RebootPolicy for collection id: " + collectionId, ex);
	      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	    }
	    return rebootDO;
	  }
	
	/**
	* Returns the reboot window scheduled details if scheduled.
	* @param tempId template id
	* @return JSON array containing reboot window details
	*/
	private JSONArray getRebootWindowDetails(Long tempId) throws Exception {
		JSONArray rebootArray = new JSONArray();
		// Only rows flagged as reboot windows for this template are returned. An empty array means
		// none are set.
		Criteria criteria = new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), tempId, 0);
		criteria = criteria.and(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, 0);
		DataObject dataObject = DataAccess.get("DepTemplateToExecWindow",criteria);
		if(!dataObject.isEmpty())
		{
			Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
			while(itr.hasNext()){
				JSONObject rebootObj = new JSONObject();
				Row r = (Row) itr.next();
				rebootObj.put("WINDOW_DAYS",r.get("WINDOW_DAY_OF_WEEK"));
				rebootObj.put("WINDOW_START_TIME",r.get("WINDOW_START_TIME"));
				rebootObj.put("WINDOW_END_TIME",r.get("WINDOW_END_TIME"));
				rebootArray.put(rebootObj);
			}
		}
		return rebootArray;
	}
	
	/**
	 * This method is used to get the reboot policy DataObject for the
	 * collection id
	 * @param collectionID given collection id
	 * @return {@link DataObject}
	 * @throws Exception
	 */
	private static DataObject getRebootDO(Long collectionID)throws Exception{
		Criteria crit = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"),collectionID, 0);
		DataObject getRebootDO = SyMUtil.getPersistence().get("RebootPolicy", crit);
		return getRebootDO;
	}

	/**
	 * This method is used to get the template id to given Collection id
	 * @param collectionID
	 * @return coll to template DO
	 * @throws Exception
	 */
	public static DataObject getCollectionToTemplateDO(Long collectionID)throws Exception{
		Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"),collectionID, 0);
		DataObject templateDO = SyMUtil.getPersistence().get("CollnToDeployTemplate", crit);
		return templateDO;
	}
	
	/**
	 * This method is used to get the template id to given task id
	 * @param taskId
	 * @return task to template DO
	 * @throws Exception
	 */
	public static DataObject getTaskToTemplateDO(Long taskId)throws Exception{
		Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployTemplate", "TASK_ID"),taskId, 0);
		DataObject templateDO = SyMUtil.getPersistence().get("APDTaskToDeployTemplate", crit);
		return templateDO;
	}
}
