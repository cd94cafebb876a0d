/*
 * Converts directory domains into a hybrid setup that pairs an on-premise AD domain with an Azure
 * AD record, inside one transaction per conversion. Each entry point reads the domainDetails map,
 * writes the on-premise or DMDomain data, then calls the inherited addOrUpdateAzureAD, and commits
 * only when that chain reports the text "true". Any other result or any exception marks the
 * transaction for rollback, and the finally block rolls back a marked transaction so it is never
 * left open. The caller's map is modified in place along the way.
 */
package com.me.mdm.directory.service.hybridazure;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.ADdomainHandler;
import com.me.devicemanagement.framework.server.api.ADDBApi;
import com.me.devicemanagement.framework.server.domain.DomainDataProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.directory.service.azure.AzureADdomainHandler;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

public class HybridAzureADdomainHandler extends AzureADdomainHandler implements ADDBApi {
    
    /**
     * Shared instance created lazily by getInstance; it stays null until the first call.
     */
    private static HybridAzureADdomainHandler hadDomainHandler = null;

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and create
     * separate instances.
     */
    public synchronized static HybridAzureADdomainHandler getInstance() {
        if (hadDomainHandler == null) {
            hadDomainHandler = new HybridAzureADdomainHandler();
        }
        return hadDomainHandler;
    }
    

    @Override
    public String addOrUpdateAD(HashMap domainDetails) {//do not use
        return "Unexpected error. Contact Support.";
    }

    /**
     * Adds the on-premise domain first, then the Azure AD side, and commits only if both steps
     * report success. A failure in either step undoes both.
     */
    private String addOrUpdateHybridAD(HashMap domainDetails) {
        
        String errorMsg = null;
        // Both steps run on this one transaction, so a failure in the Azure step also discards the
        // on-premise rows written in step 1.
        TransactionManager tm = SyMUtil.getUserTransaction();
     
        try {
            tm.begin();
                
            //Step1 */Add Domain
            ADdomainHandler aDdomainHandler = new ADdomainHandler();
            Properties adDomainProps= aDdomainHandler.addOrUpdateStandaloneOnPremiseAD(domainDetails);
            errorMsg = adDomainProps.getProperty("ERROR_MESSAGE");
            // The check here is case-sensitive: only "true" passes, while the other methods accept
            // any letter case through equalsIgnoreCase.
            if(errorMsg != null && errorMsg.equals(String.valueOf(true))){
            //Step2 */ Add Azure AD
                domainDetails.put("ACTION", "onPremToHybrid");
                domainDetails.put("NETWORK_TYPE", 4);
                errorMsg = addOrUpdateAzureAD(domainDetails);
                if(errorMsg!= null && errorMsg.equalsIgnoreCase("true")){
                    try {
                        tm.commit();
                    } catch (RollbackException | HeuristicMixedException | HeuristicRollbackException | SecurityException | IllegalStateException | SystemException ex) {
                        // If commit itself throws, the method reports error 80006 even though both
                        // steps had reported "true".
                        errorMsg = getErrorMessageForErrorID(80006, 4);
                        somLogger.log(Level.SEVERE, "exception occured. trying to rolling back", ex);
                        try {
                            tm.rollback();
                        } catch (IllegalStateException | SecurityException | SystemException ex1) {
                           somLogger.log(Level.SEVERE, "exception occured while trying to rolling back. aborting", ex1);
                        }
                    }
                } else {
                    somLogger.log(Level.SEVERE, "setting status to rollback");
                    // This only marks the transaction; the rollback itself happens in the finally
                    // block.
                    tm.setRollbackOnly();
                }
            } else {
                somLogger.log(Level.SEVERE, "setting status to rollback");
                tm.setRollbackOnly();
            }
        } catch (final Exception ex) { 
            try {
                // setRollbackOnly can fail when begin() itself threw and no transaction exists.
                // That failure is logged, and the generic error is still returned.
                tm.setRollbackOnly();
            } catch (IllegalStateException | SystemException ex1) {
                somLogger.log(Level.SEVERE, null, ex1);
            }
            somLogger.log(Level.SEVERE, "exception occured", ex);
            errorMsg = getErrorMessageForErrorID(80006, 4);
        } finally {
            try {
                // After a failed commit that was already rolled back, the status should no longer
                // be marked, so this rollback is skipped.
                if (tm.getStatus() == Status.STATUS_MARKED_ROLLBACK) { //if marked for rollback, roll back to not keep the transaction open
                    somLogger.log(Level.SEVERE, "rolling back");
                    tm.rollback();
                }
            } catch (SystemException ex) {
                somLogger.log(Level.SEVERE, "excption occured while getting transaction status", ex);
            }
        }
        return errorMsg;
    }
    
