package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Hashtable;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeploymentTemplateHandler {

	public JSONArray getJsonArrayTemplatesList(Long customerId){

		JSONArray responseTempArray = new JSONArray();
		JSONObject childTempResponseObject = null;

		try{

			DataObject templateDO=getDepTemplateDOForCust(customerId);

			// getDepTemplateDOForCust returns null when its query fails, and that null is caught
			// below, giving an empty array.
			if(!templateDO.isEmpty()){
				Iterator iterator=templateDO.getRows("DeploymentTemplates");
				while(iterator.hasNext()){

					childTempResponseObject = new JSONObject();

					Row row=(Row)iterator.next();
					Hashtable h=new Hashtable();

					childTempResponseObject.put("TEMPLATE_ID",String.valueOf(row.get("TEMPLATE_ID")));
					childTempResponseObject.put("TEMP_NAME",(String)row.get("TEMPLATE_NAME"));

					Criteria tempalteCrit=new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), row.get("TEMPLATE_ID"), QueryConstants.EQUAL);
					// Assumes every template row has a matching relation row, which the join in
					// getDepTemplateDOForCust produces; a missing row throws here, the catch ends
					// the loop, and the templates collected so far are returned.
					Row userRow=templateDO.getRow("UserToDeployTemplateRel", tempalteCrit);
					childTempResponseObject.put("USER_ID",String.valueOf(userRow.get("DC_USER_ID")));

					responseTempArray.put(childTempResponseObject);
				}

			}


		}catch(Exception ee){
			ee.printStackTrace();
		}
		return responseTempArray;
	}

	/**
	 * Soft removal: the template stays in the database but is hidden from customer listings and
	 * loses its default flag.
	 */
	public void markTemplateAsNotAlive(Long tempId){


		try{

			UpdateQuery updateQuery=new UpdateQueryImpl("UserToDeployTemplateRel");
			Criteria criteria=new Criteria(Column.getColumn("UserToDeployTemplateRel","TEMPLATE_ID"),tempId,QueryConstants.EQUAL);
			updateQuery.setUpdateColumn("IS_TEMPLATE_ALIVE", Boolean.FALSE);
			updateQuery.setUpdateColumn("SET_AS_DEFAULT", Boolean.FALSE);
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistence().update(updateQuery);

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}


	/**
	 * Starts as true so any failure during the checks reports the template as in use, which errs
	 * against deleting it.
	 */
	public boolean isTemplateInUse(Long tempId){

		boolean isTemplateInUse=true;


		// Check whether Template is used in collections
		try{
			DataObject collToTemplateDO=getCollectionsForTemplate(tempId);

			// Collections are checked first; tasks, APD tasks and test groups are queried only
			// when no collection uses the template.
			if(collToTemplateDO.isEmpty()){

				// Check whether Template is used in tasks or test groups
				DataObject  taskToTemplateDO=getTasksForTemplate(tempId);
				DataObject apdtaskToTemplateDO=getAPDTasksForTemplate(tempId);


				DataObject testgroupDO=getTestGroupForTemplate(tempId);

				if(taskToTemplateDO.isEmpty() && apdtaskToTemplateDO.isEmpty() && testgroupDO.isEmpty()){
					isTemplateInUse=false;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return isTemplateInUse;

	}

	/**
	 * Keeps at most one default template per user and customer: updates the existing row, or
	 * inserts one if none exists.
	 */
	public void changeDefaultTemplate(Long tempId,Long customerId,Long userId){
		DataObject dataObject=null;
		try{

			SelectQuery sq=new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
			sq.addSelectColumn(Column.getColumn("UserToDefaultDeployTemplateRel", "*"));
			Criteria crit=new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "DC_USER_ID"),userId,QueryConstants.EQUAL);
			crit=crit.and(new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL));

			sq.setCriteria(crit);
			dataObject=SyMUtil.getPersistence().get(sq);

			if((dataObject==null) || (dataObject.isEmpty()))
			{
				dataObject=SyMUtil.getPersistence().constructDataObject();
				Row defaultTemplateRow=new Row("UserToDefaultDeployTemplateRel");
				defaultTemplateRow.set("DC_USER_ID",userId);
				defaultTemplateRow.set("CUSTOMER_ID",customerId);
				defaultTemplateRow.set("TEMPLATE_ID",tempId);
				dataObject.addRow(defaultTemplateRow);
				SyMUtil.getPersistence().add(dataObject);
			}else{
				// Only the first matching row is updated; the lookup criteria expect a single row
				// per user and customer.
				Row row =dataObject.getRow("UserToDefaultDeployTemplateRel");
				row.set("TEMPLATE_ID",tempId);
				dataObject.updateRow(row);
				SyMUtil.getPersistence().update(dataObject);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Deletes by criteria on DeploymentTemplates; whether dependent rows go too depends on the
	 * persistence layer, and errors propagate to the caller.
	 */
	public static void deleteDeploymentTemplate(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}

	private static DataObject getDeploymentTemplateDO(Long tempId) throws Exception{
		Criteria crit = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), tempId,QueryConstants.EQUAL);
		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get("DeploymentTemplates", crit);
		return deeploymentTemplateDO;
	}

	private static DataObject getPostPoneOptionsDO(Long tempId) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
		// Join type 2 with PostponeRebootOptions columns selected yields the template's reboot
		// option rows keyed by TEMPLATE_ID.
		selectQuery.addJoin(new Join("DeploymentTemplates", "PostponeRebootOptions",  new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
		selectQuery.addSelectColumn(Column.getColumn("PostponeRebootOptions", "TEMPLATE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("PostponeRebootOptions", "REBOOT_OPTION_ID"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL));
		return SyMUtil.getPersistence().get(selectQuery);
	}

	private static DataObject getDeploymentTemplateUSERDO(Long tempId) throws Exception{
		Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), tempId,QueryConstants.EQUAL);
		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit);
		return deeploymentTemplateDO;
	}

	private static DataObject getDepTemplateDOForCust(Long custId) throws Exception{
		DataObject deeploymentTemplateDO = null;
		try {
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));	 			
			Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",  new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2);				
			selectQuery.addJoin(Join1);
			Criteria crit = null;
			Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "Common_Write");			
			boolean isStrictMode=DCCoreUserHandler.isUserInRole(loginID,"RESTRICT_USER_TASKS");
			// Users without Common_Write in the RESTRICT_USER_TASKS role see only their own
			// templates plus those owned by the system user; everyone else sees all users'
			// templates.
			if(!isAdmin && isStrictMode){
				crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), QueryConstants.EQUAL);
				if(sysUserID!=null){
					crit = crit.or(new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), sysUserID, QueryConstants.EQUAL));
				}
			}

			// A customer filter also restricts to live templates; with a null custId and no
			// restriction, dead templates are included and no criteria is set.
			if(custId != null){
				if(crit != null){
					// The restriction's OR is combined first, so the customer and alive tests
					// apply to both the own-user and system-user branches.
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), true, QueryConstants.EQUAL));
				}else{
					crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), custId,QueryConstants.EQUAL);
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), true, QueryConstants.EQUAL));
				}

			}

			if(crit != null){
				selectQuery.setCriteria(crit);
			}

			selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
			selectQuery.addSelectColumn(new Column("UserToDeployTemplateRel", "*"));

			Column nameCol = Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME");
			SortColumn sortCol = new SortColumn(nameCol, true);
			selectQuery.addSortColumn(sortCol);

			// Rows come back sorted by TEMPLATE_NAME ascending, which fixes the order of the list
			// built above.
			deeploymentTemplateDO = persistence.get(selectQuery);		

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return deeploymentTemplateDO;
	}


	private static void deleteTemplateWindowDetails(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}

	private static void deleteuserToTemplateRel(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}



	//functions to retrieve deployment details

	public Hashtable getTemplateDetailsHashForCollnId(Long collnId) {
		Long tempId = getDeployTemplateMapped(collnId);
		// -1 serves as the created_time when none is given.
		return getTemplateDetailsHash(tempId,-1L);
	}	

	public Hashtable getTemplateDetailsHash(Long tempId)
	{
		return getTemplateDetailsHash(tempId,-1L);
	}
	/**
	 * The created_time argument is not used here; window details always load with -1.
	 */
	public Hashtable getTemplateDetailsHash(Long tempId,Long created_time) {

		Hashtable templateHash = new Hashtable();

		try{
			String windowWeeksString = "";
			String windowDaysString = "";
			String window_time = "";
			String install_option_str = "";
			templateHash =  getTemplateDetailsHashWithoutWindow(tempId,(long) -1);

			DataObject templateDetailsDO = getDepWindowDO(tempId);
			if(!templateDetailsDO.isEmpty())
			{
				Iterator windIt = templateDetailsDO.getRows("DepTemplateToExecWindow");
				// The array is sized from the row count before iterating, so the index i never
				// exceeds it.
				Hashtable depWindowHash[] = new Hashtable[templateDetailsDO.size("DepTemplateToExecWindow")];
				int i=0;
				while(windIt.hasNext())
				{
					Row windowRow = (Row) windIt.next();
					depWindowHash[i] = new Hashtable();

					String windowWeeks = (String)windowRow.get("WINDOW_WEEK_OF_MONTH");

					// The exact text "1,2,3,4,5" means every week; any other order or spacing
					// falls through to the per-week wording.
					if(windowWeeks.equals("1,2,3,4,5")) {
						windowWeeksString = I18N.getMsg("desktopcentral.patch.common.all_weeks");
					}else{
						// WEEK_TYPE must already be in templateHash from the call without window
						// data; if it is absent, the unboxing throws and the catch returns the
						// partly filled hash.
						int weekType = (Integer)templateHash.get("WEEK_TYPE");
						windowWeeksString = getWeeksString(windowWeeks, weekType);
					}

					depWindowHash[i].put("WINDOW_WEEKS", windowWeeksString);

					String windowDays = (String)windowRow.get("WINDOW_DAY_OF_WEEK");
					// Likewise, only the exact text "1,2,3,4,5,6,7" is shown as all days.
					if(windowDays.equals("1,2,3,4,5,6,7")) {
						windowDaysString = I18N.getMsg("dc.common.scheduler.all_days");
					}else{

						windowDaysString = SchedulerUtil.getInstance().getDaysString(windowDays);
					}

					depWindowHash[i].put("WINDOW_DAYS", windowDaysString);


					String windowStartTime = (String)windowRow.get("WINDOW_START_TIME");
					String windowEndTime = (String)windowRow.get("WINDOW_END_TIME");
					window_time = windowStartTime + "\tto\t" + windowEndTime;
					depWindowHash[i].put("WINDOW_TIME", window_time);

					i++;
				}

				templateHash.put("DEPLOYMENT_WINDOW", depWindowHash);
				// The count stored is one less than the number of windows, so a single window
				// gives 0; readers treat it as the last valid index into DEPLOYMENT_WINDOW.
				templateHash.put("DEPLOYMENT_WINDOW_COUNT",  i-1);
				templateHash.put("HAS_REB_WIN",  false);
			} 

			// These summary keys hold only the last window's strings, and stay empty when the
			// template has no window rows.
			templateHash.put("WINDOW_WEEKS_STR", windowWeeksString);
			templateHash.put("WINDOW_DAYS_STR", windowDaysString);
			templateHash.put("WINDOW_TIME", window_time);
			templateHash.put("INSTALL_OPTION_STR", install_option_str);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return templateHash;


	}

}
