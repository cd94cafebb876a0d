/*
 * Scheduled task that reworks wake-on-LAN scheduling in the background, choosing its work from the
 * operationType property. For type 8000, which the log labels a deployment policy update, it
 * compares the template's previous WOL flag (oldWolCheck) with enableWOL. For the collections tied
 * to templateId it then either reschedules existing WOL tasks and schedules new WOL configuration
 * tasks, or removes the schedules and relation rows. For type 301 it schedules a WOL configuration
 * task for one collection whose owning user is known. Any exception is printed and swallowed, so
 * the scheduler sees the task finish normally.
 */
package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynWOLTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("WakeonLanLogger");

	@Override
	public void executeTask(Properties templateProps) {
		try {
			// Without operationType no branch runs and only the closing log line is written.
			if (templateProps.get("operationType") != null) {
				int operationType = (Integer) templateProps.get("operationType");
				if (operationType == 8000) {
					logger.log(Level.INFO,
							"**********************Executing AsynWOLTask ************************** Operation type : Deployment POlicy update ");
					// Without templateId the update branch does nothing.
					if(templateProps.get("templateId") != null){
						Integer oldWolCheck = (Integer) templateProps.get("oldWolCheck");
						Integer newOldCheck = (Integer) templateProps.get("newWolCheck");
						Long templateId = (Long) templateProps.get("templateId");
						Integer enableWOL = (Integer)templateProps.get("enableWOL");
						DeploymentTemplateHandler.getInstance();
						// Each entry is a Properties object holding TASK_ID and COLLECTION_ID as
						// strings, which the loops below parse to long.
						ArrayList wolDetails =DeploymentTemplateHandler.getWOLConfigDetails(templateId);
						int listSize = wolDetails.size();
						// Unboxing enableWOL or oldWolCheck throws NullPointerException when
						// either property is missing, and the outer catch only prints it. Any
						// enableWOL other than 1 goes to the else branch, which acts only when
						// oldWolCheck is 1.
						if(enableWOL == 1){
							// With WOL already on and existing tasks, each task is rescheduled for
							// the computers that getWOLNotScheduledComputers returns for that
							// task.
							if((listSize != 0) && (oldWolCheck == 1)){
								for (int i = 0; i < listSize; i++) {
									Properties taskDetails = (Properties) wolDetails.get(i);
									long taskId = Long.parseLong((String) taskDetails.get("TASK_ID"));
									long collectionId = Long.parseLong((String) taskDetails.get("COLLECTION_ID"));
									WakeOnLanDataUpdator.getInstance();
									ArrayList nextTimezoneResList = WakeOnLanDataUpdator.getWOLNotScheduledComputers(taskId);
									WakeOnLanDataUpdator.getInstance();
									WakeOnLanDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList, collectionId, taskId);
									logger.log(Level.INFO,
											"updateWOLConfigDetaiks method : WOl task  time updated,  task Id :"
													+ taskId + ", Collection ID :" + collectionId);
								}
							}
							// Still with oldWolCheck 1, every template collection whose status is
							// neither 75 nor 5 loses its current scheduled task and gets a fresh
							// WOL configuration task.
							if(oldWolCheck == 1){
								SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
								query.addJoin(new Join("TaskToCollection", "Collection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"},Join.INNER_JOIN));
								query.addJoin(new Join("Collection", "CollnToDeployTemplate", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
								query.addJoin(new Join("Collection", "CollectionStatus", new String[] {"COLLECTION_ID"}, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
							    Criteria criteria = new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new Integer[]{75,5}, QueryConstants.NOT_IN);
							    criteria = criteria.and(new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
							    query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
							    query.setCriteria(criteria);
							    DataObject dataObject =SyMUtil.getPersistence().get(query);
								if (!dataObject.isEmpty()) {
									Iterator itr = dataObject.getRows("Collection");
									while (itr.hasNext()) {
										Row r = (Row) itr.next();
										Long collectionId = (Long) r.get("COLLECTION_ID");
										Long scheduleWOLTaskId = (new PatchConfigUtil())
												.getScheduleTaskIdFromCollectionId(collectionId);
										if (scheduleWOLTaskId != null) {
											SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
										}
										// The user comes from the auth API when set, otherwise
										// from the login ID. If neither resolves, userId stays 0
										// and 0 is used to look up the user name.
										long userId = 0;
										if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()) {
											userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
										} else {
											Long loginUserId = DCCoreUserHandler
													.getUserIdForLoginId(DCCoreUserHandler.getLoginId());
											if (loginUserId != null) {
												userId = loginUserId;
											}
										}
										String userName = (new PatchConfigUtil()).getUserNameForUserId(userId);
										// The customer ID is looked up for each collection here,
										// whereas the oldWolCheck 0 branch takes it once from the
										// task properties.
										Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
										WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerId, userName);
									}
								}
							}
							// WOL was off and is now on: first collections in status 2 with config
							// ID 151, 124, 152 or 153 are scheduled, then the same non-75/5 pass
							// as above runs. A collection matching both queries therefore reaches
							// scheduleWOLConfigTask twice.
							if(oldWolCheck == 0){
								SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
								Join Join2 = new Join("CollnToDeployTemplate","CfgDataToCollection",new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" },Join.INNER_JOIN);
								Join Join3 = new Join("CfgDataToCollection","ConfigData",new String[] { "CONFIG_DATA_ID" },new String[] { "CONFIG_DATA_ID" },Join.INNER_JOIN);
								Join Join4 = new Join("CollnToDeployTemplate", "CollectionStatus", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },Join.INNER_JOIN);
								// The left join keeps collections that have no CollnToWOLTaskRel
								// row, so it adds no filter.
								Join Join5 = new Join("CollnToDeployTemplate", "CollnToWOLTaskRel", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },Join.LEFT_JOIN);
								selectQuery.addJoin(Join2);
								selectQuery.addJoin(Join3);
								selectQuery.addJoin(Join4);
								selectQuery.addJoin(Join5);
							    Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
							    Criteria configTypeCri = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), new Integer[] { 151,124,152,153}, QueryConstants.IN);
							    Criteria configStatusCri = new Criteria(Column.getColumn("CollectionStatus","STATUS"), 2, QueryConstants.EQUAL);
							    selectQuery.addSelectColumn(new Column("CollnToDeployTemplate", "*"));
							    selectQuery.setCriteria(crit.and(configTypeCri).and(configStatusCri));	
								Persistence persistence = SyMUtil.getPersistence();
								DataObject collectionDO = persistence.get(selectQuery);
								// IDs are stored as strings so that contains() can skip an ID
								// already added.
								ArrayList collectionList = new ArrayList();
								if(!collectionDO.isEmpty()){
								Iterator iterator = collectionDO.getRows("CollnToDeployTemplate");
								while(iterator.hasNext()){	
									Row row = (Row) iterator.next();
									long collectionId = (Long) row.get("COLLECTION_ID");
									if(!collectionList.contains(String.valueOf(collectionId))){
										collectionList.add(String.valueOf(collectionId));
									}		
												}
										}
								// A null or non-Long customerID in the properties is passed on or
								// fails the cast; the value is not checked.
								Long customerID = (Long)templateProps.get("customerID");
								PatchConfigUtil patchConUtil = new PatchConfigUtil();
								int size = collectionList.size();				
								for ( int i = 0 ; i < size ; i++){				
									long collectionId = Long.parseLong((String) collectionList.get(i));
									Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
									String userName = patchConUtil.getUserNameForUserId(userId);
									WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerID, userName);
								}
								SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
								query.addJoin(new Join("TaskToCollection", "Collection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"},Join.INNER_JOIN));
								query.addJoin(new Join("Collection", "CollnToDeployTemplate", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
								query.addJoin(new Join("Collection", "CollectionStatus", new String[] {"COLLECTION_ID"}, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
							    Criteria criteria = new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new Integer[]{75,5}, QueryConstants.NOT_IN);
							    criteria = criteria.and(new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
							    query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
							    query.setCriteria(criteria);
							    DataObject dataObject =SyMUtil.getPersistence().get(query);
								if (!dataObject.isEmpty()) {
									Iterator itr = dataObject.getRows("Collection");
									while (itr.hasNext()) {
										Row r = (Row) itr.next();
										Long collectionId = (Long) r.get("COLLECTION_ID");
										long userId = 0;
										if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()) {
												userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
										} else {
											Long loginUserId = DCCoreUserHandler
													.getUserIdForLoginId(DCCoreUserHandler.getLoginId());
											if (loginUserId != null) {
												userId = loginUserId;
											}
										}
										String userName = (new PatchConfigUtil()).getUserNameForUserId(userId);
										Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
										WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerId, userName);
									}
								}
							}
						}  else if (oldWolCheck == 1){   
							// WOL switched off: for each existing WOL task the schedule is
							// removed, then every CollnToWOLTaskRel row of its collection is
							// deleted through a criteria delete.
							for (int i = 0; i < listSize; i++) {
								Properties taskDetails = (Properties) wolDetails.get(i);
								long taskId = Long.parseLong((String) taskDetails.get("TASK_ID"));
								long collectionId = Long.parseLong((String) taskDetails.get("COLLECTION_ID"));
								SchedulerInfo.getInstance().removeScheduleForTask(taskId);								
								Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"),(Long) collectionId, QueryConstants.EQUAL);								
								DataAccess.delete(crit);						
								logger.log(Level.INFO,
										"updateWOLConfigDetaiks method : WOl task suspended, task Id :"
												+ taskId + ", Collection ID :" + collectionId);
							
							}
							// This query has no status filter, so the template's collections in
							// any status are cleared.
							SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
							query.addJoin(new Join("TaskToCollection", "CollnToDeployTemplate", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
						    query.setCriteria(new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
						    query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
						    DataObject dataObject =SyMUtil.getPersistence().get(query);
							if (!dataObject.isEmpty()) {
								Iterator itr = dataObject.getRows("TaskToCollection");
								while (itr.hasNext()) {
									Row r = (Row) itr.next();
									Long collectionId = (Long) r.get("COLLECTION_ID");
									// gettaskID is called twice; the first call only checks that a
									// WOL task exists before its schedule is removed.
									if(WolTaskExecutor.gettaskID(collectionId)!=null){
											Long taskId = WolTaskExecutor.gettaskID(collectionId);
											SchedulerInfo.getInstance().removeScheduleForTask(taskId);
										}
										// The collection's scheduled task ID is looked up
										// separately and its schedule removed whether or not a WOL
										// task was found.
										Long scheduleTaskId = (new PatchConfigUtil()).getScheduleTaskIdFromCollectionId(collectionId);
										SchedulerInfo.getInstance().removeScheduleForTask(scheduleTaskId);							
								}
							}
						}
					}
				} else if (operationType == 301) {
					logger.log(Level.INFO,
							"**********************Executing AsynWOLTask ************************** Operation type : CONFIG_RES_WOL_INTEG");
					PatchConfigUtil patchConUtil= new PatchConfigUtil();
					// collectionId and customerID must be stored as Long objects, otherwise the
					// casts throw.
					Long collectionId = (Long) templateProps.get("collectionId");
					Long customerID = (Long)templateProps.get("customerID");
					Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
					// Without an owning user the collection is only logged and no task is
					// scheduled.
					if(userId != null){
						String userName = patchConUtil.getUserNameForUserId(userId);
						WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerID, userName);
					}else{
						logger.log(Level.INFO,
								"updateWOLConfigDetaiks method : WOl task not configured, because User Id is null for the collectionId, collectionId => "
										+ collectionId);
					}
					
				}
			}

		} catch (Exception e) {
			// The stack trace goes to standard error, not the WakeonLan logger; the finishing log
			// line below still runs.
			e.printStackTrace();
		}

		logger.log(Level.INFO,
				"**********************Finished Executing AsynWOLTask **************************");
	}

}