    private HashMap formatCredentials(HashMap domainDetails){
        String oadUserName = (String) domainDetails.get("USERNAME");
        String oadPassword = (String) domainDetails.get("PASSWORD");

        String aadUserName = (String) domainDetails.get("AAD_USERNAME");
        String aadPassword = (String) domainDetails.get("AAD_PASSWORD");

        if(aadUserName == null){
            aadUserName = oadUserName;
            // A bare on-premise name gets "@" plus AD_DOMAIN_NAME appended, so the Azure login is
            // always in user@domain form.
            if(!aadUserName.contains("@")){
                aadUserName = aadUserName+"@"+domainDetails.get("AD_DOMAIN_NAME");
            }
            domainDetails.put("AAD_USERNAME", aadUserName);
        }
        if(aadPassword == null){
            aadPassword = oadPassword;
            domainDetails.put("AAD_PASSWORD", aadPassword);
        }

        if(oadUserName.contains("@")){
            int atIndex = oadUserName.indexOf("@");
            oadUserName = oadUserName.substring(0, atIndex);
            domainDetails.put("USERNAME", oadUserName);
        }

        return domainDetails;
    }

    private String convertAzureADtoHybrid(HashMap domainDetails){
        // Blanked before the standalone add so that call does not pick up stale DNS or
        // previous-domain values from the map.
        domainDetails.put("DNS_NAME", "");
        domainDetails.put("PREVDOMNAME", "");
        String errorMsg = null;
        TransactionManager tm = SyMUtil.getUserTransaction();
        try{
            tm.begin();

        //Step1 */Add Domain
            ADdomainHandler aDdomainHandler = new ADdomainHandler();
            Properties adDomainProps= aDdomainHandler.addOrUpdateStandaloneOnPremiseAD(domainDetails);

            errorMsg = adDomainProps.getProperty("ERROR_MESSAGE");
            if(errorMsg != null && errorMsg.equalsIgnoreCase("true")){
            //Step2 */ Add Azure AD
                domainDetails.put("NETWORK_TYPE", 4);
                String domainName = (String) domainDetails.get("DOMAINNAME");
                Long customerID = (Long) domainDetails.get("CUSTOMER_ID");
                String adDomainName = (String) domainDetails.get("AD_DOMAIN_NAME");
                // Looks up the existing DMDomain record with type 3, passing AD_DOMAIN_NAME for
                // both name arguments.
                SelectQuery dmManagedDomainQuery = DomainDataProvider.getDMManagedDomainQuery(customerID, adDomainName, adDomainName, 3);
                // Switches the found record to type 4 and renames it to DOMAINNAME before the
                // Azure add. If the Azure add fails, this change is discarded with the rest of the
                // transaction.
                performDMDomainConversion(dmManagedDomainQuery, 4, domainName);
                errorMsg = addOrUpdateAzureAD(domainDetails);
            } else {
                // When step 1 fails, errorMsg is not "true", so the check below also calls
                // setRollbackOnly. Marking the transaction twice is harmless.
                tm.setRollbackOnly();
            }
            if(errorMsg != null && errorMsg.equalsIgnoreCase("true")){
                try {
                    tm.commit();
                } catch (RollbackException | HeuristicMixedException | HeuristicRollbackException | SecurityException | IllegalStateException | SystemException ex) {
                    errorMsg = getErrorMessageForErrorID(80006, 4);
                    somLogger.log(Level.SEVERE, "exception occured. trying to rolling back", ex);
                    try {
                        tm.rollback();
                    } catch (IllegalStateException | SecurityException | SystemException ex1) {
                        somLogger.log(Level.SEVERE, "exception occured while trying to rolling back. aborting", ex1);
                    }
                }
            } else {
                tm.setRollbackOnly();
            }
        } catch (Exception ex) {
            try {
                tm.setRollbackOnly();
            } catch (IllegalStateException | SystemException ex1) {
                somLogger.log(Level.SEVERE, null, ex1);
            }
            somLogger.log(Level.SEVERE, "exception occured", ex);
            errorMsg = getErrorMessageForErrorID(80006, 4);
        } finally {
            try {
                if (tm.getStatus() == Status.STATUS_MARKED_ROLLBACK) { //if marked for rollback, roll back to not keep the transaction open
                                somLogger.log(Level.SEVERE, "rolling back");
                    tm.rollback();
                }
            } catch (SystemException ex) {
                somLogger.log(Level.SEVERE, "excption occured while getting transaction status", ex);
            }
        }
        return errorMsg;
    }
    
