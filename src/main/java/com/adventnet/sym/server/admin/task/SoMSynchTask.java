/*
 * Stamps the current time as the SoM last synch time, regenerates the meta-data file, removes LDAP
 * service request rows about a week old or older, and starts a domain synch on servers that are
 * neither MSP nor SAS. executeTask runs these steps in that order inside one try block, so an
 * exception at any step skips every later step and is only logged. cleanUpLDAPServiceTable catches
 * its own data-access errors, so a failed purge still lets the domain synch go ahead.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>SoMSynchTask</code> updates the time when the SoM Server was synched
 * and stores it in the meta-data.xml.
 * 
 */
public class SoMSynchTask implements SchedulerExecutionInterface
{
    /**
     * This is the value toString returns, so the task shows up by this name wherever it is
     * printed.
     */
    public static final String TASK_NAME = "SoMSynchTask";
    private Logger logger = Logger.getLogger("SoMLogger");
    public SoMSynchTask(){
     logger.log(Level.INFO, "SoMSynchTask() instance created.");
    }
    
    /**
     * Updates the SoM last synch time in the meta-data.xml, cleans up old
     * LDAP service info and, when the server is neither MSP nor SAS,
     * starts a domain synch for the AD domains that have credentials.
     */
    @Override
    public void executeTask(Properties taskProps) {

        // currTime is kept in milliseconds and is used only for the invocation log line.
        final Long currTime = new Long(System.currentTimeMillis());
      logger.log(Level.INFO, "SoMSynchTask Task is invoked at "+SyMUtil.getDate(currTime));
      try {
          // The stored parameter is in whole seconds, not milliseconds; for example, 5999 ms
          // divided by 1000 gives 5.
          Long timeVal = new Long(System.currentTimeMillis() / 1000) ;
          final String mdParamName = "SoMLastSynchTime", mdParamValue = timeVal.toString();
          final DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
          // Both the master parameters for all customers and the current parameters get the same
          // name and value, before the file is generated.
          metaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers(mdParamName, mdParamValue);
          metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
          
          logger.log(Level.INFO, "SOM_LAST_SYNCH_TIME MetaDataParam added/updated in SoMSynchTask");
          
          // Generation comes after both updates; running it any earlier would write the previous
          // synch time.
          metaDataUtil.generateMetaData();
          
          logger.log(Level.INFO, "meta-data.xml is generated in SoMSynchTask");
          
          cleanUpLDAPServiceTable();
          //to invoke synch executor now
          DomainSynchExecutor dSynchExecutor= new DomainSynchExecutor();
          // On MSP or SAS servers this block is skipped, so only the meta-data and LDAP cleanup
          // steps run there.
          if(!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
              List<Properties> allMDProps = SoMUtil.getInstance().getAllManagedDomains(new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), true, QueryConstants.EQUAL));
              ArrayList<Long> domainIds = new ArrayList<>();
              for (Properties mdProps : allMDProps) {
                  // A domain is added only when HAS_CREDENTIALS is true and its USER_NAME is not
                  // the placeholder "--"; every other AD domain is left out.
                  if ((Boolean)mdProps.get("HAS_CREDENTIALS") && !mdProps.getProperty("USER_NAME").equals("--")) {
                      domainIds.add((Long) mdProps.get("RESOURCE_ID"));
                  }
              }
              // The executor gets the collected domain IDs, the DC system user ID and fixed
              // operation and update codes; the ID list may be empty if no domain qualifies.
              Properties userProps = new Properties();
              userProps.put("operationType",50);
              userProps.put("domainIDs",domainIds);
              userProps.put("userID", DMUserHandler.getDCSystemUserId());
              userProps.put("updateType", 5000);
              dSynchExecutor.executeNow(userProps);
          }
      }
      catch (Exception ex) {
          logger.log(Level.WARNING, "Caught exception while add/updating SOM_LAST_SYNCH_TIME MetaDataParam and generating meta-data.xml in SoMSynchTask : ", ex);                
      }
      finally {
          // This is logged whether the steps finished or threw.
          logger.log(Level.INFO, "End of executeTask() from instance of SoMSynchTask");                
      }
    }

    void cleanUpLDAPServiceTable() {
        // The cutoff is the fromDate of a seven-day past range, and rows whose REQUEST_TIME is at
        // or before it are deleted.
        Long lastReqTime = DateTimeUtil.getDateRangeFromNoOfDaysPast(7, true).get("fromDate");
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("DCLDAPServiceInfo");
            deleteQuery.setCriteria(new Criteria(Column.getColumn("DCLDAPServiceInfo", "REQUEST_TIME"), lastReqTime, QueryConstants.LESS_EQUAL));
            logger.log(Level.INFO, "Going to delete ldap service info requested before " + SyMUtil.getDate(lastReqTime));
            SyMUtil.getPersistenceLite().delete(deleteQuery);
        } catch (DataAccessException ex) {
            // The error is logged at INFO and swallowed, so executeTask goes on to the domain
            // synch.
            logger.log(Level.INFO, "Exception in deleting the dc ldap service info of last request time.." + lastReqTime, ex);
        }
    }

    @Override
    public String toString()
    {
        return TASK_NAME;
    }
}
