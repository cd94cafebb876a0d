/*
 * Keeps wake-on-LAN and remote shutdown task assignments in line with a technician's scope by
 * reacting to two user events. Cleanup runs when a user is modified with a scope change and lacks
 * the All_Managed_Computer role, or when the managed computers of a list of logins change. In
 * either case two cleanup helpers run for each login. Each helper finds the tasks tied to that
 * login's user and deletes their resource rows whose resource is no longer among the login's
 * mapped resources. Each helper catches and logs its own exceptions, so a failure in the
 * wake-on-LAN cleanup does not stop the remote shutdown cleanup.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsUserListenerImpl extends AbstractUserListener
{
	private static Logger logger = Logger.getLogger(ToolsUserListenerImpl.class.getName());

	public ToolsUserListenerImpl() {
		logger.log(Level.INFO, "Registering ToolsUserListenerImpl..");
	}

	@Override
	public void userModified(UserEvent userEvent) {
		Long loginID = userEvent.loginID;
		Long userID = userEvent.userID;
		Boolean isScopeChanged = userEvent.isUserScopeChanged;
		// Users in this role are skipped below, so their task rows are never pruned by this event.
		boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
		logger.log(Level.INFO,"Going to modify task details for user modified event for loginID id : " + loginID);
		try
		{
			// Both conditions must hold: a scope change for a role holder, or a modification
			// without a scope change, does nothing.
			if(!isAdmin && isScopeChanged){
				deleteWOLTaskToResource(loginID);
				deleteRemoteShutdowTaskToResource(loginID);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"Exception Occurred in InvUserListenerImpl - ToolsUserListenerImpl : ", e);
		}
	}

	@Override
	public void userManagedComputerChanged(ScopeEvent scopeEvent) {
		ArrayList<Long> techIDs=scopeEvent.loginIds;
		logger.log(Level.INFO,"Going to modify inventory details for user managed computer changed event for technicians : " + techIDs );
		try
		{
			// Unlike userModified, there is no role check here, so every login in the event is
			// cleaned up; a failure inside a helper is logged there and the loop goes on.
			for(int i=0;i<techIDs.size();i++)
			{
				deleteWOLTaskToResource(techIDs.get(i));
				deleteRemoteShutdowTaskToResource(techIDs.get(i));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"Exception Occurred in InvImpl - userManagedComputerChanged : ", e);
		}
	}

	/**
	 * Deletes the WakeOnTaskResourceRel rows of tasks linked to this login's user whose
	 * RESOURCE_ID is outside the login's mapped resources. Example: the user's task 5 targets
	 * resources 1, 2 and 3 and the mapped list is now {1, 2}, so only the row for task 5 and
	 * resource 3 is deleted.
	 */
	private static void deleteWOLTaskToResource(Long loginID){
		try{
		ArrayList<Long> useMapedResList = DCCoreUserHandler.getMappingResources(loginID);
		Long userID = DCCoreUserHandler.getUserID(loginID);

		SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WakeOnTaskResourceRel"));
		// The inner join on TASK_ID plus the USER_ID filter keeps only rows of tasks recorded
		// against this user in TaskToUserRel.
		Join taskJoin = new Join("WakeOnTaskResourceRel","TaskToUserRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
		sq.addJoin(taskJoin);
		Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
		sq.setCriteria(criteria);
		sq.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dataObj = SyMUtil.getPersistence().get(sq);

		// A task with several resources adds its TASK_ID once per row, so this list can hold
		// duplicates, which the IN criterion tolerates.
		ArrayList<Long> useMapedTaskList = new ArrayList<Long>();
		if(!dataObj.isEmpty()){
			Iterator itr = dataObj.getRows("WakeOnTaskResourceRel");
			while(itr.hasNext()){
				Row userRow = (Row)itr.next();
				useMapedTaskList.add((Long)userRow.get("TASK_ID"));
			}
		}

		Criteria resCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel","RESOURCE_ID"), useMapedResList.toArray(),QueryConstants.NOT_IN);
		Criteria taskCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel","TASK_ID"), useMapedTaskList.toArray(),QueryConstants.IN);
		// Both conditions must hold, so rows of other users' tasks and rows for still-mapped
		// resources are kept.
		taskCri = taskCri.and(resCri);

		SyMUtil.getPersistence().delete(taskCri);
	}
	 catch (com.adventnet.persistence.DataAccessException e) {
			logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
	}


	/**
	 * Same pruning as deleteWOLTaskToResource, applied to RmtShtdwnTaskToResourceRel.
	 */
	private static void deleteRemoteShutdowTaskToResource(Long loginID){
		try{
		ArrayList<Long> useMapedResList = DCCoreUserHandler.getMappingResources(loginID);
		Long userID = DCCoreUserHandler.getUserID(loginID);

		SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
		Join taskJoin = new Join("RmtShtdwnTaskToResourceRel","TaskToUserRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
		sq.addJoin(taskJoin);
		Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
		sq.setCriteria(criteria);
		sq.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dataObj = SyMUtil.getPersistence().get(sq);

		ArrayList<Long> useMapedTaskList = new ArrayList<Long>();
		if(!dataObj.isEmpty()){
			Iterator itr = dataObj.getRows("RmtShtdwnTaskToResourceRel");
			while(itr.hasNext()){
				Row userRow = (Row)itr.next();
				useMapedTaskList.add((Long)userRow.get("TASK_ID"));
			}
		}

		Criteria resCri = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel","RESOURCE_ID"), useMapedResList.toArray(),QueryConstants.NOT_IN);
		Criteria taskCri = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel","TASK_ID"), useMapedTaskList.toArray(),QueryConstants.IN);
		taskCri = taskCri.and(resCri);

		SyMUtil.getPersistence().delete(taskCri);
	}
	 catch (com.adventnet.persistence.DataAccessException e) {
			logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
	}
}
