/*
 * Handles a computer's agent moving between branch offices by reworking the per-user resource
 * mappings. Users of the old office are found through UserRemoteOfficeMapping, and their
 * UserResourceMapping rows for this computer are deleted. Rows linking each user of the new office
 * to the computer are then inserted. After each step, a ScopeEvent listing that office's users is
 * sent so user-managed-computer listeners can react. Database errors inside the mapping helpers
 * are logged, and the listeners are notified regardless.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RBCASoMListener extends AbstractSoMListenerImpl
{
   private  static Logger logger = Logger.getLogger("UserManagementLogger");
   private String className=RBCASoMListener.class.getName();
     
         @Override
        public void computerAgentMoved(SoMEvent[] somEventArr) {
		 for(SoMEvent somEvn:somEventArr){
	    Properties prop =somEvn.resourceProperties;
	    // The old office entry is optional; when it is absent, only the new office's mappings and
	    // event are produced.
	    Long oldBranchId =(Long) prop.get("OLD_BRANCH_OFFICE_ID");
	    if(oldBranchId!=null){
		  removeResourceMapping(somEvn.resourceID,oldBranchId);	
	  	  // The user list is fetched and the event fired after the delete, so listeners see the
	  	  // mapping without this computer.
	  	  ArrayList<Long> loginIDs = DCCoreUserHandler.getUserListForRO(oldBranchId);
		  ScopeEvent scopeEvent = new ScopeEvent();
		  scopeEvent.roId = oldBranchId;
		  scopeEvent.isROScopeChanged = Boolean.TRUE;
		  scopeEvent.loginIds = loginIDs;
		  UserListenerHandler.getInstance().invokeUserManagedComputersChangedListeners(scopeEvent);

		}
	   // The new office is processed for every event, with no null check on BRANCH_OFFICE_ID.
	   Long branchId =(Long) prop.get("BRANCH_OFFICE_ID");
	   addResourceMapping(somEvn.resourceID,branchId);	
	   Long cgResID=branchId;     
	  ArrayList<Long> loginIDs = DCCoreUserHandler.getUserListForRO(cgResID);
	  ScopeEvent scopeEvent = new ScopeEvent();
	  scopeEvent.roId = cgResID;
	  scopeEvent.isROScopeChanged = Boolean.TRUE;
	  scopeEvent.loginIds = loginIDs;
	  UserListenerHandler.getInstance().invokeUserManagedComputersChangedListeners(scopeEvent);
		}

    }
	
	/**
	 * Works in two queries: it collects LOGIN_ID values of users mapped to the old office, then
	 * removes only those users' mapping rows for this resource. With no mapped users, nothing is
	 * read or deleted.
	 */
	private void removeResourceMapping(Long resourceID,Long oldBranchId)
	{
		String methodName="removeResourceMapping";
		Criteria cBranchId  =new Criteria(new Column("UserRemoteOfficeMapping","BRANCH_OFFICE_ID"),oldBranchId,QueryConstants.EQUAL);
		try{
			DataObject DO=SyMUtil.getPersistence().get("UserRemoteOfficeMapping",cBranchId);
			Iterator item =DO.getRows("UserRemoteOfficeMapping");
			List loginIdList =new ArrayList();
			while(item.hasNext()){
				Row row=(Row)item.next();
				loginIdList.add((Long)row.get("LOGIN_ID"));
			}
			if(!loginIdList.isEmpty()){
				// IN over the login ids, combined with the resource id, leaves mappings of other
				// computers and other users untouched.
				Criteria clogin=new Criteria(new Column("UserResourceMapping","LOGIN_ID"),loginIdList.toArray(),QueryConstants.IN);
				Criteria cResource=new Criteria(new Column("UserResourceMapping","RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
				Criteria criteria=clogin.and(cResource);
				DataObject deleteDo = SyMUtil.getPersistence().get("UserResourceMapping", criteria);
				// deleteRows only marks the rows in the fetched DataObject; the update call writes
				// the deletion to the database.
				deleteDo.deleteRows("UserResourceMapping", criteria);
				SyMUtil.getPersistence().update(deleteDo);

			}
		}
		catch(DataAccessException ex)
		{
        logger.logp(Level.SEVERE, className, methodName,"Exception in removeResourceMapping ", ex);
		}
			
	}
	/**
	 * Inserts one UserResourceMapping row per user of the branch office. For example, three mapped
	 * logins give three rows with the same RESOURCE_ID. Existing mapping rows are not read first.
	 */
	private void addResourceMapping(Long resourceID,Long branchId)
	{
		String methodName="addResourceMapping";
		Criteria cBranchId  =new Criteria(new Column("UserRemoteOfficeMapping","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL);
		try{
			DataObject DO=SyMUtil.getPersistence().get("UserRemoteOfficeMapping",cBranchId);
			// The same criteria filter rows that the get already restricted, so the result is
			// unchanged.
			Iterator item =DO.getRows("UserRemoteOfficeMapping",cBranchId);
			List loginList =new ArrayList();
			while(item.hasNext()){
				Row row=(Row)item.next();
				loginList.add((Long)row.get("LOGIN_ID"));
			}
			if(!loginList.isEmpty()){
				  DataObject addDo = SyMUtil.getPersistence().constructDataObject();
			        for(Object loginid : loginList.toArray()){
			            Row row = new Row("UserResourceMapping");
			            row.set("RESOURCE_ID", resourceID);
			            row.set("LOGIN_ID",loginid);
			            addDo.addRow(row);
	      }
				// All rows are written in one add call; a DataAccessException is logged and no
				// partial retry is made.
				SyMUtil.getPersistence().add(addDo);

			}
		}
		catch(DataAccessException ex)
		{
        logger.logp(Level.SEVERE, className, methodName,"Exception in addResourceMapping ", ex);
		}
			
	}
    
}
