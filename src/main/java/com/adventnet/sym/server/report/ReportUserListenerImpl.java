/*
 * When a user or admin user is deleted, removes that user's addresses from the recipient lists of
 * scheduled reports and of the AD report scheduler, putting the user's alternate address in their
 * place when one is given. Both deletion callbacks run the same two steps in the same order: the
 * ScheduleRepTask rows first, then the first ReportsToEmailDetails row. Each step reads EMAILID,
 * additionalEmailIDsList and alternateEmail from the event's contact info, matches addresses in
 * lowercase, and writes the rebuilt lists back through the persistence layer. Each step catches
 * and logs its own exceptions, so a failure in the first does not stop the second.
 */
package com.adventnet.sym.server.report;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.reports.schedulereport.DCScheduleReportUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportUserListenerImpl extends AbstractUserListener {
	
	private static Logger logger = Logger.getLogger(ReportUserListenerImpl.class.getName());
	@Override
	public void userDeleted(UserEvent userEvent) {
		deleteAndReplaceMailIDFromScheduleReports(userEvent);
		deleteAndReplaceMailIDFromADScheduler(userEvent);
	}
	
	@Override
	public void adminUserDeleted(UserEvent userEvent) {
		deleteAndReplaceMailIDFromScheduleReports(userEvent);
		deleteAndReplaceMailIDFromADScheduler(userEvent);
	}
	
	private static void deleteAndReplaceMailIDFromScheduleReports(UserEvent userEvent){
		try
		{
			if(userEvent!=null) {
				logger.log(Level.INFO,"Entered deleteAndReplaceMailIDFromScheduleReports to delete email from Schedule Reports and Replace Mail ID for userID:"+userEvent.userID);
				String emailID=(String) userEvent.userContactInfo.get("EMAILID");
				List additionalEmailList= (ArrayList)userEvent.userContactInfo.get("additionalEmailIDsList");
				String alternateEmail = (String)userEvent.userContactInfo.get("alternateEmail");
				if(additionalEmailList==null){
					additionalEmailList = new ArrayList();
				}
				// The primary address joins the match set in lowercase, or as null when EMAILID is
				// absent; additional addresses are matched exactly as given.
				additionalEmailList.add(emailID == null ? null : emailID.toLowerCase());
				DataObject scheduleRepTaskDO= DCScheduleReportUtil.getScheduleRepTaskDO();
				// Nothing is written unless the report task DataObject holds rows.
				if(!additionalEmailList.isEmpty() && !(scheduleRepTaskDO==null || scheduleRepTaskDO.isEmpty())){
					
					Iterator iter = scheduleRepTaskDO.getRows("ScheduleRepTask");
					while(iter.hasNext()){
						Row tableRow= (Row)iter.next();
						String emailAddresses = (String)tableRow.get("EMAIL_ADDRESS");
						// Stored addresses are lowercased before matching, as is the primary
						// address added to additionalEmailList above.
						String[] emailAddressesArray = emailAddresses.toLowerCase().split(",");
						Boolean replaceEmailPresent = false;
						StringBuilder newEmailAddresses = new StringBuilder();
						for (int i=0; i< emailAddressesArray.length;i++)
						{
						   String singleEmailID = emailAddressesArray[i].trim();
						   
						   if(additionalEmailList.contains(singleEmailID))
						   {							  						   
							   
							   replaceEmailPresent = true;
						   }
						   else
						   {
							   if(newEmailAddresses.length()==0)
							   {
								   newEmailAddresses.append(singleEmailID);
								   
							   }
							   else
							   {
								   newEmailAddresses.append(","+singleEmailID);
								   
							   }
						   }
						}
						
						if(replaceEmailPresent)
						{
							// The alternate is added only when some address was removed and the
							// alternate is non-empty; it is skipped when the rebuilt string
							// already contains it as text.
							if(!(alternateEmail == null || alternateEmail.equalsIgnoreCase("")))
							{
								alternateEmail =  alternateEmail.toLowerCase();
								if(newEmailAddresses.length()==0)
								{
									 newEmailAddresses.append(alternateEmail);
									
								}
								else
								{
									if(!newEmailAddresses.toString().contains(alternateEmail))
									{
										newEmailAddresses.append(","+alternateEmail);
									}
									
								}
								
							}
						}
						  
						// Every row is rewritten, even with no match, so its stored list comes
						// back lowercased and trimmed.
						tableRow.set("EMAIL_ADDRESS",newEmailAddresses.toString());						    
					    scheduleRepTaskDO.updateRow(tableRow);
					}
					// A single persist call saves all rows changed in the loop.
					SyMUtil.getPersistence().update(scheduleRepTaskDO);
					logger.log(Level.INFO,"Updated and exiting deleteAndReplaceMailIDFromScheduleReports to delete email from Schedule Reports and Replace Mail ID for userID:"+userEvent.userID);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a row with a null EMAIL_ADDRESS, is logged at INFO and not
			// rethrown, so the caller never sees it.
			logger.log(Level.INFO,"Exception at  deleteAndReplaceMailIDFromScheduleReports for user ID  :" + userEvent.userID, e);
		}
	}
	
	private static void deleteAndReplaceMailIDFromADScheduler(UserEvent userEvent){
		try
		{
			if(userEvent!=null) {
				logger.log(Level.INFO,"Entered deleteAndReplaceMailIDFromADScheduler to delete email from AD Reports and Replace Mail ID for userID:"+userEvent.userID);
				String emailID = (String) userEvent.userContactInfo.get("EMAILID");
				List additionalEmailList = (ArrayList)userEvent.userContactInfo.get("additionalEmailIDsList");
				String alternateEmail = (String)userEvent.userContactInfo.get("alternateEmail");
				if(additionalEmailList==null){
					additionalEmailList = new ArrayList();
				}
				additionalEmailList.add(emailID == null ? null : emailID.toLowerCase());
				DataObject adSchedulerDO= DCScheduleReportUtil.getADScheduleTaskDO();
				if(!(additionalEmailList.isEmpty() || adSchedulerDO==null || adSchedulerDO.isEmpty())){
					// Only the first ReportsToEmailDetails row is read and updated.
					Row tableRow= adSchedulerDO.getFirstRow("ReportsToEmailDetails");
					String emailAddresses = (String)tableRow.get("TOADDRESSES");
					String fromEmailAddress = (String)tableRow.get("FROMADDRESS");
					// TOADDRESSES is filtered the same way as the schedule-report addresses.
					String[] emailAddressesArray = emailAddresses.toLowerCase().split(",");
					Boolean replaceEmailPresent = false;
					StringBuilder newEmailAddresses = new StringBuilder();
					for (int i=0; i< emailAddressesArray.length;i++)
					{
						String singleEmailID = emailAddressesArray[i].trim();
					
						if(additionalEmailList.contains(singleEmailID))
						{							  						   
						
							replaceEmailPresent = true;
						}
						else
						{
							if(newEmailAddresses.length()==0)
							{
								newEmailAddresses.append(singleEmailID);
							}
							else
							{
								newEmailAddresses.append(","+singleEmailID);
							}
						}
					}
				
					if(replaceEmailPresent)
					{
						// Here the alternate is appended in its original case; it is lowercased
						// only further down, when it replaces FROMADDRESS.
						if(!(alternateEmail == null || alternateEmail.equalsIgnoreCase("")))
						{
							if(newEmailAddresses.length()==0)
							{
								newEmailAddresses.append(alternateEmail);
								
							}
							else
							{
								if(!newEmailAddresses.toString().contains(alternateEmail))
								{
									newEmailAddresses.append(","+alternateEmail);
								}
								
							}
						
						}
					}
					// The sender address is replaced when it matches: by the lowercased alternate
					// if one is given, otherwise by an empty string.
					if(additionalEmailList.contains(fromEmailAddress.toLowerCase())){
						if(!(alternateEmail == null || alternateEmail.equalsIgnoreCase("")))
						{
							alternateEmail =  alternateEmail.toLowerCase();
							tableRow.set("FROMADDRESS",alternateEmail);
						}else{
							tableRow.set("FROMADDRESS","");
						}
					}
					if (newEmailAddresses.length()==0){
						UpdateQuery updateADSchedulerSettings = new UpdateQueryImpl("ADSchedulersettings");
						updateADSchedulerSettings.setUpdateColumn("IS_REPORT_EMAIL_ENABLE",false);
						SyMUtil.getPersistence().update(updateADSchedulerSettings);
					}else{
						tableRow.set("TOADDRESSES",newEmailAddresses.toString());
					}
					// The row is saved in both branches, so a FROMADDRESS change is stored even
					// when report mail is switched off.
					adSchedulerDO.updateRow(tableRow);
					SyMUtil.getPersistence().update(adSchedulerDO);
					logger.log(Level.INFO,"Updated and exiting deleteAndReplaceMailIDFromADScheduler to delete email from AD Reports and Replace Mail ID for userID:"+userEvent.userID);
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.INFO,"Exception at  deleteAndReplaceMailIDFromADScheduler for user ID  :" + userEvent.userID, e);
		}
	}
}
