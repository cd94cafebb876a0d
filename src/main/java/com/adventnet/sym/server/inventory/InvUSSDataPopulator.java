/*
 * Loads one computer's user-specific software scan from a DataObject into inventory.
 * populateUSSData first resolves the computer to a managed resource ID. If that works, it writes
 * system users, software and hardware, then audit history, then branch-level software and hardware
 * summaries, and finally may queue a ServiceNow sync. The Hashtable from getResourceDetails is the
 * state handed to every helper, and each helper reads its values back through String.valueOf and
 * Long.valueOf. Each private helper wraps one InvDataPopulator call and rethrows any exception as
 * SyMException code 1001. The entry point is static synchronized, so two scans never populate at
 * the same time.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvUSSDataPopulator {
    
    /**
     * Class tag passed as the source name to every SyMLogger call in this class.
     */
    private static String sourceClass="InvUSSDataPopulator";
    
    /**
     * Shared inventory logger. Every method logs its timing and progress here.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    
    /**
     * To populate the User Specific Software data
     * @param dataObject, the data object
     * @throws SyMException
     */
    public synchronized static void populateUSSData(DataObject dataObject, DCQueueData qData) throws SyMException {
        String sourceMethod = "populateUSSData";
        long startTime  = System.currentTimeMillis();
        SyMLogger.info(logger, sourceClass, sourceMethod, "Data population for User Specific Software data initiated...");
        try {
            //Populating the Resource Details
            Hashtable resourceDetails = getResourceDetails(dataObject.getRow("Resource"));
            // A missing Resource row, or a computer that is not managed, ends population quietly
            // with no exception and no writes.
            if(resourceDetails==null || resourceDetails.isEmpty()){
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data population stopped as the computer is not available in resource table..");
                return;
            }
            else{
                // The hashtable holds raw objects, so numbers go through String.valueOf before
                // Long.valueOf. A null CUSTOMER_ID would become the text "null" and throw
                // NumberFormatException, which the outer catch reports as code 1001.
                Long resourceID=Long.valueOf(String.valueOf(resourceDetails.get("RESOURCE_ID")));
                Long customerID=Long.valueOf(String.valueOf(resourceDetails.get("CUSTOMER_ID")));
                String resourceName = String.valueOf(resourceDetails.get("RESOURCE_NAME"));
                String domainName = String.valueOf(resourceDetails.get("DOMAIN_NAME"));
                
                //Populating the System User Details
                InvSystemUsersDataPopulator.populateSysUserData(dataObject,resourceName,resourceID,customerID,false);
                
                //Populating the Software Details
                List swAuditList = populateSoftwareDetails(dataObject, resourceDetails);
                
                //Populating the Hardware Details
                List hwAuditList = populateHardwareDetails(dataObject, resourceDetails);

                // Hardware audit data is written with this flag false. The later software history
                // call passes true in the same position.
                boolean bUpdateStatus = false;
                // The audit ID is looked up here for hardware. populateHistoryDetails looks it up
                // again on its own for software.
                Long auditID = InvDataPopulator.getAuditID(resourceID, dataObject);
                // Hardware audit rows are written only when the hardware step returned at least
                // one entry. A null or empty list skips the audit but still goes on to history and
                // summaries.
                if (hwAuditList != null && hwAuditList.size() > 0) {
                    InvDataPopulator.populateAuditData(resourceName,resourceID, auditID, true,bUpdateStatus, hwAuditList,null, null);
                }
                
                //To populate the history details
                populateHistoryDetails(dataObject, resourceDetails, swAuditList);
                
                //Updating the Software Summary and Hardware Summary details resource specific
                Properties domainProps = SoMHandler.getInstance().getDomainInfo(domainName);
                // One branch office ID, derived from name, domain and resource ID, is shared by
                // the software and hardware summary updates. This keeps both summaries under the
                // same branch.
                Long branchOfficeID = InvDataPopulator.getBranchOfficeID(resourceName, domainName, resourceID);
                InvSWUtils.getInstance().updateSWSummaryForFullScan(swAuditList, branchOfficeID, domainProps,customerID);
                new InvHWSummaryUtil().updateHWSummary(hwAuditList, branchOfficeID, domainProps);
                // Runs after both summary updates, so the resource's complete summary is flagged
                // stale only once its parts have been rewritten.
                InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(resourceID, customerID);
                
                //Adding to ServiceNow process queue if the ServiceNow integration is enabled
                if(ServiceNowUtil.getInstance().getIsServiceNowEnabled()==1){
                // Queuing needs both conditions: the integration flag must equal exactly 1, and
                // the sync handler must not report a failed database sync. Otherwise only a log
                // line is written.
                if(!ServiceNowDataSyncHandler.getInstance().getIsDatasyncFailed()){
                	SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");
                	SyMLogger.info(logger, sourceClass, sourceMethod,"     Adding to servicenow queue");
                    InvDataPopulator.addToServiceNowQueue(resourceID, resourceName, domainName, customerID,qData);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "  Done Adding to servicenow queue");
                    SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");
                }
                else{
					 SyMLogger.info(logger, sourceClass, sourceMethod,"Not adding to servicenow queue since the servicenow database sync is failed");
                     }
                }
                	
                }
                // Elapsed milliseconds since entry. It is logged only on a successful pass, not on
                // the early return.
                SyMLogger.info(logger, sourceClass, sourceMethod, "Total population time = "+(System.currentTimeMillis()-startTime));
        }catch(Exception e){
            // Every failure is rethrown as code 1001 with the original as cause, including
            // SyMExceptions that the helpers already wrapped.
            throw new SyMException(1001, e);
        }
        
    }

    /**
     * To get the Resource details
     * @param resourceRow, the Resource Row object
     * @return resourceDetails, Hashtable object containing the Resource Details
     * @throws SyMException
     */
    private static Hashtable getResourceDetails(Row resourceRow) throws SyMException{
        String sourceMethod = "getResourceDetails";
        Hashtable resourceDetails = null;
        try{
            // A null row leaves resourceDetails null. That null is logged and returned, and the
            // caller treats it the same as not managed.
            if(resourceRow!=null){
                // Looks up the managed computer's resource ID from the row's name, NetBIOS domain
                // and customer. A null result means the computer is not managed, so no details are
                // built.
                Long resourceID=SoMUtil.getInstance().getManagedCompResourceId(String.valueOf(resourceRow.get("NAME")),String.valueOf(resourceRow.get("DOMAIN_NETBIOS_NAME")),Long.valueOf(String.valueOf(resourceRow.get("CUSTOMER_ID"))));
                if(resourceID==null) return null;
                resourceDetails = new Hashtable();
                resourceDetails.put("RESOURCE_NAME",resourceRow.get("NAME"));
                resourceDetails.put("DOMAIN_NAME",resourceRow.get("DOMAIN_NETBIOS_NAME"));
                resourceDetails.put("CUSTOMER_ID",resourceRow.get("CUSTOMER_ID"));
                // RESOURCE_ID comes from the managed-computer lookup, not from the incoming row.
                // The other three entries are copied straight from the row.
                resourceDetails.put("RESOURCE_ID",resourceID);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning Resource Details : "+resourceDetails);
            return resourceDetails;
        }catch(Exception e){
            throw new SyMException(1001, e);
        }
    }
    
    /**
     * To populate the software details
     * @param dataObject
     * @param resourceDetails
     * @return swAuditList, the list of software details populated
     * @throws SyMException
     */
    private static List populateSoftwareDetails(DataObject dataObject,Hashtable resourceDetails)throws SyMException{
        String sourceMethod = "populateSoftwareDetails";
        List swAuditList = null;
        try{
          
          long startTime  = System.currentTimeMillis();
          // Builds the master software hash from the WMI software data in the scan. It is passed
          // with the scan into the software populator.
          Hashtable softwareHash = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.SOFTWARE, dataObject);
          // The first boolean false matches the hardware call, and both calls end with true. The
          // returned list feeds the audit history and the software summary.
          swAuditList = InvDataPopulator.populateSWData(String.valueOf(resourceDetails.get("RESOURCE_NAME")),Long.valueOf(String.valueOf(resourceDetails.get("RESOURCE_ID"))), dataObject, false,Long.valueOf(String.valueOf(resourceDetails.get("CUSTOMER_ID"))),0L,softwareHash,true);
          SyMLogger.info(logger, sourceClass, sourceMethod, "Total SW Data population time for USS = "+(System.currentTimeMillis()-startTime));
        }catch(SyMException e){
            throw new SyMException(1001, e);
        }catch(Exception e){
            throw new SyMException(1001, e);
        }
        return swAuditList;
    }

   /**
    * To populate the Hardware Details 
    * @param dataObject
    * @param resourceDetails
    * @return HWAuditList, the list of Hardware details populated
    * @throws SyMException
    */
    private static List populateHardwareDetails(DataObject dataObject,Hashtable resourceDetails)throws SyMException{
        String sourceMethod = "populateHardwareDetails";
        List HWAuditList = null;
        try{
            long startTime  = System.currentTimeMillis();
            // Unlike the software call, this one also passes the domain name. The returned list
            // drives the hardware audit and the hardware summary in populateUSSData.
            HWAuditList = InvDataPopulator.populateHWData(String.valueOf(resourceDetails.get("RESOURCE_NAME")),Long.valueOf(String.valueOf(resourceDetails.get("RESOURCE_ID"))), dataObject, false,Long.valueOf(String.valueOf(resourceDetails.get("CUSTOMER_ID"))),String.valueOf(resourceDetails.get("DOMAIN_NAME")), true);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Total HW  Data population time for USS = "+(System.currentTimeMillis()-startTime));
        }catch(SyMException e){
            throw new SyMException(1001, e);
        }catch(Exception e){
            throw new SyMException(1001, e);
        }
        return HWAuditList;
    }
    
    /**
     * To populate the history details
     * @param dataObject
     * @param resourceDetails
     * @param swAuditList
     * @throws SyMException
     */
    private static void populateHistoryDetails(DataObject dataObject,Hashtable resourceDetails,List swAuditList)throws SyMException{
        String sourceMethod = "populateHistoryDetails";
        try{
            SyMLogger.info(logger, sourceClass, sourceMethod, "------------- History Data handling for User Specific Software initiated ---------------");
            // Fetches the audit ID again instead of reusing the one from populateUSSData. That
            // value was computed from the same resource ID and data object.
            Long auditID = InvDataPopulator.getAuditID(Long.valueOf(String.valueOf(resourceDetails.get("RESOURCE_ID"))), dataObject);
            // Writes audit history from the software list alone: the hardware list and the last
            // argument are null, and both flags are true.
            InvDataPopulator.populateAuditData(String.valueOf(resourceDetails.get("RESOURCE_NAME")),Long.valueOf(String.valueOf(resourceDetails.get("RESOURCE_ID"))), auditID, true, true, null,swAuditList, null);
            SyMLogger.info(logger, sourceClass, sourceMethod, "------------- History Data handling for User Specific Software completed ---------------");
        }catch(Exception e){
            // Any failure while writing history is wrapped as code 1001. The exception propagates
            // to populateUSSData, so the summary updates and ServiceNow queuing after it never
            // run.
            throw new SyMException(1001, e);
        }
    }
}
