/*
 * Keeps inventory schedules, alert subscriptions, alert mail templates and notification addresses
 * in line with each technician's computer scope as user events arrive from the authentication
 * framework. A technician who manages all computers gets copies of another all-computers user's
 * per-technician rows: the target's own rows are deleted first, then the source rows are
 * re-inserted under the target's id. A scoped technician has those rows cleared and gets a
 * per-technician asynchronous inventory task. On deletion, an admin's scheduler tasks are handed
 * to another admin, or a scoped user's own schedule is removed, and the user's addresses are then
 * stripped from the inventory and prohibited-software email settings. Each public handler and each
 * helper catches and logs its own exceptions, so failures never reach the caller of the event.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener registered with the user framework; it holds no state beyond the shared logger, so
 * every handler works only from its event and the database.
 */
public class InvUserListenerImpl extends AbstractUserListener {

    private static Logger logger = Logger.getLogger(InvUserListenerImpl.class.getName());
    
    public InvUserListenerImpl() {
	logger.log(Level.INFO, "Registering InvUserListenerImpl..");
    }

    /**
     * Branches on whether the technician now holds the "All_Managed_Computer" role. A scoped
     * technician gets a per-technician task for customer 1 and a customer-wide summary refresh. An
     * all-computers technician inherits another such user's settings, loses any per-technician
     * scan schedule, and gets a general task plus a summary refreshed for that technician.
     */
    @Override
    public void userModified(UserEvent userEvent){
        final Long technicianID = userEvent.loginID;
	final boolean isAdmin = DCCoreUserHandler.isUserInRole(technicianID, "All_Managed_Computer");
	
	logger.log(Level.FINE, "Going to modify inventory details for user modified event for technician id : "+technicianID);
	
        Properties props = new Properties();
        try {
            if(!isAdmin){
		// Rows copied while the technician had all-computers scope are dropped from all three
		// per-technician tables when that scope is lost, before the scoped task is queued.
		if(userEvent.isPreviouslyManagingAllComputers){
		    Criteria custTechRel = new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "TECH_ID"), technicianID, QueryConstants.EQUAL);
		    SyMUtil.getPersistenceLite().delete(custTechRel);
		    custTechRel = new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), technicianID, QueryConstants.EQUAL);
		    SyMUtil.getPersistenceLite().delete(custTechRel);
		    custTechRel = new Criteria(Column.getColumn("CustomerTechEmailDCAlert", "TECH_ID"), technicianID, QueryConstants.EQUAL);
		    SyMUtil.getPersistenceLite().delete(custTechRel);
		}
		props.put("operationType", 6133);
		props.put("technicianID", technicianID);
		props.put("customerID", 1L);
		InvUtil.getInstance().executeAsAsynTask(props);
		InvSummaryGenerator.getInstance().generateRecentSWSummary(1L);
	    }
            else{
		// The source user is the first entry of the admin list, or the second when the first is
		// this technician.
		ArrayList allManagedUsers = getAssetAdminUsers();
                Long allManagedLoginID = getAdminLoginID(allManagedUsers, technicianID); 
		copyScheduleToUser(technicianID,allManagedLoginID);
		copyAlertsToUser(technicianID,allManagedLoginID);
		copyAlertsMailDetailsToUser(technicianID,allManagedLoginID);
                // Runs after the copies, so the per-technician scan schedule is only removed once
                // the inherited settings are in place.
                removeExistingSchedule(technicianID);
                props.put("operationType", 6131);
                InvUtil.getInstance().executeAsAsynTask(props);
		InvSummaryGenerator.getInstance().generateRecentSWSummary(1L, technicianID);
	    }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvImpl - userModified : ", e);
        }
    }
    
    /**
     * Removes the technician's own inventory scan schedule, but only if a matching scheduled task
     * exists. A task matches when its name is "inventory_scheduled_scan", its scheduler class name
     * fits the pattern built from the login id (for id 42, "InvTechScanTaskScheduler*42"), and its
     * TaskToUserRel row belongs to the user id mapped from that login id.
     */
    private void removeExistingSchedule(Long technicianID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
        selectQuery.addJoin(new Join("ScheduledTaskDetails", "SchedulerClasses",new String[]{"SCHEDULER_CLASS_ID"},new String[]{"SCHEDULER_CLASS_ID"},Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ScheduledTaskDetails", "TaskDetails",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
        selectQuery.addJoin(new Join("TaskDetails", "TaskToUserRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.LEFT_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"),"inventory_scheduled_scan",QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "InvTechScanTaskScheduler*"+technicianID, QueryConstants.LIKE));
        // Because this criterion requires an equal USER_ID, tasks with no TaskToUserRel row are
        // excluded even though the join to that table is a left join.
        criteria = criteria.and(new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), DCCoreUserHandler.getUserIdForLoginId(technicianID),QueryConstants. EQUAL));

        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(new Column(null, "*"));
        
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            // The query only proves a schedule exists; the task id to remove is then looked up
            // separately, and nothing is removed when that lookup yields null.
            if (dataObject != null && !dataObject.isEmpty()) {
                Long taskID = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null, technicianID);
                if(taskID != null)
                    InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
            }
            return;
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception Occurred while removing schedule for the user : ",e);
        }
    }
    
    /**
     * Builds the candidate list of all-computers users in a fixed order. First come the login ids
     * holding "All_Managed_Computer" as read through InvDBUtil. Then come "IT Asset Manager" users
     * that also hold that role. An id can therefore appear twice. Example: role holders [5, 7] and
     * asset managers [7, 9], where 9 lacks the role, give [5, 7, 7]. The order matters because
     * getAdminLoginID reads only the first two entries.
     */
    public ArrayList getAssetAdminUsers(){
	ArrayList adminUsers = InvDBUtil.getLoginIDsForAAARoleName("All_Managed_Computer");
	ArrayList assetAdmins = DCCoreUserHandler.getUserListForRole("IT Asset Manager");
	ArrayList returnList = new ArrayList();
	for(int i=0; i< assetAdmins.size(); i++) {
	    Hashtable ht = (Hashtable)assetAdmins.get(i);
	    Object loginId = ht.get("LOGIN_ID");
	    returnList.add(loginId);
	}
	ArrayList allManagedUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
	// Drops asset managers who lack the all-computers role, so only users with full scope are
	// appended.
	returnList.retainAll(allManagedUsers);
	adminUsers.addAll(returnList);
	return adminUsers;
    }
    
    /**
     * Returns the first id in the list, or the second when the first is the technician being
     * processed. Example: with [5, 7], technician 5 gets 7 and technician 7 gets 5. The list needs
     * at least one entry, and two when the first is the technician; otherwise get throws
     * IndexOutOfBoundsException, and the caller's catch logs it.
     */
    private Long getAdminLoginID(ArrayList allManagedUsers, Long technicianID){
	Long adminID = (Long)allManagedUsers.get(0);
	if(adminID.equals(technicianID)) { adminID = (Long)allManagedUsers.get(1); }
	return adminID;
    }

    /**
     * A branch-office scope change only refreshes that branch office's modified details. Any other
     * scope change queues one general task for the current customer. It then queues one
     * per-technician task for each affected technician who has "Inventory_Read" but not
     * "All_Managed_Computer".
     */
    @Override
    public void userManagedComputerChanged(ScopeEvent scopeEvent){
        ArrayList<Long> techIDs = scopeEvent.loginIds;
        try {
	    if(scopeEvent.isROScopeChanged){
		InvDBUtil.getInstance().updateBranchOfficeModifiedDetails(scopeEvent.roId);
	    }else{
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		logger.log(Level.FINE, "Going to modify inventory details for user managed computer changed event for technicians : "+techIDs);
		
		Properties properties = new Properties();
		properties.put("operationType", 6131);
		properties.put("customerID", customerID);
		InvUtil.getInstance().executeAsAsynTask(properties);

		ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
		List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
		// removeAll and retainAll change these lists in place, including the event's own loginIds
		// list.
		invUsers.removeAll(adminList);
		techIDs.retainAll(invUsers);
		// The same Properties instance is reused in every pass, and its keys are overwritten
		// before each submission.
		for(int i=0; i < techIDs.size(); i++){
		    properties.put("operationType", 6133);
		    properties.put("technicianID", techIDs.get(i));
		    properties.put("customerID", customerID);
		    InvUtil.getInstance().executeAsAsynTask(properties);
		}
	    }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvImpl - userManagedComputerChanged : ", e);
        }
    }
    
    /**
     * Role membership is tested here with isUserManagingAllComputers rather than the role lookup
     * used in userModified.
     */
    @Override
    public void userAdded(UserEvent userEvent){
        final Long technicianID = userEvent.loginID;
	final boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
	Properties props = new Properties();
        try {
	    if(isAdmin){
		logger.log(Level.FINE, "Going to add schedule and configure alerts for newly added all computers managed technician : "+technicianID);
		
		ArrayList allManagedUsers = getAssetAdminUsers();
		Long allManagedLoginID = getAdminLoginID(allManagedUsers, technicianID); 
		copyScheduleToUser(technicianID, allManagedLoginID);
		copyAlertsToUser(technicianID, allManagedLoginID);
		copyAlertsMailDetailsToUser(technicianID, allManagedLoginID);

                // For MSP setups, each customer assigned to the new all-computers technician gets
                // COMPLETE_SUMMARY_UPTODATE set to "false" for that technician before the general
                // task is queued.
                if (CustomerInfoUtil.getInstance().isMSP()) {
                    List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(technicianID);
                    for (int i = 0; i < customerList.size(); i++) {
                        HashMap customerDetails = (HashMap) customerList.get(i);
                        Long customerID = (Long) customerDetails.get("CUSTOMER_ID");
                        InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "false");
                    }
                }
                props.put("operationType", 6131);
                InvUtil.getInstance().executeAsAsynTask(props);
	    }
	    else{
                // A scoped new technician gets only the per-technician task for customer 1; no
                // settings are copied.
                props.put("operationType", 6133);
                props.put("technicianID", technicianID);
                props.put("customerID", 1L);
                InvUtil.getInstance().executeAsAsynTask(props);
	    }
        } catch (SyMException e) {
            logger.log(Level.WARNING, "SyMException Occurred : ", e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred : ", e);
        }
    }

    /**
     * For an admin, scheduler tasks owned by the deleted user's user id are reassigned to another
     * "Common_Admin" user before the per-technician rows are removed. For any other user, their
     * scan schedule task is removed first. Email cleanup follows either branch, but an exception
     * in a branch skips it.
     */
    @Override
    public void userDeleted(UserEvent userEvent){
        final Long technicianID = userEvent.loginID;
        try {
	    if(userEvent.isAdminUser){
		ArrayList allManagedUsers = InvDBUtil.getLoginIDsForAAARoleName("Common_Admin");
                // The fallback admin is picked from the "Common_Admin" list rather than from
                // getAssetAdminUsers, and it is converted to a user id for the reassignment.
                Long allManagedLoginID = getAdminLoginID(allManagedUsers, technicianID);
		updateScheduleToUser(DCCoreUserHandler.getUserID(allManagedLoginID), userEvent.userID);
		removeScheduleToUser(technicianID);
		removeAlertsToUser(technicianID);
		removeAlertsMailDetailsToUser(technicianID);
	    }
	    else{
                Long taskID = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(userEvent.userID);
                InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
                removeScheduleToUser(technicianID);
                removeAlertsToUser(technicianID);
                removeAlertsMailDetailsToUser(technicianID);
	    }
            deleteInvEmailNotification(userEvent);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting user  : ", e);
        }
    }
    
    /**
     * Makes the target's EMailAddrToCustTechRel rows an exact copy of the source's. The target's
     * rows are deleted first, then each source row is re-added with LOGIN_ID replaced and
     * EMAIL_ADDR_ID and CUSTOMER_ID kept. When the source has no rows, the target ends with none.
     */
    private void copyScheduleToUser(Long technicianID,Long allManagedLoginID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	    
	    custTechRel = new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), allManagedLoginID, QueryConstants.EQUAL);
	    DataObject dataObject = SyMUtil.getPersistence().get("EMailAddrToCustTechRel", custTechRel);
	    DataObject newDO = SyMUtil.getPersistence().constructDataObject();
	    if(!dataObject.isEmpty()){
		Iterator<Row> iterator = dataObject.getRows("EMailAddrToCustTechRel");
		while ( iterator.hasNext() ) {
		    Row row = iterator.next();
		    Row newRow = new Row("EMailAddrToCustTechRel");
		    newRow.set("LOGIN_ID", technicianID);
		    newRow.set("EMAIL_ADDR_ID", row.get("EMAIL_ADDR_ID"));
		    newRow.set("CUSTOMER_ID",row.get("CUSTOMER_ID"));
		    newDO.addRow(newRow);
		}
		SyMUtil.getPersistence().add( newDO );
	    }
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }
    
    /**
     * Same replace-then-copy as copyScheduleToUser, applied to alert-type subscriptions keyed by
     * TECH_ID, keeping ALERT_TYPE_ID, CUSTOMER_ID and EMAIL_ALERT.
     */
    private void copyAlertsToUser(Long technicianID,Long allManagedLoginID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	    
	    custTechRel = new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"), allManagedLoginID, QueryConstants.EQUAL);
	    DataObject dataObject = SyMUtil.getPersistence().get("CustomerTechAlertTypeRel", custTechRel);
	    DataObject newDO = SyMUtil.getPersistence().constructDataObject();
	    if(!dataObject.isEmpty()){
		Iterator<Row> iterator = dataObject.getRows("CustomerTechAlertTypeRel");
		while ( iterator.hasNext() ) {
		    Row row = iterator.next();
		    Row newRow = new Row("CustomerTechAlertTypeRel");
		    newRow.set("TECH_ID", technicianID);
		    newRow.set("ALERT_TYPE_ID", row.get("ALERT_TYPE_ID"));
		    newRow.set("CUSTOMER_ID",row.get("CUSTOMER_ID"));
		    newRow.set("EMAIL_ALERT",row.get("EMAIL_ALERT"));
		    newDO.addRow(newRow);
		}
		SyMUtil.getPersistence().add( newDO );
	    }
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }

    /**
     * Same replace-then-copy, applied to per-technician alert mail templates, keeping the alert
     * type, customer, SUBJECT and DESCRIPTION.
     */
    private void copyAlertsMailDetailsToUser(Long technicianID,Long allManagedLoginID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("CustomerTechEmailDCAlert","TECH_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	    
	    custTechRel = new Criteria(Column.getColumn("CustomerTechEmailDCAlert","TECH_ID"), allManagedLoginID, QueryConstants.EQUAL);
	    DataObject dataObject = SyMUtil.getPersistence().get("CustomerTechEmailDCAlert", custTechRel);
	    DataObject newDO = SyMUtil.getPersistence().constructDataObject();
	    if(!dataObject.isEmpty()){
		Iterator<Row> iterator = dataObject.getRows("CustomerTechEmailDCAlert");
		while ( iterator.hasNext() ) {
		    Row row = iterator.next();
		    Row newRow = new Row("CustomerTechEmailDCAlert");
		    newRow.set("TECH_ID", technicianID);
		    newRow.set("ALERT_TYPE_ID", row.get("ALERT_TYPE_ID"));
		    newRow.set("CUSTOMER_ID",row.get("CUSTOMER_ID"));
		    newRow.set("SUBJECT",row.get("SUBJECT"));
		    newRow.set("DESCRIPTION",row.get("DESCRIPTION"));
		    newDO.addRow(newRow);
		}
		SyMUtil.getPersistence().add( newDO );
	    }
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }

    /**
     * Removes every schedule email link row for the login id; the alert helpers below do the same
     * for their tables.
     */
    private void removeScheduleToUser(Long technicianID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }
    
    private void removeAlertsToUser(Long technicianID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }
    
    private void removeAlertsMailDetailsToUser(Long technicianID){
	try{
	    Criteria custTechRel = new Criteria(Column.getColumn("CustomerTechEmailDCAlert","TECH_ID"), technicianID, QueryConstants.EQUAL);
	    SyMUtil.getPersistence().delete(custTechRel);
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }
    
    /**
     * Hands the deleted admin's inventory scheduler tasks to another user. Task ids are gathered
     * for the four inventory scheduler names. TaskToUserRel rows that are owned by the deleted
     * user and point at those tasks get both USER_ID and LAST_MODIFIED_BY set to the new user.
     * Nothing happens when the new user id is null.
     */
    private void updateScheduleToUser(Long allManagedUserID,Long userID){
	try{
	    if(allManagedUserID != null){
		String schName = "InvScanTaskScheduler*";
		String fileSchName = "InvFileScanTaskScheduler*";
		ArrayList taskIDs = InvDBUtil.getInstance().getTaskIdsForSchName(schName); 
		taskIDs.addAll(InvDBUtil.getInstance().getTaskIdsForSchName(fileSchName)); 
		taskIDs.addAll(InvDBUtil.getInstance().getTaskIdsForSchName("InvHPWarrantyResultProcessingScheduler"));
		taskIDs.addAll(InvDBUtil.getInstance().getTaskIdsForSchName("InvHPWarrantyScanTaskScheduler"));
		UpdateQuery updateQuery = new UpdateQueryImpl("TaskToUserRel");
		updateQuery.setUpdateColumn("USER_ID",allManagedUserID);
		updateQuery.setUpdateColumn("LAST_MODIFIED_BY",allManagedUserID);
		Criteria rcriteria = new Criteria(Column.getColumn("TaskToUserRel","USER_ID"),userID,QueryConstants.EQUAL);
		Criteria criteria = rcriteria.and(Column.getColumn("TaskToUserRel","TASK_ID"),taskIDs.toArray(),QueryConstants.IN);
		updateQuery.setCriteria(criteria);
		DataAccess.update(updateQuery);
	    }
	}catch (DataAccessException e) {
	    logger.log(Level.WARNING, "DataAccessException Occurred : ",e);
	}catch (Exception e) {
	    logger.log(Level.WARNING, "Exception Occurred : ",e);
	}
    }
    
    /**
     * Builds the set of addresses to purge from the user's contact info. It takes the
     * additional-address list (treated as empty when absent) and appends the primary address,
     * lower-cased, when one is present. It then cleans the prohibited-software alert and both
     * inventory email modules, offering the alternate address as a replacement. Nothing is touched
     * when no address is collected.
     */
    private void deleteInvEmailNotification(UserEvent userEvent){
        try{
            logger.log(Level.INFO,"Entered deleteUserEmailNotification to delete email from Inventory Alerts for deleted user :" + userEvent.userID);
            String emailID = (String) userEvent.userContactInfo.get("EMAILID");
            List additionalEmailList = (ArrayList) userEvent.userContactInfo.get("additionalEmailIDsList");
            String alternateEmail = (String) userEvent.userContactInfo.get("alternateEmail");
            if(additionalEmailList == null){
                additionalEmailList = new ArrayList();
            }
            if(emailID != null && !emailID.equalsIgnoreCase("")){
                additionalEmailList.add(emailID.toLowerCase());
            }
            if(!additionalEmailList.isEmpty()){
                deleteProhibitedSWEmailConfig(additionalEmailList, alternateEmail);
                deleteUserEmailNotification("Inventory", additionalEmailList, alternateEmail);
                deleteUserEmailNotification("inventory-schedule", additionalEmailList, alternateEmail);
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception Occurred while deleting user email notification: ",e);
        }
    }
    
    private void deleteProhibitedSWEmailConfig(List additionalEmailList, String alternateEmail){
    	try{
    		logger.log(Level.INFO,"Entered deleteProhibitedSWEmailConfig");
    		DataObject prohibitedSWAlertConfigDO = InvDBUtil.getProhibitedSWAlertConfigDO();
    		List<Row> deleteList = new ArrayList<Row>();
    		if(prohibitedSWAlertConfigDO != null && !prohibitedSWAlertConfigDO.isEmpty()){
    			Iterator emailItr = prohibitedSWAlertConfigDO.getRows("EmailDetails");
    			boolean isDOModified = false;
    			while(emailItr.hasNext()){
    				Row emailDetailsRow = (Row) emailItr.next();
    				String emailIDs = (String) emailDetailsRow.get("EMAIL_TO");
    				StringBuilder finalEmailIDs = new StringBuilder();
    				boolean isModified = false;
    				if(!emailIDs.isEmpty()){
    					logger.log(Level.INFO,"Alert configuration configured for Prohibited SW");
    					List<String> emailArrayList = new ArrayList<String>(Arrays.asList(emailIDs.split(",")));
    					List<String> finalEmailArrayList = new ArrayList<String>();
    					for (String dbEmail : emailArrayList) {
    						dbEmail = dbEmail.trim().toLowerCase();
    						// The configured list is trimmed and lower-cased before lookup, as the
    						// primary address added to additionalEmailList is.
    						if(!additionalEmailList.contains(dbEmail)){
    							finalEmailArrayList.add(dbEmail);
    						}else{
    							logger.log(Level.INFO,"Email ID removed");
    							isModified=true;
    						}
    					}
    					// Rows with nothing purged are left exactly as stored. A changed row is
    					// rewritten with its surviving entries in normalized lower case.
    					if(isModified){
    						isDOModified = true;
							if(alternateEmail != null && !alternateEmail.isEmpty()){
								if (!finalEmailArrayList.contains(alternateEmail)) {
									finalEmailArrayList.add(alternateEmail);
								}
							}
    						for (String email : finalEmailArrayList) {
    							finalEmailIDs.append(email).append(",");
    						}
    						// The joined string is empty only when every entry was purged and no
    						// alternate address was given; such a row is deleted instead of saved
    						// empty.
    						if (finalEmailIDs.length() == 0) {
    							deleteList.add(emailDetailsRow);
    						}else{
    							logger.log(Level.INFO,"Updateing  Email ID");
    							// Each address was appended with a trailing comma, so the last
    							// character is cut off.
    							emailDetailsRow.set("EMAIL_TO", finalEmailIDs.substring(0, finalEmailIDs.length() - 1));
    							prohibitedSWAlertConfigDO.updateRow(emailDetailsRow);
    						}
    					}
    				}
    			}
    			// Deletions are collected during the scan, applied afterwards, and the whole
    			// DataObject is then written in one update, only if some row changed.
    			if(isDOModified){
    				for(Row row : deleteList){
    					prohibitedSWAlertConfigDO.deleteRow(row);
    				}
    				SyMUtil.getPersistence().update(prohibitedSWAlertConfigDO);
    			}
    		}
    	}catch(Exception e){
            logger.log(Level.WARNING,"Exception Occurred while deleting user email notification for Prohibited SW: ",e);
        }
    }
    
    /**
     * Cleans one module's EMailAddr rows. The first row already holding the alternate address is
     * kept, and later copies of it are deleted. The first purged address is rewritten to the
     * alternate when one is given and not yet present; all other purged rows are deleted. Example:
     * rows [old@x, alt@y], purge [old@x], alternate alt@y: old@x becomes alt@y, and the second
     * alt@y row is then deleted as a duplicate.
     */
    private void deleteUserEmailNotification(String module, List additionalEmailList, String alternateEmail){
        logger.log(Level.INFO,"Entered deleteUserEmailNotification for module :" + module);
        try{
            DataObject emailAddrDO = SyMUtil.getEmailAddDO(module);
            List<Row> deleteList = new ArrayList<Row>();
            if(emailAddrDO != null && !emailAddrDO.isEmpty()){
                Iterator emailItr = emailAddrDO.getRows("EMailAddr");
                boolean isDOModified = false;
                boolean isEmailUpdated = false;
                while(emailItr.hasNext()){
                    Row emailAddrRow = (Row) emailItr.next();
                    String emailID = (String) emailAddrRow.get("EMAIL_ADDR");
                    emailID = emailID.trim().toLowerCase();
                    // A null alternate never matches, since equalsIgnoreCase returns false for
                    // null; every purged row is then deleted rather than rewritten.
                    if(emailID.equalsIgnoreCase(alternateEmail) && !isEmailUpdated){
                        isEmailUpdated = true;
                    } else if (emailID.equalsIgnoreCase(alternateEmail) && isEmailUpdated) {
			deleteList.add(emailAddrRow);
			isDOModified = true;
		    }
                    if(additionalEmailList.contains(emailID)){
			isDOModified = true;
			if(alternateEmail != null && !alternateEmail.isEmpty() && !isEmailUpdated){
			    logger.log(Level.INFO,"Updateing  Email ID");
			    emailAddrRow.set("EMAIL_ADDR", alternateEmail);
			    emailAddrDO.updateRow(emailAddrRow);
			    isEmailUpdated = true;
			}
			else{
			    logger.log(Level.INFO,"Email ID removed");
			    deleteList.add(emailAddrRow);
			}
		    }
		}
                if(isDOModified){
                    for(Row row : deleteList){
                        emailAddrDO.deleteRow(row);
                    }
                    SyMUtil.getPersistence().update(emailAddrDO);
                }
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception Occurred while deleting user email notification for module: " +module,e);
        }
    }
}