    /**
     * Converts an existing on-premise domain to hybrid without adding a new on-premise record. It
     * changes the DMDomain row's type and then adds the Azure side, all in one transaction.
     */
    private String convertOnPremADtoHybrid(HashMap domainDetails) {
        String errorMsg = null;
        TransactionManager tm = SyMUtil.getUserTransaction();
        try{
            tm.begin();
            String domainName = (String) domainDetails.get("DOMAINNAME");
            String adDomainName = (String)domainDetails.get("AD_DOMAIN_NAME");
            Long customerID = (Long) domainDetails.get("CUSTOMER_ID");
            // The lookup uses type 2 with DOMAINNAME and AD_DOMAIN_NAME. If no record matches, the
            // exception is caught below and the method returns error 80006.
            SelectQuery dmManagedDomainQuery = DomainDataProvider.getDMManagedDomainQuery(customerID,domainName, adDomainName, 2);
            performDMDomainConversion(dmManagedDomainQuery, 4, domainName);
            // Stored as the string "false", not a Boolean, before the map is passed to
            // addOrUpdateAzureAD.
            domainDetails.put("IS_AD_DOMAIN", String.valueOf(false));
            errorMsg = addOrUpdateAzureAD(domainDetails);
            if(errorMsg != null && errorMsg.equalsIgnoreCase("true")){
                try {
                    tm.commit();
                } catch (RollbackException | HeuristicMixedException | HeuristicRollbackException | SecurityException | IllegalStateException | SystemException ex) {
                    errorMsg = getErrorMessageForErrorID(80006, 4);
                    somLogger.log(Level.SEVERE, "exception occured. trying to rolling back", ex);
                    try {
                        tm.rollback();
                    } catch (IllegalStateException | SecurityException | SystemException ex1) {
                        somLogger.log(Level.SEVERE, "exception occured while trying to rolling back. aborting", ex1);
                    }
                }
            } else {
                tm.setRollbackOnly();
            }
        } catch (Exception ex) {
            try {
                tm.setRollbackOnly();
            } catch (IllegalStateException | SystemException ex1) {
                somLogger.log(Level.SEVERE, null, ex1);
            }
            somLogger.log(Level.SEVERE, "exception occured", ex);
            errorMsg = getErrorMessageForErrorID(80006, 4);
        } finally {
            try {
                if (tm.getStatus() == Status.STATUS_MARKED_ROLLBACK) { //if marked for rollback, roll back to not keep the transaction open
                    somLogger.log(Level.SEVERE, "rolling back");
                    tm.rollback();
                }
            } catch (SystemException ex) {
                somLogger.log(Level.SEVERE, "excption occured while getting transaction status", ex);
            }
        }
        return errorMsg;
    }

    /**
     * Rewrites the matched DMDomain row with the new type in CLIENT_ID and the new NAME. It has no
     * transaction of its own, so callers must already have begun one.
     */
    private void performDMDomainConversion(SelectQuery dmManagedDomainQuery, int newNetworkType, String domainName) throws Exception{
        DataObject dmObj = SyMUtil.getPersistence().get(dmManagedDomainQuery);
        if(dmObj != null && !dmObj.isEmpty()){
            // Only the first DMDomain row of the result is updated, even if the query matches
            // several.
            Row row = dmObj.getFirstRow("DMDomain");
            row.set("CLIENT_ID", newNetworkType);
            row.set("NAME", domainName);
            dmObj.updateRow(row);
            SyMUtil.getPersistence().update(dmObj);
        } else {
            // Throwing here instead of returning lets the caller's catch block mark the
            // transaction for rollback, which also undoes any earlier step.
            throw new Exception("No such AD Domain was present for customer meeting query specifications "+dmManagedDomainQuery.toString());
        }
    }
}
