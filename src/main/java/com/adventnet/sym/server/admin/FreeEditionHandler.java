/*
 * Extends the framework free-edition handler with a lazily created singleton.
 * updateFreeEditionComputerDetails takes a comma-separated list of computer resource IDs to keep.
 * It sets a new managed status on the matching SoM computers and fires computer-managed SoM events
 * for those that were not managed before. It then removes every other SoM computer and refreshes
 * patch status and, outside SAS, agent component settings. getFreeEditionComputers uses a
 * server-based count when a server property exists. The third method appends enrollment request
 * IDs of matching managed devices to a caller-supplied string, restricted to the given computers
 * unless in MSP mode.
 */
package com.adventnet.sym.server.admin;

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
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class FreeEditionHandler extends com.me.devicemanagement.framework.server.license.FreeEditionHandler {

   /**
   *  Creating Instance of FreeEditionHandler
   */    
   private static FreeEditionHandler freeedition = null;
   /**
   * private constructor to avoid instantiating.
   */
   private FreeEditionHandler() {
      // not to be instantiated...
   }

   /**
   * Method to get the instance of the FreeEditionHandler Class. 
   * @return FreeEditionHandler instance.
   */
    public static synchronized FreeEditionHandler getInstance() {
        // The method is synchronized so that concurrent first calls cannot each build their own
        // instance; every later call returns the same object.
        if ( freeedition == null ) {
            freeedition = new FreeEditionHandler();
        }
        return freeedition;
    }
    /**
     * Keeps only the SoM computers whose IDs appear in computerNames and removes all others. A
     * null argument does nothing and returns false. An empty string skips the keep step and leaves
     * the removal criteria null. Returns true once the removal call has finished, even if the
     * later patch or agent refresh fails, because every exception is caught and logged here rather
     * than thrown. Example: "101,102" keeps whichever of 101 and 102 are SoM computers and removes
     * the rest.
     */
    public boolean updateFreeEditionComputerDetails(String computerNames) throws Exception{
        boolean updated = false;
        try{
           // Read up front because the removal call below needs the acting user's ID.
           Long currentlyLoggedInUserId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
           if(computerNames != null){
              //hide customer from here
              CustomerInfoThreadLocal.setSkipCustomerFilter("true");    
              Criteria crit=null;
              if(!computerNames.equals("")){
                  String[] computerArr = computerNames.split(",");
                  logger.log(Level.INFO,"computerArr.length :" + computerArr.length);
                  // A string of commas only, such as ",", splits to an empty array, so nothing is
                  // kept and crit stays null.
                  if(computerArr.length > 0){
                     Criteria criteria = new Criteria(Column.getColumn("Resource","RESOURCE_ID"),computerArr,QueryConstants.IN);
                     // Narrows the requested IDs to those known as SoM resources. The resulting
                     // array drives both the status update and the later NOT_IN removal criteria.
                     List resIDList = SoMUtil.getInstance().getSoMResourceIDs(criteria);
                     logger.log(Level.INFO,"resIDList :" + resIDList);
                     Object[] obj=resIDList.toArray();
                     Criteria objCri=new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),obj,QueryConstants.IN);
                     DataObject resourceDO = SoMUtil.getInstance().getAllSoMComputer(objCri);
                     Iterator resourceItr = resourceDO.getRows("Resource");
                     List<SoMEvent> somEventList = new ArrayList<SoMEvent>();
                     // The status is read before the update below overwrites it, so only computers
                     // that were NOT_MANAGED_BY_DC beforehand produce an event.
                     while(resourceItr.hasNext()){
                        Row resourceRow = (Row)resourceItr.next();
                        Row managedCompRow = resourceDO.getRow("ManagedComputer",resourceRow);
                        if((Integer)managedCompRow.get("MANAGED_STATUS") == StatusConstants.NOT_MANAGED_BY_DC) {
                            SoMEvent somEvent = new SoMEvent((Long)resourceRow.get("RESOURCE_ID"), (Long) resourceRow.get("CUSTOMER_ID"));
                            somEventList.add(somEvent);
                        }
                     }
                     SoMEvent[] somEventArr = new SoMEvent[somEventList.size()];
                     UpdateQuery managedStatusQuery =  new UpdateQueryImpl("ManagedComputer");
                     managedStatusQuery.setCriteria(objCri);
                     // Every matched computer gets the same status value, whether or not it was
                     // managed before.
                     managedStatusQuery.setUpdateColumn("MANAGED_STATUS", 61);
                     DataAccess.update(managedStatusQuery);
                     // Called only after the status update has been written, and ahead of the
                     // listeners.
                     SoMHandler.getInstance().updateHasManagedComputers();
                     Logger.getLogger("SoMLogger").log(Level.INFO,"Migrating to Free editions, calling computers managed..For res list " + somEventList);
                     // Listeners receive only the previously unmanaged computers; an empty array
                     // is passed when all kept computers were already managed.
                     SoMHandler.getInstance().invokeSoMListeners(somEventList.toArray(somEventArr), SoMHandler.COMPUTER_MANAGED);
                     // Every SoM computer outside the kept list becomes the removal set.
                     crit = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),obj,QueryConstants.NOT_IN);
                  }
              }
                // Resolves the removal set; when the keep step was skipped, crit is still null
                // here.
                List resID = SoMUtil.getInstance().getSoMResourceIDs(crit);
                Object[] object = resID.toArray();
                SoMUtil.getInstance().removeComputers(object, currentlyLoggedInUserId);
                logger.log(Level.INFO,  "Computer removed from SOM successfully");
                updated = true;
            }
           // Reached with updated true only when the removal finished; patch status is then
           // rebuilt as a full summary under the system user name.
           if(updated){
                Properties prop = new Properties();
                prop.put("userName", "DC-SYSTEM-USER");
                prop.put("IS_FULL_SUMMARY", "true");
                PatchReportHandler reportHandler = new PatchReportHandler();
                reportHandler.updatePatchStatus(prop);
                // Agent component settings are updated only when not in SAS mode.
                if(!CustomerInfoUtil.getInstance().isSAS()) {
                   AgentUtil agentutil = new AgentUtil();
                   agentutil.updateComponentSettings("1", "1");
                }
        }
        }catch(Exception ex){
             // The exception is logged and not rethrown, so callers learn of a failure only
             // through the returned flag.
             logger.log(Level.SEVERE, " Exception occured while removing computers"+ex);
        }
        return updated;
    }
   @Override 
   public int getFreeEditionComputers(){
        // Uses the server-based count when the server property exists, otherwise the inherited
        // count.
        if(DCLicenseHandler.getInstance().isServerPropertyPresent()) {
            return getFreeEditionComputersServerBased(); 
        }
        return super.getFreeEditionComputers();
    }
   
   
   
    /**
     * Appends ",<ENROLLMENT_REQUEST_ID>" to mobileDeviceIds for each matching managed device and
     * returns the result. Outside MSP mode, devices must be mapped to one of computerIds, and a
     * null or blank computerIds returns the input unchanged. In MSP mode, the computer mapping is
     * neither joined nor filtered. Example: "5" with matches 7 and 9 gives "5,7,9"; an empty input
     * gives ",7,9".
     */
    public String getMDMComputerAppendedMobileUserIDString(String mobileDeviceIds, String computerIds) throws DataAccessException{
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if(isMSP || (computerIds != null && computerIds.trim().length() > 0 && computerIds.split(",").length > 0)){
            SelectQuery mdmComputerQuery = new SelectQueryImpl(Table.getTable("ManagedDevice"));

             Join ManagedDeviceResourceJoin = new Join("ManagedDevice", "Resource",
             new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
             mdmComputerQuery.addJoin(ManagedDeviceResourceJoin);
             
             Join EnrollmentRequestToDeviceJoin = new Join("ManagedDevice", "EnrollmentRequestToDevice",
             new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.INNER_JOIN);
             mdmComputerQuery.addJoin(EnrollmentRequestToDeviceJoin);
             
             // The mapping table is joined only outside MSP, because only then is the result
             // filtered by computer ID.
             if(!isMSP){
                Join ComputerToDeviceMappingJoin = new Join("ManagedDevice", "ComputerToDeviceMapping",
                new String[]{"RESOURCE_ID"}, new String[]{"DEVICE_ID"}, Join.INNER_JOIN);
                mdmComputerQuery.addJoin(ComputerToDeviceMappingJoin);
             }

            mdmComputerQuery.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID"));
            mdmComputerQuery.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"));

            Criteria enrollDeviceCriteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL);
            Criteria resourceTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 121, QueryConstants.EQUAL);

            Criteria finalCriteria = enrollDeviceCriteria.and(resourceTypeCriteria);
            if(!isMSP){
                // computerIds is non-blank here, since without MSP the outer check can pass only
                // through its computerIds test.
                Criteria computerIdCriteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"), computerIds.split(","), QueryConstants.IN);
                finalCriteria = finalCriteria.and(computerIdCriteria);
            }
            mdmComputerQuery.setCriteria(finalCriteria);
            DataObject dao = MDMUtil.getPersistence().get(mdmComputerQuery);
            // Rows are read from EnrollmentRequestToDevice, whose two columns are the only ones
            // selected.
            Iterator rowIter = dao.getRows("EnrollmentRequestToDevice");
            while (rowIter.hasNext()) {
                Row enrollmentRequestToDeviceRow = (Row) rowIter.next();
                mobileDeviceIds +="," +  enrollmentRequestToDeviceRow.get("ENROLLMENT_REQUEST_ID");
            }
        }
        return mobileDeviceIds;
    }
  
}
