/*
 * Scheduled job that, for the customer linked to the scheduler task, records an InvFileScanRules
 * metadata entry and regenerates metadata for each managed domain of that customer, then
 * regenerates the customer's master metadata. SyMException and DataAccessException are logged at
 * INFO and do not propagate.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvFileScanTaskScheduler implements
		SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("InvFileScanLog");

	@Override
	public void executeTask(Properties taskProps) {
		logger.log(Level.INFO, "File Scan Scheduled Task was invoked");
    	// schedulerClassID must be a String holding a number; a missing or non-numeric value
    	// throws here, before the try, so neither catch below handles it.
    	Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
    	Long customerID = null;
    	try{
    	      TaskUtil taskUtil = TaskUtil.getInstance();
    	      DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
    	      // The customer comes from the TaskToCustomerRel row of the task's details; when that
    	      // table or row is absent, customerID stays null and nothing is regenerated.
    	      if(taskDetailsDO.containsTable("TaskToCustomerRel"))
    	      {
    	        Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
    	        if(taskToCustRelRow != null)
    	        {
    	          customerID = (Long)taskToCustRelRow.get("CUSTOMER_ID");
    	        }
    	      }
    	      if(customerID!=null){
    	    	  DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
    	    	  List<Properties> managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customerID);
    	    	  for(int s=0; s < managedDomains.size() ; s++){
    	    		  Properties managedDomainProps = managedDomains.get(s);
    	              String domainName = (String) managedDomainProps.get("DOMAIN_NETBIOS_NAME"); //No I18N
    	              metaDataUtil.addOrUpdateMetaData("InvFileScanRules", customerID.longValue(), domainName); //No I18N
    	              // Each domain's metadata is regenerated right after its entry is recorded,
    	              // in the order the domains are returned.
    	              metaDataUtil.generateMetaData(customerID, domainName, false);
    	    	  }
    	    	  // Master metadata is built once, after every domain has been processed.
    	    	  metaDataUtil.generateMasterMetaData(customerID);
    	      }
    	 }
    	 catch(SyMException e)
    	 {
    	    logger.log(Level.INFO, "Execption Occured while updating Meta Data Param", e);
    	 }
    	 catch ( DataAccessException e)
    	 {
    		 logger.log(java.util.logging.Level.INFO, "Execption Occured while executing file type scan scheduler task", e);
    	 }
	}

}
