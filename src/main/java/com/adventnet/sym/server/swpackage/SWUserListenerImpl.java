/*
 * Reacts to a user's removal by cleaning up software deployment settings tied to that user. Both
 * delete callbacks run the same two steps in this order: first the user's addresses are taken out
 * of every EMailAddr row whose MODULE is LatestSWTemplateNotifyTask, then packages the user
 * created for all customers are tied to the user's managed customers one by one. Each step catches
 * and logs its own exceptions, so a failure in the email cleanup does not stop the package
 * re-mapping. All input comes from the UserEvent: userID, the userContactInfo map and the
 * managedCustomers list.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWUserListenerImpl extends AbstractUserListener
{
    private static Logger logger = Logger.getLogger(com.adventnet.sym.server.swpackage.SWUserListenerImpl.class.getName());

    public SWUserListenerImpl(){
		logger.log(Level.INFO,"Registering ConfigUserListenerImpl..");
    }
    
    /**
     * Each helper already catches and logs its own exceptions, so the outer handler is a second
     * layer around the same two steps.
     */
    @Override
    public void userDeleted(UserEvent userEvent) {
        try {
            deleteUserEmailNotification(userEvent);
            mapUserCreatedPackageToCustomer(userEvent);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting user  : ", e);
        }
        
    }
    
    /**
     * Runs the same two steps as userDeleted without an outer try block and relies on the helpers'
     * own handlers.
     */
    @Override
    public void adminUserDeleted(UserEvent userEvent) {
        deleteUserEmailNotification(userEvent);
        mapUserCreatedPackageToCustomer(userEvent);        
    }
    
    /**
     * Rewrites the comma-separated EMAIL_ADDR value of each software deployment notification row
     * without the deleted user's addresses. A row left with no addresses is deleted, and any other
     * row is updated.
     */
    private void deleteUserEmailNotification(UserEvent userEvent){
        try {
            logger.log(Level.INFO,"Entered deleteUserEmailNotification to delete email from Software Deployment mail alert of the deleted user :"+userEvent.userID);
            // The notification rows are loaded before the user's email is checked, so this query
            // also runs when nothing will be removed.
            Criteria joinCrt  = new Criteria(Column.getColumn("EMailAddr", "MODULE"), "LatestSWTemplateNotifyTask", QueryConstants.EQUAL);
            DataObject swMailAlertDO = SyMUtil.getPersistence().get("EMailAddr", joinCrt);

            String emailID = (String) userEvent.userContactInfo.get("EMAILID");
            List additionalEmailList = (ArrayList) userEvent.userContactInfo.get("additionalEmailIDsList");
            String alternameEmail = (String)userEvent.userContactInfo.get("alternateEmail");
            // With no additional list supplied, an empty one is made so the primary address still
            // has a list to join.
            if(additionalEmailList == null){
            	additionalEmailList = new ArrayList();
            }
            // The primary address is lowercased to match the lowercased, trimmed entries read from
            // the database. Additional addresses are compared exactly as supplied, so they match
            // only if they are already lowercase and trimmed.
            additionalEmailList.add(emailID == null ? null : emailID.toLowerCase());
            // Without a primary email, no row is touched, even when additional or alternate
            // addresses are present.
            if(emailID != null && !emailID.equalsIgnoreCase("")){
                if(swMailAlertDO != null && !swMailAlertDO.isEmpty()) {
                    Iterator alertItr = swMailAlertDO.getRows("EMailAddr");
                    while(alertItr.hasNext()){
                        Row alertRow = (Row) alertItr.next();
                        String emailIDs = (String) alertRow.get("EMAIL_ADDR");
                        boolean isChanged = false;
                        Long customerID = null;
                        if(emailIDs != null && !emailIDs.isEmpty()){
                            logger.log(Level.INFO, "Notification Email Configured for SW Deployment");
                            List emailArrayList = new ArrayList(Arrays.asList(emailIDs.split(",")));
                            List finalEmailArrayList = new ArrayList();
                            int length = emailArrayList.size();
                            for(int i=0;i<length;i++){
                                String emailFromDB = (String)emailArrayList.get(i);
                                emailFromDB = emailFromDB.toLowerCase();
                                emailFromDB = emailFromDB.trim();
                                // Kept entries are stored in their normalized form, so a rewritten
                                // row loses its original case and spacing even for addresses that
                                // were not removed.
                                if(!additionalEmailList.contains(emailFromDB)){
                                    finalEmailArrayList.add(emailFromDB);
                                }else{
                                    logger.log(Level.INFO, "Removing Email ID : "+emailFromDB);
                                    isChanged = true;
                                }
                            }
                            // The alternate address is added only when at least one address was
                            // removed. Its duplicate check runs against the original split list,
                            // which keeps the stored case and spaces.
                            if(isChanged){
                                if(alternameEmail != null && !alternameEmail.equalsIgnoreCase("") && !emailArrayList.contains(alternameEmail)){
                                    finalEmailArrayList.add(alternameEmail);
                                }
                            }
                            emailIDs = "";
                            for(int i=0;i<finalEmailArrayList.size();i++){
                                emailIDs = emailIDs+finalEmailArrayList.get(i);
                                if(i != (finalEmailArrayList.size()-1)){
                                    emailIDs = emailIDs+",";
                                }
                            }
                            if(emailIDs == ""){
                                swMailAlertDO.deleteRow(alertRow);
                            }else{
                                logger.log(Level.INFO, "Removing one email id from multiple mail ids and updating in DB");
                                alertRow.set("EMAIL_ADDR", emailIDs);
                                swMailAlertDO.updateRow(alertRow);
                            }
                            // The write and the audit event happen inside the loop, once for each
                            // row with a non-empty address value, whether or not an address was
                            // removed.
                            SyMUtil.getPersistence().update(swMailAlertDO);
                            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                            String eventMSg = "dc.sd.modified.dueto.userdeletion.success";
                            // Logs event 141 under the current login name with a null customer ID.
                            DCEventLogUtil.getInstance().addEvent(141, loginName, null, eventMSg, "", false, customerID);
                        }
                    }
                }
            }
        }catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting Email for SD Module  : ", e);
        }
    }
    
    /**
     * Moves packages the deleted user created for all customers onto explicit per-customer
     * mappings.
     */
    private void mapUserCreatedPackageToCustomer(UserEvent userEvent){
        try{
            // Each element is read as a map holding a CUSTOMER_ID value. If this list is null and
            // matching packages exist, the loop below throws and the catch logs it before anything
            // is written.
            List customersForUser = userEvent.managedCustomers;
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
            // The inner join keeps only packages linked to the user. The criteria then narrow
            // these to packages that were not created from a template and are flagged for all
            // customers.
            Join packUserJoin = new Join("SWPackage","SWPackageToDCUserRel",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.INNER_JOIN);
            selectQuery.addJoin(packUserJoin);
            Criteria userCriteria = new Criteria(Column.getColumn("SWPackageToDCUserRel", "DC_USER_ID"), userEvent.userID, QueryConstants.EQUAL);
            Criteria templateCriteria = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), Boolean.FALSE, QueryConstants.EQUAL);
            Criteria allCustomerCriteria = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), Boolean.TRUE, QueryConstants.EQUAL);
            selectQuery.setCriteria(userCriteria.and(templateCriteria).and(allCustomerCriteria));
            selectQuery.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("SWPackage");
                while(rows.hasNext()){
                    Row row = (Row) rows.next();
                    // Adds one SWPkgToCustomerRel row per package for each customer. For example,
                    // 2 packages and 3 managed customers give 6 new rows.
                    for (Object customer : customersForUser) {
                        Long customerID = ((HashMap<String, Long>) customer).get("CUSTOMER_ID");
                        Row customerMapRow = new Row("SWPkgToCustomerRel");
                        customerMapRow.set("PACKAGE_ID",row.get("PACKAGE_ID"));
                        customerMapRow.set("CUSTOMER_ID",customerID);
                        dataObject.addRow(customerMapRow);
                        }
                    // Clearing the flag leaves the new mapping rows as the only customer scope the
                    // package has.
                    row.set("IS_FOR_ALL_CUSTOMERS",false);
                    dataObject.updateRow(row);
                    }
                // A single update writes all new mapping rows and all flag changes together.
                SyMUtil.getPersistence().update(dataObject);
                }
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception occurred while mapping the all customers sw package to customers for user : "+userEvent.userName,e);
        }
    }
    
}
