/*
 * Removes a deleted user's email addresses from the config-alert notification settings.
 * userDeleted and adminUserDeleted both call deleteUserEmailNotification. That method loads the
 * AlertSettings rows and strips every stored address that matches the user's primary or additional
 * addresses. It then writes the shortened list back, or deletes the row when no address remains,
 * and logs an event naming the affected collection.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigUserListenerImpl extends AbstractUserListener {

	private static Logger logger = Logger.getLogger(ConfigUserListenerImpl.class.getName());

    /**
     * Null entries are skipped; this matters because the user's primary address is appended to the
     * list even when it is null.
     */
    private static boolean containsIgnoreCase(List emails, String email) {
        for (Object e : emails) {
            if (e != null && email.equalsIgnoreCase(e.toString())) {
                return true;
            }
        }
        return false;
    }
    
    public ConfigUserListenerImpl() {
        logger.log(Level.INFO, "Registering ConfigUserListenerImpl..");
        
    }

    public void userDeleted(UserEvent userEvent) {
    	try
    	{
    	deleteUserEmailNotification(userEvent);
    	
    	}
    	catch (Exception e) {
			logger.log(Level.WARNING, "Exception Occurred while deleting user  : ", e);
		}
    	
    }

    /**
     * deleteUserEmailNotification catches and logs its own exceptions, so neither callback passes
     * a failure back to its caller.
     */
    public void adminUserDeleted(UserEvent userEvent) {
    	deleteUserEmailNotification(userEvent);
 
    }

    /*----------------------------------------------------------------------------------------------------------------------------------
     * 
     * Idea : When user is deleted, If user is present in Collection alert email notification,Removing the deleted user from alert notification
     * 
     * ----------------------------------------------------------------------------------------------------------------------------------*/
    public void deleteUserEmailNotification(UserEvent userEvent) {
	try {
		 logger.log(Level.INFO, "Entered deleteUserEmailAgentRetry to delete email from Agent Installation Retry Settings of the deleted user :" + (userEvent.userID));
		
		DataObject collnAlertDO = CollectionUtil.getConfigAlertSettingsDO("config-alert");
		String emailID =(String) userEvent.userContactInfo.get("EMAILID");
		// When additionalEmailIDsList is absent, a new list is used. The primary address is
		// appended so that one list holds every address to remove; when the list came from the
		// event, this append changes that list.
		List additionalEmailList = (ArrayList) userEvent.userContactInfo.get("additionalEmailIDsList");
		String alternameEmail = (String) userEvent.userContactInfo.get("alternateEmail");
		if(additionalEmailList==null){
			additionalEmailList = new ArrayList();
		}
		additionalEmailList.add(emailID);
		
	      // Without a non-empty primary address and non-empty alert settings, nothing changes,
	      // even if additional addresses were given.
	      if ((emailID != null) && (!emailID.equalsIgnoreCase(""))&&(collnAlertDO != null)&&(!collnAlertDO.isEmpty())) 
	      {
	        	Iterator alertItr =
					collnAlertDO.getRows("AlertSettings");
				while (alertItr.hasNext()) 
				{
					Row alertRow = (Row) alertItr.next();
					String emailIDs = (String) alertRow.get("EMAIL_ADDR");
					Long collnId = (Long) alertRow.get("ALERT_PARAM_ID");
					boolean isChanged = false;
					String collnName ="";
					Long customerID = null;
					
					if((emailIDs != null)&&(!emailIDs.isEmpty()))
					{
						logger.log(Level.INFO, "Notification Email Configured for Collection");
						
						List emailArrayList = new ArrayList(Arrays.asList(emailIDs
								.split(",")));
	                    List finalEmailArrayList = new ArrayList();
	                 	int length=emailArrayList.size();
						for(int i=0;i<length;i++){
							String emailFromDB = (String)emailArrayList.get(i);
							// Stored addresses are lowercased and trimmed before the check,
							// and the event's addresses are matched ignoring case.
							emailFromDB = emailFromDB.toLowerCase().trim();
							if (!containsIgnoreCase(additionalEmailList, emailFromDB))
							{
								finalEmailArrayList.add(emailFromDB);
							}else{
								logger.log(Level.INFO, "Removing Email ID : "
										+ emailFromDB);
								isChanged = true;
							}
						}
						
						// Rows are rewritten only when an address was removed, so untouched rows
						// keep their original spelling and spacing.
						if (isChanged) 
						{
							// The alternate address is added unless the original stored list
							// already held it; that check is exact, neither case-insensitive nor
							// trimmed.
							if ((alternameEmail != null) && (!alternameEmail.equalsIgnoreCase("")) &&(!emailArrayList.contains(alternameEmail)) )
							{
								finalEmailArrayList.add(alternameEmail);
							}
							emailIDs = "";
							for (int i = 0; i < finalEmailArrayList.size(); i++) {
								emailIDs = emailIDs + finalEmailArrayList.get(i);
								if(i!=(finalEmailArrayList.size()-1)){
									emailIDs = emailIDs + ",";
								}
								
							}
							// emailIDs still refers to the empty literal only when the loop
							// appended nothing, so the row is deleted exactly when no address
							// remains.
							if(emailIDs==""){
								collnAlertDO.deleteRow(alertRow);
							}else{
							    logger.log(Level.INFO,"Removing one email id from multiple mail ids and updating in DB");
								alertRow.set("EMAIL_ADDR", emailIDs);
								collnAlertDO.updateRow(alertRow);
							}
							
							// The whole settings DataObject is saved after each changed row, and
							// then an event is logged with the collection name for that row's
							// ALERT_PARAM_ID.
							SyMUtil.getPersistence().update(collnAlertDO);
							collnName = ConfigUtil.getCollectionName(collnId);
							String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
							// customerID stays null when the DataObject holds no
							// CollnToCustomerRel row.
							Row collnToCustRow=collnAlertDO.getRow("CollnToCustomerRel");
							if(collnToCustRow!=null){
		    					customerID = (Long)collnToCustRow.get("CUSTOMER_ID");
		    				}
							String eventMSg="dc.config.modified.dueto.userdeletion.success";
							DCEventLogUtil.getInstance().addEvent(141, loginName, null, eventMSg, collnName, false, customerID);
						}
					}
				}
	      }
	  } catch (Exception e) {
		logger.log(Level.WARNING, "Exception Occurred while deleting Email for Retry Agent Install  : ", e);
	}
    }
    

}
